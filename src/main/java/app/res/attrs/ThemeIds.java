/*
 * Holds a single integer constant, themeId, with a fixed value.
 */
package app.res.attrs;

public final class ThemeIds {
    public static final int themeId = 2131230816;
}
