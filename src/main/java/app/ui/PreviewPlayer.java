/*
 * Plays one audio preview at a time through ExoPlayer and sends pause, unload and failure events
 * to StatsTracker. play() is the entry point: with no player it starts the tune, with the same
 * tune it toggles pause and resume, and with a different tune it stops the old one (logging an
 * unload) and starts the new one. startPlayback streams the tune's url as a progressive HTTP
 * source, while stopPlayback releases the player, resets the play button and clears the static
 * currentTune. All three report methods build the same string: "event_params:" plus a JSON object,
 * then optional ";top_src:" and ";bot_src:" JSON parts. play() calls initAudio every time, so the
 * AudioManager and focus listener are looked up again on each tap.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.widget.ImageView;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.util.Stack;

import org.json.JSONObject;
import app.deeplink.JioSaavnSdk;
import com.galsavik.digitalsignageTv.R;

public class
PreviewPlayer {

	public static Stack<String> stateStack = new Stack<>();
	public static String LOG_TAG = "CallerTuneMediaPlayer";
	/**
	 * Static, so it is shared by every PreviewPlayer instance; startPlayback's callers set it and
	 * stopPlayback nulls it, and every report method dereferences it.
	 */
	public static ArtistItem currentTune;

	/**
	 * Null when nothing is loaded; play() branches on this to choose between a fresh start and a
	 * toggle or switch.
	 */
	public SimpleExoPlayer exoPlayer;
	public AudioManager audioManager;
	public AudioManager.OnAudioFocusChangeListener focusListener;
	public Player.Listener playerListener;
	public ImageView playButton;
	public ImageView imageView;
	/**
	 * topSource is taken from the helper's last source at each start and bottomSource is the
	 * caller's event; either may be null, and the reports then leave that part out.
	 */
	public AnalyticsEvent topSource, bottomSource;
	/**
	 * Reports add its id as "songid" only when it is a Media.
	 */
	public MediaEntity songSource;

	/**
	 * Wall-clock milliseconds, set by startPlayback and sent as "start_ts".
	 */
	public long startTime = 0;
	public int retries = 0;
	/**
	 * Set by startPlayback and compared by reference in play() to spot a repeat tap; unlike
	 * currentTune, stopPlayback does not clear it.
	 */
	public ArtistItem lastTune;


	/**
	 * Example: with no player, a tap on tune A shows the loading animation and starts A. A second
	 * tap on A while it plays shows play_icon, pauses, abandons focus and reports a pause, and a
	 * third tap resumes. A tap on B while A is loaded stops A and starts B. A null t throws at the
	 * first debug line, and the catch swallows it.
	 */
	public void play(ArtistItem t, ImageView playButton, AnalyticsEvent analyticsEvent, MediaEntity playingSong) {
		songSource = playingSong;
		// Runs first because both startPlayback and the toggle branch use audioManager and
		// focusListener.
		initAudio();
		try {
			DebugLog2.debug("callertunex1", "step1 " + t.tuneId);
			if (exoPlayer == null) {
				this.playButton = playButton;
				currentTune = t;
				DebugLog2.debug("callertunex1", "step2 " + t.tuneId);

				this.topSource = SaavnActionHelper.getLastSource();
				this.bottomSource = analyticsEvent;
				if (playButton != null) {
					playButton.setImageResource(R.drawable.loading_animation);
					Drawable drawable = playButton.getDrawable();
					if (drawable instanceof Animatable)
						((Animatable) drawable).start();
				}
				startPlayback(t);
			} else {
				// Reference equality, so a different ArtistItem object with the same tuneId counts
				// as a new tune.
				if (lastTune == t) {
					if (isPlaying()) {
						// Uses the stored button, not the argument, so the toggle updates the view
						// that started playback.
						this.playButton.setImageResource(R.drawable.play_icon);
						exoPlayer.setPlayWhenReady(false);
						audioManager.abandonAudioFocus(focusListener);
						reportPause();
					} else {
						audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
						this.playButton.setImageResource(R.drawable.pause_icon);
						exoPlayer.setPlayWhenReady(true);
					}
				} else {
					if (playButton != null) {
						playButton.setImageResource(R.drawable.loading_animation);
						Drawable drawable = playButton.getDrawable();
						if (drawable instanceof Animatable)
							((Animatable) drawable).start();
					}
					// Logs an unload for the old tune but keeps audio focus, since startPlayback
					// requests it again right after; stopPlayback also resets the old stored
					// button to play_icon before it is replaced below.
					stopPlayback(true, false);
					this.playButton = playButton;
					currentTune = t;
					this.topSource = SaavnActionHelper.getLastSource();
					this.bottomSource = analyticsEvent;
					startPlayback(t);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * With no player, only the button reset, the clearing of currentTune and the optional focus
	 * release run. reportUnload must come before release() because it reads position and duration
	 * from the live player.
	 */
	public void stopPlayback(boolean logEvent, boolean releaseFocus) {
		try {
			if (exoPlayer != null) {
				exoPlayer.setPlayWhenReady(false);
				if (logEvent)
					reportUnload();
				exoPlayer.release();
				exoPlayer = null;
				// Reads currentTune, which is cleared only below. If it is already null, the
				// exception jumps to the catch and skips the button reset and the focus release.
				DebugLog2.debug(LOG_TAG, "step4 " + currentTune.tuneId + "  logevent: " + logEvent);
			}
			if (this.playButton != null) {
				this.playButton.setImageResource(R.drawable.play_icon);
			}
			currentTune = null;
			// play() passes false when switching tunes; reportError passes true.
			if (audioManager != null && releaseFocus) {
				audioManager.abandonAudioFocus(focusListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The installed focus listener ignores every focus change, so nothing here pauses the preview
	 * when another app takes focus.
	 */
	public final void initAudio() {
		try {
			audioManager = (AudioManager) JioSaavnSdk.getNonUiAppContext().getSystemService(Context.AUDIO_SERVICE);
			focusListener = focusChange -> {

			};
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reuses an existing player or builds one and attaches PreviewPlayerEventListener. A blank url
	 * reports an error, which also stops playback.
	 */
	public final void startPlayback(ArtistItem t) {
		startTime = System.currentTimeMillis();
		// Set before the url check, so a tune with a blank url still becomes lastTune.
		lastTune = t;
		try {
			if (exoPlayer == null) {
				DebugLog2.info(LOG_TAG, "Creating the exo player");
				exoPlayer = new SimpleExoPlayer.Builder(JioSaavnSdk.getNonUiAppContext()).build();
				// The listener is given this PreviewPlayer so it can call back into it.
				playerListener = new PreviewPlayerEventListener(this);
				exoPlayer.addListener(playerListener);
			}
			if (StringUtils2.isNotBlank(t.url)) {

				// Transient focus on the music stream, requested before playback begins.
				audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

				// Set before prepare(), so playback starts by itself once enough data is buffered.
				exoPlayer.setPlayWhenReady(true);
				exoPlayer.addListener(playerListener);

				// Passed to the data source factory so transfer speed is measured on this stream.
				DefaultBandwidthMeter LOW_WATER_MARK_BITS = new DefaultBandwidthMeter.Builder(JioSaavnSdk.getNonUiAppContext()).build();

				// HTTP source with connect and read timeouts of 8000 ms that follows redirects
				// between http and https.
				DefaultHttpDataSource.Factory factory = new DefaultHttpDataSource.Factory()
						.setUserAgent(Util.getUserAgent(JioSaavnSdk.getNonUiAppContext(), "com.example.media.player"))
						.setConnectTimeoutMs(8000)
						.setReadTimeoutMs(8000)
						.setAllowCrossProtocolRedirects(true);
				DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(JioSaavnSdk.getNonUiAppContext(), LOW_WATER_MARK_BITS, factory);

				ProgressiveMediaSource.Factory mediaSourceFactory = new ProgressiveMediaSource.Factory(dataSourceFactory);
				// A progressive source treats the url as one plain media file, not an adaptive
				// manifest.
				MediaSource mediaSource = mediaSourceFactory.createMediaSource(MediaItem.fromUri(Uri.parse(t.url)));
				exoPlayer.setMediaSource(mediaSource);
				exoPlayer.prepare();

			} else {
				// reportError ends in stopPlayback(false, true), so the player just built is
				// released without an unload event and focus is released.
				reportError("url_missing", "url_missing");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * True only when the player is ready and set to play. While it is buffering with playWhenReady
	 * set, this is false, so a tap in play() re-requests focus and play instead of pausing.
	 */
	public boolean isPlaying() {
		// Needs a non-null exoPlayer; play() calls this only in the branch where the player
		// exists.
		return exoPlayer.getPlaybackState() == Player.STATE_READY && exoPlayer.getPlayWhenReady();
	}

	/**
	 * Sends the "mediapause" event. Position and duration are in milliseconds and are stored as
	 * strings, e.g. "42000" and "180000".
	 */
	public final void reportPause() {
		try {
			JSONObject json = new JSONObject();


			json.put("total_played", "" + exoPlayer.getCurrentPosition());
			json.put("total_playtime", "" + exoPlayer.getDuration());
			json.put("vcode", currentTune.vcode);
			json.put("jiotuneid", currentTune.tuneId);
			json.put("start_ts", "" + startTime);
			if (songSource instanceof Media) {
				json.put("songid", songSource.getId());
			}

			String eventCategory = "android:jt_preview:mediapause;";

			String tosend = "event_params:" + json.toString();

			if (topSource != null) {
				tosend = tosend + ";top_src:" + topSource.toJson();
			}
			if (bottomSource != null) {
				tosend = tosend + ";bot_src:" + bottomSource.toJson();
			}

			StatsTracker.sendEvent(JioSaavnSdk.getNonUiAppContext(), eventCategory, "", tosend);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Sends "mediafailed" with the given code and message but without position fields, then stops
	 * playback. Because the stop call sits after the send inside the try, a failure while building
	 * the event (such as a null currentTune) skips the stop.
	 */
	public final void reportError(String errorCode, String errorMessage) {
		try {
			JSONObject json = new JSONObject();
			json.put("vcode", currentTune.vcode);
			json.put("jiotuneid", currentTune.tuneId);

			json.put("error_code", errorCode);
			json.put("error_msg", errorMessage);
			if (songSource instanceof Media) {
				json.put("songid", songSource.getId());
			}

			String eventCategory = "android:jt_preview:mediafailed;";

			String tosend = "event_params:" + json.toString();

			if (topSource != null) {
				tosend = tosend + ";top_src:" + topSource.toJson();
			}
			if (bottomSource != null) {
				tosend = tosend + ";bot_src:" + bottomSource.toJson();
			}

			StatsTracker.sendEvent(JioSaavnSdk.getNonUiAppContext(), eventCategory, "", tosend);
			stopPlayback(false, true);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	/**
	 * Same fields as reportPause but sent as "mediaunload". It is only called from stopPlayback,
	 * before the player is released.
	 */
	public final void reportUnload() {
		try {
			JSONObject json = new JSONObject();


			json.put("total_played", "" + exoPlayer.getCurrentPosition());
			json.put("total_playtime", "" + exoPlayer.getDuration());
			json.put("vcode", currentTune.vcode);
			json.put("jiotuneid", currentTune.tuneId);
			DebugLog2.debug(LOG_TAG, "step7 " + currentTune.tuneId);
			json.put("start_ts", "" + startTime);
			if (songSource instanceof Media) {
				json.put("songid", songSource.getId());
			}

			String eventCategory = "android:jt_preview:mediaunload;";

			String tosend = "event_params:" + json.toString();

			if (topSource != null) {
				tosend = tosend + ";top_src:" + topSource.toJson();
			}
			if (bottomSource != null) {
				tosend = tosend + ";bot_src:" + bottomSource.toJson();
			}

			StatsTracker.sendEvent(JioSaavnSdk.getNonUiAppContext(), eventCategory, "", tosend);
		} catch (Exception ex) {
			// Logs the exception message under LOG_TAG before printing the stack trace.
			DebugLog2.debug(LOG_TAG, "step6 " + ex.getMessage());

			ex.printStackTrace();
		}

	}
}
