/*
 * Holds fifty-seven public static int values that any code can reassign, since none is final, so
 * none can be a switch label. All values differ, but field order is not value order, so searching
 * by value cannot rely on the declaration order. The fields fall into three stretches: one
 * ascending block, an interleaved stretch and a final ascending run below the first block.
 */
package resources;

public abstract class ViewIds {
    /**
     * viewRef01 to viewRef26 ascend strictly from 2131362167 to 2131362382.
     */
    public static int viewRef01 = 2131362167;
    public static int viewRef02 = 2131362168;
    public static int viewRef03 = 2131362169;
    public static int viewRef04 = 2131362172;
    public static int viewRef05 = 2131362173;
    public static int viewRef06 = 2131362174;
    public static int viewRef07 = 2131362175;
    public static int viewRef08 = 2131362179;
    public static int viewRef09 = 2131362181;
    public static int viewRef10 = 2131362185;
    public static int viewRef11 = 2131362201;
    public static int viewRef12 = 2131362202;
    public static int viewRef13 = 2131362203;
    public static int viewRef14 = 2131362204;
    public static int viewRef15 = 2131362205;
    public static int viewRef16 = 2131362206;
    public static int viewRef17 = 2131362287;
    public static int viewRef18 = 2131362312;
    public static int viewRef19 = 2131362320;
    public static int viewRef20 = 2131362321;
    public static int viewRef21 = 2131362376;
    public static int viewRef22 = 2131362377;
    public static int viewRef23 = 2131362379;
    public static int viewRef24 = 2131362380;
    public static int viewRef25 = 2131362381;
    public static int viewRef26 = 2131362382;
    /**
     * From here to viewRef36, odd-numbered fields ascend from 2131361911 and even-numbered fields
     * continue upward from 2131362383, one above viewRef26's value.
     */
    public static int viewRef27 = 2131361911;
    public static int viewRef28 = 2131362383;
    public static int viewRef29 = 2131361921;
    public static int viewRef30 = 2131362384;
    public static int viewRef31 = 2131361924;
    public static int viewRef32 = 2131362396;
    public static int viewRef33 = 2131361934;
    public static int viewRef34 = 2131362407;
    public static int viewRef35 = 2131361939;
    public static int viewRef36 = 2131362414;
    /**
     * From viewRef37 to the end the values ascend in one run, 2131361955 to 2131362166.
     */
    public static int viewRef37 = 2131361955;
    public static int viewRef38 = 2131361957;
    public static int viewRef39 = 2131361958;
    public static int viewRef40 = 2131362077;
    public static int viewRef41 = 2131362104;
    public static int viewRef42 = 2131362132;
    public static int viewRef43 = 2131362133;
    public static int viewRef44 = 2131362134;
    public static int viewRef45 = 2131362137;
    public static int viewRef46 = 2131362139;
    public static int viewRef47 = 2131362140;
    public static int viewRef48 = 2131362142;
    public static int viewRef49 = 2131362149;
    public static int viewRef50 = 2131362157;
    public static int viewRef51 = 2131362159;
    public static int viewRef52 = 2131362160;
    public static int viewRef53 = 2131362161;
    public static int viewRef54 = 2131362162;
    public static int viewRef55 = 2131362164;
    public static int viewRef56 = 2131362165;
    /**
     * viewRef57's 2131362166 is one less than viewRef01's 2131362167, so the final run stops just
     * below the first block.
     */
    public static int viewRef57 = 2131362166;
}
