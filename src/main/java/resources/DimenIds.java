/*
 * Holds seventy-seven public static int values that any code can reassign, since none is final.
 * All values differ, but from dimenRef27 onward two ascending runs interleave, so field order is
 * not value order and a lookup by value needs a scan or map. Together the runs cover values on
 * both sides of the first block: the odd run lies wholly below it and the even run wholly above
 * it.
 */
package resources;

public abstract class DimenIds {
    /**
     * dimenRef01 to dimenRef26 ascend strictly, 2131165613 to 2131165697, mostly in steps of one
     * with gaps such as 2131165619 to 2131165624.
     */
    public static int dimenRef01 = 2131165613;
    public static int dimenRef02 = 2131165614;
    public static int dimenRef03 = 2131165615;
    public static int dimenRef04 = 2131165616;
    public static int dimenRef05 = 2131165617;
    public static int dimenRef06 = 2131165618;
    public static int dimenRef07 = 2131165619;
    public static int dimenRef08 = 2131165624;
    public static int dimenRef09 = 2131165625;
    public static int dimenRef10 = 2131165632;
    public static int dimenRef11 = 2131165633;
    public static int dimenRef12 = 2131165634;
    public static int dimenRef13 = 2131165635;
    public static int dimenRef14 = 2131165639;
    public static int dimenRef15 = 2131165640;
    public static int dimenRef16 = 2131165641;
    public static int dimenRef17 = 2131165673;
    public static int dimenRef18 = 2131165674;
    public static int dimenRef19 = 2131165676;
    public static int dimenRef20 = 2131165680;
    public static int dimenRef21 = 2131165681;
    public static int dimenRef22 = 2131165682;
    public static int dimenRef23 = 2131165694;
    public static int dimenRef24 = 2131165695;
    public static int dimenRef25 = 2131165696;
    public static int dimenRef26 = 2131165697;
    /**
     * From here odd-numbered fields take an ascending run starting at 2131165282 and even-numbered
     * fields an ascending run starting at 2131165698, just above dimenRef26's value of 2131165697.
     */
    public static int dimenRef27 = 2131165282;
    public static int dimenRef28 = 2131165698;
    public static int dimenRef29 = 2131165283;
    public static int dimenRef30 = 2131165720;
    public static int dimenRef31 = 2131165284;
    public static int dimenRef32 = 2131165722;
    public static int dimenRef33 = 2131165289;
    public static int dimenRef34 = 2131165740;
    public static int dimenRef35 = 2131165290;
    public static int dimenRef36 = 2131165751;
    public static int dimenRef37 = 2131165292;
    public static int dimenRef38 = 2131165752;
    public static int dimenRef39 = 2131165293;
    public static int dimenRef40 = 2131165753;
    public static int dimenRef41 = 2131165297;
    public static int dimenRef42 = 2131165764;
    public static int dimenRef43 = 2131165301;
    public static int dimenRef44 = 2131165766;
    public static int dimenRef45 = 2131165302;
    public static int dimenRef46 = 2131165771;
    public static int dimenRef47 = 2131165307;
    public static int dimenRef48 = 2131165776;
    public static int dimenRef49 = 2131165313;
    public static int dimenRef50 = 2131165782;
    public static int dimenRef51 = 2131165322;
    public static int dimenRef52 = 2131165785;
    public static int dimenRef53 = 2131165323;
    public static int dimenRef54 = 2131165787;
    public static int dimenRef55 = 2131165326;
    public static int dimenRef56 = 2131165791;
    public static int dimenRef57 = 2131165328;
    public static int dimenRef58 = 2131165792;
    public static int dimenRef59 = 2131165329;
    public static int dimenRef60 = 2131165793;
    /**
     * The odd run jumps here from 2131165329 to 2131165418, then to 2131165593 at dimenRef63.
     */
    public static int dimenRef61 = 2131165418;
    public static int dimenRef62 = 2131165794;
    public static int dimenRef63 = 2131165593;
    public static int dimenRef64 = 2131165796;
    public static int dimenRef65 = 2131165594;
    public static int dimenRef66 = 2131165802;
    public static int dimenRef67 = 2131165595;
    public static int dimenRef68 = 2131165808;
    public static int dimenRef69 = 2131165601;
    public static int dimenRef70 = 2131165809;
    public static int dimenRef71 = 2131165605;
    public static int dimenRef72 = 2131165810;
    public static int dimenRef73 = 2131165610;
    public static int dimenRef74 = 2131165811;
    public static int dimenRef75 = 2131165611;
    public static int dimenRef76 = 2131165816;
    /**
     * The odd run ends at 2131165612, one less than dimenRef01's 2131165613, while the even run
     * ended at dimenRef76 with 2131165816.
     */
    public static int dimenRef77 = 2131165612;
}
