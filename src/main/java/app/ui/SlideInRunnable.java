/*
 * When run, animates the target view back to zero horizontal translation, its laid-out position.
 */
package app.ui;

import android.view.View;

public class SlideInRunnable implements Runnable {
	public final View target;

	public SlideInRunnable(EpisodeListFragment episodeListFragment, View target) {
		this.target=target;
	}

	@Override
	public void run() {
		target.animate().translationX(0);
	}
}
