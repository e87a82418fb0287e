/*
 * Groups fixed integer ids into public arrays, alongside int constants equal to element positions
 * within them. The index constants run 0 to 5, 0 to 1 and 0 to 3, matching the six-, two- and
 * four-element arrays. Several arrays share values with one another.
 */
package app.res.attrs;

public final class StyleableIds {
    public static final int[] themeAttrs =
        new int[] {
            16843036, 16843156, 16843157, 16843158, 16843532, 16843533 };
    /**
     * Same values in the same order as themeAttrs, but a distinct array object, so writing an
     * element of one does not change the other.
     */
    public static final int[] themeAttrsCopy =
        new int[] {
            16843036, 16843156, 16843157, 16843158, 16843532, 16843533 };
    public static final int themeAttrIndex0 = 0;
    public static final int themeAttrIndex1 = 1;
    public static final int themeAttrIndex2 = 2;
    public static final int themeAttrIndex3 = 3;
    public static final int themeAttrIndex4 = 4;
    public static final int themeAttrIndex5 = 5;
    public static final int[] pairAttrs =
        new int[] {
            16842960, 16843161 };
    /**
     * Also two elements, so pairAttrIndex0 and pairAttrIndex1 are in range for this array as well
     * as for pairAttrs.
     */
    public static final int[] pairAttrsB =
        new int[] {
            16843173, 16844052 };
    public static final int pairAttrIndex0 = 0;
    public static final int pairAttrIndex1 = 1;
    /**
     * Its one value is also the second element of pairAttrs and the first element of quadAttrs.
     */
    public static final int[] singleAttrs =
        new int[] {
            16843161 };
    public static final int[] quadAttrs =
        new int[] {
            16843161, 16843849, 16843850, 16843851 };
    public static final int quadAttrIndex0 = 0;
    public static final int quadAttrIndex1 = 1;
    public static final int quadAttrIndex2 = 2;
    public static final int quadAttrIndex3 = 3;
    public static final int[] fiveAttrs =
        new int[] {
            16843173, 16843551, 16844359, 2130968626, 2130969165 };
    public static final int[] sevenAttrs =
        new int[] {
            2130969010, 2130969011, 2130969012, 2130969013, 2130969014,
                2130969015, 2130969016 };
    public static final int[] tenAttrs =
        new int[] {
            16844082, 16844083, 16844095, 16844143, 16844144, 2130969008,
                2130969017, 2130969018, 2130969019, 2130969713 };
    public static final int[] twelveAttrs =
        new int[] {
            16843165, 16843166, 16843169, 16843170, 16843171, 16843172,
                16843265, 16843275, 16844048, 16844049, 16844050,
                16844051 };
}
