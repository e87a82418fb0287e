/*
 * Animates the view's horizontal offset back to zero when run, returning a slid row to its resting
 * position.
 */
package app.ui;

import android.view.View;

public class SlideResetRunnable implements Runnable{
	public final View view;

	public SlideResetRunnable(EpisodeListFragment episodeListFragment, View view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.animate().translationX(0);
	}
}
