/*
 * Holds eight mutable public static int values ascending from 2130837526 to 2130837534 with
 * 2130837530 absent, so the fields cannot be indexed as one contiguous range.
 */
package resources;

public abstract class DrawableIds {
    public static int drawableRef01 = 2130837526;
    public static int drawableRef02 = 2130837527;
    public static int drawableRef03 = 2130837528;
    public static int drawableRef04 = 2130837529;
    public static int drawableRef05 = 2130837531;
    public static int drawableRef06 = 2130837532;
    public static int drawableRef07 = 2130837533;
    public static int drawableRef08 = 2130837534;
}
