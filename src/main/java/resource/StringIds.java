/*
 * Three int constants named as string resource ids.
 */
package resource;

public final class StringIds {
	public static final int STRING_1 = 2131624009;
	public static final int STRING_2 = 2131624010;
	public static final int STRING_3 = 2131624275;
}
