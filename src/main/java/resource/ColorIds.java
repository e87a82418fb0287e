/*
 * Four int constants named as color resource ids, kept as compile-time values.
 */
package resource;

public final class ColorIds {
	public static final int COLOR_1 = 2131099792;
	public static final int COLOR_2 = 2131099802;
	public static final int COLOR_3 = 2131099816;
	public static final int COLOR_4 = 2131099817;
}
