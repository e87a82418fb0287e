package app.ui;

/**
 * Per-session switches; enabled keeps the home overlay off.
 */
public class SessionFlags {
    public static SessionFlags instance;
    public boolean enabled = false;

    public static SessionFlags getInstance() {
        if (instance == null) {
            instance = new SessionFlags();
        }
        return instance;
    }
}
