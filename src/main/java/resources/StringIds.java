/*
 * Holds forty-one public static int values that any code can reassign, since none is final, so
 * none is a compile-time constant. No two fields share a value, but field order is not value
 * order, so code that searches or sorts by value cannot rely on declaration order.
 */
package resources;

public abstract class StringIds {
    /**
     * stringRef01 to stringRef15 ascend strictly from 2131952664 to 2131952743, above every later
     * value.
     */
    public static int stringRef01 = 2131952664;
    public static int stringRef02 = 2131952665;
    public static int stringRef03 = 2131952666;
    public static int stringRef04 = 2131952668;
    public static int stringRef05 = 2131952671;
    public static int stringRef06 = 2131952672;
    public static int stringRef07 = 2131952673;
    public static int stringRef08 = 2131952696;
    public static int stringRef09 = 2131952697;
    public static int stringRef10 = 2131952707;
    public static int stringRef11 = 2131952708;
    public static int stringRef12 = 2131952709;
    public static int stringRef13 = 2131952731;
    public static int stringRef14 = 2131952739;
    public static int stringRef15 = 2131952743;
    /**
     * From here the values restart lower at 2131951893 and climb, with wide gaps such as
     * 2131952192 to 2131952390, through stringRef38's 2131952652.
     */
    public static int stringRef16 = 2131951893;
    public static int stringRef17 = 2131952044;
    public static int stringRef18 = 2131952098;
    public static int stringRef19 = 2131952108;
    public static int stringRef20 = 2131952142;
    public static int stringRef21 = 2131952192;
    public static int stringRef22 = 2131952390;
    public static int stringRef23 = 2131952461;
    public static int stringRef24 = 2131952462;
    public static int stringRef25 = 2131952463;
    public static int stringRef26 = 2131952464;
    public static int stringRef27 = 2131952465;
    public static int stringRef28 = 2131952466;
    public static int stringRef29 = 2131952467;
    public static int stringRef30 = 2131952469;
    public static int stringRef31 = 2131952470;
    public static int stringRef32 = 2131952471;
    public static int stringRef33 = 2131952486;
    public static int stringRef34 = 2131952530;
    public static int stringRef35 = 2131952631;
    public static int stringRef36 = 2131952632;
    public static int stringRef37 = 2131952640;
    public static int stringRef38 = 2131952652;
    public static int stringRef39 = 2131952658;
    /**
     * stringRef40 at 2131952654 is smaller than stringRef39 at 2131952658, so even this second run
     * is not in field order.
     */
    public static int stringRef40 = 2131952654;
    public static int stringRef41 = 2131952659;
}
