/*
 * Holds eleven public static, non-final int values that ascend with field order from 2131230889 to
 * 2131231140; being non-final, they are read at run time and cannot serve as switch labels.
 */
package resources;

public abstract class ColorIds {
    public static int colorRef01 = 2131230889;
    public static int colorRef02 = 2131231018;
    public static int colorRef03 = 2131231020;
    public static int colorRef04 = 2131231104;
    public static int colorRef05 = 2131231105;
    public static int colorRef06 = 2131231106;
    public static int colorRef07 = 2131231115;
    public static int colorRef08 = 2131231116;
    public static int colorRef09 = 2131231118;
    public static int colorRef10 = 2131231124;
    public static int colorRef11 = 2131231140;
}
