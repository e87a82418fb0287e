package app.ui;

/**
 * The user state is kept as ordinal + 1; the stored preference holds the ordinal.
 */
public final class UserStates {

    public static int toPrefValue(int userState) {
        return BitUtils.ordinal(userState);
    }
}
