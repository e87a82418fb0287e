package app.ui;

/**
 * Request code of the share screen, compared in onActivityResult.
 */
public final class ShareConfig {
    public static int requestCode = 0;
}
