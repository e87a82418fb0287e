/*
 * Abstract base giving subclasses one AnimatorSet and an optional animation listener delegate.
 */
package app.ui;

import android.animation.AnimatorSet;

public abstract class AnimatedView {

    public interface AnimationListener {
    }

    public AnimatorSet animatorSet = new AnimatorSet();
    public AnimationListener delegate;
}
