/*
 * Every comparison helper is plain equality and every index helper subtracts one, so the names
 * differ only in how callers read them. Despite names that mention bits or flags, none tests bits:
 * hasFlag(6, 2) is false while hasFlag(2, 2) is true.
 */
package app.ui;

/**
 * Helpers for the enum values the code keeps as ints (ordinal + 1): the comparisons test one value
 * against another, and the index helpers give the ordinal back (value - 1) for switches.
 */
public final class BitUtils {

    public static boolean hasFlag(int value, int expected) {
        return value == expected;
    }

    public static boolean hasBit(int value, int expected) {
        return value == expected;
    }

    public static boolean isSet(int value, int expected) {
        return value == expected;
    }

    public static boolean same(int value, int expected) {
        return value == expected;
    }

    public static boolean matches(int value, int expected) {
        return value == expected;
    }

    public static boolean checkBit(int value, int expected) {
        return value == expected;
    }

    public static boolean isSame(int value, int expected) {
        return value == expected;
    }

    public static boolean isBitSet(int value, int expected) {
        return value == expected;
    }

    public static boolean isEqual(int value, int expected) {
        return value == expected;
    }

    /**
     * A stored 3 gives ordinal 2, and 0 gives -1.
     */
    public static int ordinal(int value) {
        return value - 1;
    }

    public static int ordinalOf(int value) {
        return value - 1;
    }

    public static int actionTypeOf(int value) {
        return value - 1;
    }

    public static int toCellKind(int value) {
        return value - 1;
    }

    public static int toActionCode(int value) {
        return value - 1;
    }

    public static int getBaseType(int value) {
        return value - 1;
    }

    /**
     * Same arithmetic as ordinal: resolveAction(1) is 0.
     */
    public static int resolveAction(int value) {
        return value - 1;
    }

    public static int flagIndex(int value) {
        return value - 1;
    }
}
