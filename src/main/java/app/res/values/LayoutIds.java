/*
 * Holds a single integer constant, layoutId, with a fixed value.
 */
package app.res.values;

public final class LayoutIds {
    public static final int layoutId = 2130969436;
}
