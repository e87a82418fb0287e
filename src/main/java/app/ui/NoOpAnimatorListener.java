/*
 * Animator listener whose four callbacks each call getClass on the host's delegate and discard the
 * result, so no animation event changes any state; each call throws if that delegate is null.
 */
package app.ui;

import android.animation.Animator;

public class NoOpAnimatorListener implements Animator.AnimatorListener {

    public final AnimatedView host;

    public NoOpAnimatorListener(AnimatedView host) {
        this.host = host;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        host.delegate.getClass();
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        host.delegate.getClass();
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        host.delegate.getClass();
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
        host.delegate.getClass();
    }
}
