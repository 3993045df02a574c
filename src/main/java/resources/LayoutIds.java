/*
 * Holds three public static, non-final int values in ascending field order.
 */
package resources;

public abstract class LayoutIds {
    public static int layoutRef01 = 2131427330;
    public static int layoutRef02 = 2131427379;
    public static int layoutRef03 = 2131427391;
}
