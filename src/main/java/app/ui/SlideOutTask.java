/*
 * Runnable that animates the given view to the right by its own width.
 */
package app.ui;

import android.view.View;

public class SlideOutTask implements Runnable {
	
	public final View view;

	public SlideOutTask(SongsListFragment songsListFragment, View parentView) {
		super();
		view = parentView;
	}

	@Override
	public void run() {
		view.animate().translationX(view.getWidth());
		
	}

}
