/*
 * Holds a single public static int, 2131755010, that any code can reassign.
 */
package resources;

public abstract class IntegerIds {
    public static int integerRef01 = 2131755010;
}
