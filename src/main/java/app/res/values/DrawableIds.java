/*
 * Holds three consecutive integer constants, each one greater than the last.
 */
package app.res.values;

public final class DrawableIds {
    public static final int drawableId1 = 2131165374;
    public static final int drawableId2 = 2131165375;
    public static final int drawableId3 = 2131165376;
}
