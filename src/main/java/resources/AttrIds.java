/*
 * Holds sixty-six public static int values in an abstract class, so they are reached through the
 * class name. They are not final, so any code can reassign them and later readers see the new
 * value, and they are not compile-time constants, so they cannot be switch case labels or
 * annotation arguments. No two fields share a value, but field order is not value order, so a
 * lookup by value needs a scan or a map rather than a binary search over the fields.
 */
package resources;

public abstract class AttrIds {
    /**
     * attrRef01 to attrRef26 ascend strictly, from 2130968979 to 2130969569; some neighbours
     * differ by one, such as attrRef03 and attrRef04.
     */
    public static int attrRef01 = 2130968979;
    public static int attrRef02 = 2130969014;
    public static int attrRef03 = 2130969104;
    public static int attrRef04 = 2130969105;
    public static int attrRef05 = 2130969216;
    public static int attrRef06 = 2130969247;
    public static int attrRef07 = 2130969248;
    public static int attrRef08 = 2130969261;
    public static int attrRef09 = 2130969267;
    public static int attrRef10 = 2130969269;
    public static int attrRef11 = 2130969272;
    public static int attrRef12 = 2130969277;
    public static int attrRef13 = 2130969278;
    public static int attrRef14 = 2130969311;
    public static int attrRef15 = 2130969312;
    public static int attrRef16 = 2130969315;
    public static int attrRef17 = 2130969326;
    public static int attrRef18 = 2130969328;
    public static int attrRef19 = 2130969331;
    public static int attrRef20 = 2130969349;
    public static int attrRef21 = 2130969350;
    public static int attrRef22 = 2130969353;
    public static int attrRef23 = 2130969451;
    public static int attrRef24 = 2130969551;
    public static int attrRef25 = 2130969553;
    public static int attrRef26 = 2130969569;
    /**
     * From here to attrRef55 two ascending runs interleave: odd-numbered fields continue upward
     * from 2130968629 and even-numbered fields continue upward from 2130969570, above every value
     * in the first block.
     */
    public static int attrRef27 = 2130968629;
    public static int attrRef28 = 2130969570;
    public static int attrRef29 = 2130968636;
    public static int attrRef30 = 2130969571;
    public static int attrRef31 = 2130968663;
    public static int attrRef32 = 2130969572;
    public static int attrRef33 = 2130968688;
    public static int attrRef34 = 2130969573;
    public static int attrRef35 = 2130968690;
    public static int attrRef36 = 2130969574;
    public static int attrRef37 = 2130968691;
    public static int attrRef38 = 2130969575;
    public static int attrRef39 = 2130968692;
    public static int attrRef40 = 2130969576;
    public static int attrRef41 = 2130968693;
    public static int attrRef42 = 2130969603;
    public static int attrRef43 = 2130968737;
    public static int attrRef44 = 2130969629;
    public static int attrRef45 = 2130968752;
    public static int attrRef46 = 2130969661;
    public static int attrRef47 = 2130968767;
    public static int attrRef48 = 2130969685;
    public static int attrRef49 = 2130968771;
    public static int attrRef50 = 2130969688;
    public static int attrRef51 = 2130968795;
    public static int attrRef52 = 2130969729;
    public static int attrRef53 = 2130968801;
    public static int attrRef54 = 2130969733;
    public static int attrRef55 = 2130968802;
    /**
     * From attrRef56 to the end the values ascend in one run, 2130968804 to 2130968946, all below
     * attrRef01's value of 2130968979.
     */
    public static int attrRef56 = 2130968804;
    public static int attrRef57 = 2130968806;
    public static int attrRef58 = 2130968816;
    public static int attrRef59 = 2130968822;
    public static int attrRef60 = 2130968827;
    public static int attrRef61 = 2130968832;
    public static int attrRef62 = 2130968940;
    public static int attrRef63 = 2130968942;
    public static int attrRef64 = 2130968943;
    public static int attrRef65 = 2130968944;
    public static int attrRef66 = 2130968946;
}
