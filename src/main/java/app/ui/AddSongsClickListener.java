/*
 * Click handler for the "Add Songs" button. It passes an event built by ComponentFactory to
 * Launcher.show, starts the host's shimmer layout, and then asks the host to update its layout.
 */
package app.ui;

import android.view.View;

import app.deeplink.SongSearchFragment;

public class AddSongsClickListener implements View.OnClickListener {
	public final SongSearchFragment host;

	public AddSongsClickListener(SongSearchFragment host) {
		this.host = host;
	}

	@Override
	public void onClick(View v) {
		Launcher.show(ComponentFactory.create("Add Songs","add_songs", "button", "", null));
		host.shimmerLayout.startShimmer();
		host.updateLayout();
	}
}
