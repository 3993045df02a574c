/*
 * Holds twenty-eight public static int values that any code can reassign, since none is final.
 * Every value is distinct, but field order is not value order: the first two fields hold the
 * largest values, so lookup by value needs a scan or a map.
 */
package resources;

public abstract class StyleIds {
    public static int styleRef01 = 2131886363;
    public static int styleRef02 = 2131886376;
    /**
     * styleRef03 to styleRef28 ascend strictly from 2131886112 to 2131886362, which is one below
     * styleRef01's 2131886363; styleRef02 at 2131886376 is the largest.
     */
    public static int styleRef03 = 2131886112;
    public static int styleRef04 = 2131886113;
    public static int styleRef05 = 2131886114;
    public static int styleRef06 = 2131886115;
    public static int styleRef07 = 2131886150;
    public static int styleRef08 = 2131886151;
    public static int styleRef09 = 2131886152;
    public static int styleRef10 = 2131886153;
    public static int styleRef11 = 2131886180;
    public static int styleRef12 = 2131886254;
    public static int styleRef13 = 2131886274;
    public static int styleRef14 = 2131886298;
    public static int styleRef15 = 2131886299;
    public static int styleRef16 = 2131886318;
    public static int styleRef17 = 2131886327;
    public static int styleRef18 = 2131886328;
    public static int styleRef19 = 2131886329;
    public static int styleRef20 = 2131886330;
    public static int styleRef21 = 2131886331;
    public static int styleRef22 = 2131886332;
    public static int styleRef23 = 2131886335;
    public static int styleRef24 = 2131886341;
    public static int styleRef25 = 2131886346;
    public static int styleRef26 = 2131886360;
    public static int styleRef27 = 2131886361;
    public static int styleRef28 = 2131886362;
}
