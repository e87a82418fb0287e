/*
 * Runnable that animates the target view's X translation back to zero through its
 * ViewPropertyAnimator.
 */
package app.ui;

import android.view.View;

public class TranslationResetTask implements Runnable {
        public final View target;

        public TranslationResetTask(SongsListFragment parent, View target) {
            this.target = target;
        }

        @Override
        public void run() {
            target.animate().translationX(0);
        }
    }
