/*
 * Collects player settings and playback timing for analytics in static state shared by every
 * caller. buildPlayerParams snapshots shuffle, player mode, bitrate, volume and repeat settings
 * into a JSON object. buildEventParams writes the current song's play time, buffering, seek and
 * data usage into an event, and with cleanup it also resets the timing state. reportMediaUnload
 * sends a mediaunload event through that reset path, so each unload closes one measurement window.
 */
package app.ui;

import android.content.Context;
import android.media.AudioManager;

import com.google.android.exoplayer2.analytics.PlaybackStats;

import java.util.Collection;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.deeplink.JioSaavnSdk;

public class PlaybackAnalytics {

	public static long initialBufferTime;
	/**
	 * Wall-clock milliseconds: stamped when a cleanup call finds initialBufferTime at 0, and again
	 * after each reset.
	 */
	public static long startTime;
	public static long endPos;
	public static long seekTime;
	public static long waitTimeMs;
	public static long lastEventTime;
	/**
	 * Volatile, so writes from one thread are seen by others; reportMediaUnload sends anything
	 * only while this is non-null.
	 */
	public static volatile Media mediaObject;
	/**
	 * When present with a positive total play time, its figures replace endPos and seekTime in the
	 * event.
	 */
	public static volatile PlaybackStats playbackStats;


	/**
	 * Stays -1 until the first buildPlayerParams call, then becomes 1 or 0 from the queue's
	 * shuffle flag.
	 */
	public static int shuffleStatus = -1;
	public static String playerMode = "queue";
	public static String contentType = "audio";
	public static String lyricsMode = "null";
	public static String videoMode = "null";
	public static String videoPartner = "null";
	public static String playerSpeed = "1";

