/*
 * Holds sixteen public static, non-final int values whose order matches field order, from
 * 2131099757 up to 2131100353; any code can reassign them, and they cannot be used as switch
 * labels.
 */
package resources;

public abstract class BoolIds {
    public static int boolRef01 = 2131099757;
    public static int boolRef02 = 2131099785;
    public static int boolRef03 = 2131099789;
    public static int boolRef04 = 2131099790;
    public static int boolRef05 = 2131099791;
    public static int boolRef06 = 2131099792;
    /**
     * The values jump here from 2131099792 to 2131100275, so the fields do not form one contiguous
     * range.
     */
    public static int boolRef07 = 2131100275;
    public static int boolRef08 = 2131100276;
    public static int boolRef09 = 2131100277;
    public static int boolRef10 = 2131100278;
    public static int boolRef11 = 2131100279;
    public static int boolRef12 = 2131100284;
    public static int boolRef13 = 2131100322;
    public static int boolRef14 = 2131100349;
    public static int boolRef15 = 2131100350;
    public static int boolRef16 = 2131100353;
}
