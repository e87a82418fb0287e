package app.ui;

/**
 * Shared holder of the fade-in that screens run on their content.
 */
public final class FadeAnimator {
    public static FadeAnimator instance;
}
