/*
 * A single int constant named as a layout resource id.
 */
package resource;

public final class LayoutIds {
	public static final int LAYOUT = 2130969426;
}
