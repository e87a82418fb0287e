/*
 * Runnable that synchronously fetches recommended songs for one song and puts that song first in
 * the list. On the UI thread, it then plays the list through SaavnActionExecutor with a
 * "contextual_play" event at priority 5.
 */
package app.ui;

import com.galsavik.media.androidsdk.SaavnActivity;

import java.util.ArrayList;
import java.util.List;

public class QueueStartTask implements Runnable {
	public final Media song;
	public final SongAdapter adapter;
	
	public QueueStartTask(SongAdapter adapter, Media song) {
		this.adapter = adapter;
		this.song = song;
	}

	@Override
	public void run() {
		
		final List muestraRecomendadoSongs = ApiClient.getRecommendedSongs(adapter.context, song.getId2());
		((ArrayList)muestraRecomendadoSongs).add(0, song);
		
		SaavnActivity.D.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AnalyticsEvent analyticsEvent = ComponentFactory.create("", "contextual_play", "", "", null);
				analyticsEvent.priority = 5;
				new SaavnActionExecutor(analyticsEvent).playTracks(muestraRecomendadoSongs, adapter.context, true, false, null);
			}
		});
	}

}
