package app.ui;

/**
 * Status of the login session, 0 while none is set.
 */
public final class SessionState {
    public static int status = 0;
}
