/*
 * Holds five fixed integer arrays that a static initializer builds once, when the class loads, and
 * publishes through public static fields; no method here changes them afterwards.
 */
package unnamed;

public abstract class AttrIds {
    public static final int[] indicatorAttrs;
    public static final int[] layoutAttrs;
    public static final int[] sliderAttrs;
    public static final int[] textAppearanceAttrs;
    public static final int[] themeAttrs;

    static {
        // Each array is filled index by index, so these assignments fix which value sits at each
        // position, and reordering them changes every later index.
        int[] x = new int[5];
        x[0] = 16843173;
        x[1] = 16843551;
        x[2] = 16844359;
        x[3] = 2130968620;
        x[4] = 2130969169;
        themeAttrs = x;
        int[] x2 = new int[7];
        x2[0] = 2130969073;
        x2[1] = 2130969074;
        x2[2] = 2130969075;
        x2[3] = 2130969076;
        x2[4] = 2130969077;
        x2[5] = 2130969078;
        x2[6] = 2130969079;
        sliderAttrs = x2;
        int[] x3 = new int[10];
        x3[0] = 16844082;
        x3[1] = 16844083;
        x3[2] = 16844095;
        x3[3] = 16844143;
        x3[4] = 16844144;
        x3[5] = 2130969071;
        x3[6] = 2130969080;
        x3[7] = 2130969081;
        x3[8] = 2130969082;
        x3[9] = 2130969736;
        textAppearanceAttrs = x3;
        int[] x4 = new int[12];
        x4[0] = 16843165;
        x4[1] = 16843166;
        x4[2] = 16843169;
        x4[3] = 16843170;
        x4[4] = 16843171;
        x4[5] = 16843172;
        x4[6] = 16843265;
        x4[7] = 16843275;
        x4[8] = 16844048;
        x4[9] = 16844049;
        x4[10] = 16844050;
        x4[11] = 16844051;
        layoutAttrs = x4;
        // indicatorAttrs holds two entries, the first being the same value as themeAttrs[0].
        int[] x5 = new int[2];
        x5[0] = 16843173;
        x5[1] = 16844052;
        indicatorAttrs = x5;
    }
}
