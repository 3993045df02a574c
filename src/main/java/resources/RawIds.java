/*
 * Holds twenty-eight public static int values that any code can reassign, since none is final. All
 * values differ, but field order does not match value order: the first two fields hold the two
 * largest values, so a lookup by value needs a scan or a map.
 */
package resources;

public abstract class RawIds {
    public static int rawRef01 = 2131558513;
    public static int rawRef02 = 2131558514;
    /**
     * rawRef03 to rawRef28 ascend strictly, 2131558432 to 2131558511, all below rawRef01's
     * 2131558513 and rawRef02's 2131558514.
     */
    public static int rawRef03 = 2131558432;
    public static int rawRef04 = 2131558433;
    public static int rawRef05 = 2131558436;
    public static int rawRef06 = 2131558437;
    public static int rawRef07 = 2131558439;
    public static int rawRef08 = 2131558440;
    public static int rawRef09 = 2131558441;
    public static int rawRef10 = 2131558442;
    public static int rawRef11 = 2131558443;
    public static int rawRef12 = 2131558444;
    public static int rawRef13 = 2131558445;
    public static int rawRef14 = 2131558446;
    public static int rawRef15 = 2131558474;
    public static int rawRef16 = 2131558475;
    public static int rawRef17 = 2131558476;
    public static int rawRef18 = 2131558478;
    public static int rawRef19 = 2131558479;
    public static int rawRef20 = 2131558480;
    public static int rawRef21 = 2131558498;
    public static int rawRef22 = 2131558499;
    public static int rawRef23 = 2131558500;
    public static int rawRef24 = 2131558502;
    public static int rawRef25 = 2131558504;
    public static int rawRef26 = 2131558507;
    public static int rawRef27 = 2131558508;
    public static int rawRef28 = 2131558511;
}
