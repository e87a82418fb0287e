/*
 * When run, animates the target view to the right by its own width.
 */
package app.ui;

import android.view.View;

public class SlideOutRunnable implements Runnable {
	public final View target;

	public SlideOutRunnable(AlbumsFragment albumsFragment, View target) {
		this.target=target;
	}

	@Override
	public void run() {
		target.animate().translationX(target.getWidth());
	}
}