	public static JSONObject buildPlayerParams(Media song, String type, boolean first) {
		String mode = "";
		if (PlayerQueue.getInstance().shuffle) {
			shuffleStatus = 1;
		} else {
			shuffleStatus = 0;
		}
		// In either branch the mode is "podcast" for an episode, "radio" when playState is 1 and
		// "queue" otherwise; for example, a plain song with playState 2 gives "queue".
		if (first) {
			if (song != null && song.isEpisode()) {
				playerMode = "podcast";
			} else {
				if (AppPlayerController.getInstance().playState == 1) {
					playerMode = "radio";
				} else {
					playerMode = "queue";
				}
			}
		} else {
			if (song != null && song.isEpisode()) {
				playerMode = "podcast";
			} else {
				if (AppPlayerController.getInstance().playState == 1) {
					playerMode = "radio";
				} else {
					playerMode = "queue";
				}
			}
		}
		contentType = "audio";
		// With these set to null, the "" + concatenation below writes them as the text "null".
		videoMode = null;
		videoPartner = null;
		lyricsMode = "null";
		if (song != null) {
			song.isEpisode();
		}
		playerSpeed = "1";
		JSONObject params = new JSONObject();
		try {
			// If the bitrate lookup throws, only audio_bitrate is left out and the other keys are
			// still written.
			params.put("audio_bitrate", "" + SaavnUtils.getBitrate(type));
		} catch (Exception e) {
			e.printStackTrace();
		}
		PlayerQueue queue = PlayerQueue.getInstance();
		// A forced repeat-one or loopOne takes precedence over loopAll; with neither, the mode is
		// "off".
		mode = (JioSaavnSdk.isRepeatOneForced() || queue.loopOne) ? "repeat_one"
				: (PlayerQueue.getInstance().loopAll ? "repeat_all"
				: "off");
		String vol = null;

		try {
			AudioManager audioManager = (AudioManager) JioSaavnSdk.getNonUiAppContext().getSystemService(Context.AUDIO_SERVICE);
			int vol_max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int vol_curr = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			// Integer percent of the music stream's maximum volume; for example, 7 of 15 gives 700
			// / 15 = 46. A maximum of 0 throws ArithmeticException, which is caught, so volume is
			// left out.
			vol = "" + ((vol_curr * 100) / vol_max);
			params.put("volume", vol);

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			params.put("shuffle_status", "" + shuffleStatus);
			params.put("player_mode", playerMode);
			params.put("player_content_type", contentType);
			params.put("lyrics_mode", lyricsMode);
			params.put("wireless_playback_mode", 0 + "");

			params.put("auto_play", 0 + "");
			params.put("video_mode", "" + videoMode);
			params.put("video_partner", "" + videoPartner);
			if (contentType.equals("short_video")) {
				params.put("short_videos_viewed", "" + new JSONArray((Collection) null).toString());
			}
			params.put("video_bitrate", "" + "" + "");
			params.put("player_speed", playerSpeed);
			params.put("thumbs", "null");
			params.put("repeat_mode", mode);
			params.put("sleep_time", "0");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;

	}

	/**
	 * Returns an empty map when the queue has no current song. Otherwise it fills the given event
	 * and returns its JSON text under "event_params". With cleanup it first records the initial
	 * buffer time if it is unset, and afterwards resets every timing field.
	 */
	public static HashMap<String, String> buildEventParams(JSONObject event, boolean cleanup) {
		HashMap<String, String> returnParams = new HashMap<String, String>();
		Media media = PlayerQueue.getInstance().getCurrentSong();
		if (media == null) {
			return returnParams;
		}
		if (cleanup) {
			System.currentTimeMillis();
			System.currentTimeMillis();
			// A zero initialBufferTime means this window has no initial buffer time yet, so the
			// wait measured so far becomes it and the start time is stamped now.
			if (initialBufferTime == 0) {
				initialBufferTime = waitTimeMs;
				startTime = System.currentTimeMillis();
			}
		}
		try {
			event.put("songid", media.getId2());
			long playTimeMs = 0;
			long waitTimeMs2=0;
			// For example, stats play time 30000 with seekTime 5000 gives end_pos "35000"; without
			// usable stats, endPos is sent as it stands.
			event.put(
					"end_pos",
					(playbackStats != null && playbackStats.getTotalPlayTimeMs() > 0) ? playbackStats
							.getTotalPlayTimeMs() + seekTime + ""
							: endPos + "");
			if (playbackStats != null && playbackStats.getTotalPlayTimeMs() > 0) {
				playTimeMs = playbackStats.getTotalPlayTimeMs();
			} else if (endPos > seekTime) {
				playTimeMs = endPos - seekTime;
			}

			// A non-zero wait time from the stats takes precedence over the static waitTimeMs.
			waitTimeMs2 = (playbackStats != null && playbackStats.getTotalWaitTimeMs() != 0) ? playbackStats
					.getTotalWaitTimeMs() : waitTimeMs;
			event.put("total_playtime", playTimeMs + "");
			DebugLog2.debug("@@morgan", "totalplaytime  : " + playTimeMs);
			if (playbackStats != null) {
				long dataUsage = playbackStats.totalBandwidthBytes;

				// Bytes are rounded up to whole kilobytes: 2048 gives 2 and 2049 gives 3.
				dataUsage = dataUsage % 1024 == 0 ? dataUsage / 1024
						: (dataUsage / 1024) + 1;
				event.put("data_usage", dataUsage + "");
			}

			event.put("initial_buffer_time", initialBufferTime + "");
			event.put("total_buffer_time", waitTimeMs2 + "");
			event.put("start_time", startTime + "");
			event.put("seek_time", seekTime + "");

			event.put("lyrics_view_time", 0 + "" + "");
			returnParams.put("event_params", event.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The reset runs after the event is built, so the event carries the values from before it;
		// clearing mediaObject and playbackStats stops reportMediaUnload from reporting again
		// until they are set.
		if (cleanup) {
			initialBufferTime = 0;
			waitTimeMs = 0;
			startTime = System.currentTimeMillis();
			endPos = 0;
			seekTime = 0;
			lastEventTime = 0;
			mediaObject = null;
			playbackStats = null;
		}
		return returnParams;
	}

	/**
	 * Does nothing while mediaObject is null. The media is kept in a local first because
	 * buildEventParams with cleanup sets mediaObject to null before the event is sent. The songid
	 * inside the event comes from the queue's current song.
	 */
	public static void reportMediaUnload() {
		try {
			if (mediaObject != null) {
				DebugLog2.debug("mediaUnloadEvent", "Previous mediaObject: " + mediaObject.getTitle2());
				try {
					JSONObject event = new JSONObject();
					Media previousMedia = mediaObject;
					HashMap<String, String> params = buildEventParams(event, true);
					String eventName = "";

					eventName = "android:player:mediaunload;";
					StatsTracker.instance.sendPlayerEvent(eventName, params, previousMedia, "");

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
