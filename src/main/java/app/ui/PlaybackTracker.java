/*
 * Reports playback events. reportSongCompleted sends a song_completed JSON object to the SDK
 * listener, timed from songStartTime to now in epoch seconds. reportMediaFailed saves the player
 * position into PlayerQueue and sends a media-failed stats event that carries the source tag from
 * buildSourceTag.
 */
package app.ui;

import android.content.Context;
import android.os.Handler;

import org.json.JSONObject;
import app.deeplink.JioSaavnSdk;

public abstract class PlaybackTracker {
    public Handler handler;
    public String sourceLabel = "";
    /**
     * The epoch second the current song began to play (MediaPlayerManager.handlePrepared), the
     * start_time of its song_completed.
     */
    public long songStartTime;

    /**
     * Nothing is built without an SDK listener. If the current song is null, the exception is
     * caught and printed, and the object is still sent with only event_name, start_time and
     * end_time.
     */
    public void reportSongCompleted() {
        DebugLog2.debug("ddeevv", StringBuilderUtil.create("onEventCompletedCallback: ").append(SaavnUtils.getCallerLocation()).toString());
        if (JioSaavnSdk.getListener() != null) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("event_name", "song_completed");
                obj.put("start_time", songStartTime);
                obj.put("end_time", System.currentTimeMillis() / 1000);
                Media media = PlayerQueue.getInstance().getCurrentSong();
                obj.put("song_name", media.getTitle2());
                obj.put("song_id", media.getId2());
                MediaEntity entity = media.contentItem;
                if (entity != null) {
                    obj.put("parent_id", entity.getId());
                    obj.put("parent_type", entity.getType());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            JioSaavnSdk.getListener().onEvent(obj);
        }
    }

    public static void reportMediaFailed(Context context) {
        PlayerQueue instance = PlayerQueue.getInstance();
        long position = AppPlayerController.getInstance().getPosition();
        instance.getClass();
        // The position is saved before the current song is checked, so it is stored even when no
        // event is sent.
        PlayerQueue.savedTimestamp = position;
        Media currentSong = PlayerQueue.getInstance().getCurrentSong();
        if (currentSong != null) {
            StatsTracker.sendEvent(context, "android:player:mediafailed::;", null, StringBuilderUtil.create("s:").append(currentSong.getId2()).append(";").append(buildSourceTag("")).append(";").append(SaavnUtils.buildBitrateTag(currentSong.getMediaUrlWithQuality())).toString());
            AppPlayerController.getInstance().logPlaybackEnd();
        }
    }

    /**
     * Builds ";bot_src:<json>" from the song's analyticsEvent and appends ";top_src:<json>" from
     * its tuneList, each only when present; with no current song the result is empty. The bot
     * source's stream entity is overwritten as a side effect.
     */
    public static String buildSourceTag(String sourceId) {
        Media currentSong = PlayerQueue.getInstance().getCurrentSong();
        String sourceTag = "";
        if (currentSong != null) {
            AnalyticsEvent topSource = currentSong.tuneList;
            AnalyticsEvent botSource = currentSong.analyticsEvent;
            if (botSource != null) {
                DebugLog2.info("streamEntity", botSource.toString());
                // Stream entity choice: with neither a referral name nor an id, the song itself is
                // used. A blank referral id with a non-blank sourceId pairs the referral name with
                // sourceId. Any other case uses the referral name, id and type.
                if (currentSong.getReferralName().isEmpty() && currentSong.getReferralId().isEmpty()) {
                    botSource.setStreamEntity(currentSong.getTitle(), currentSong.getId2(), currentSong.getMediaType(), "");
                } else if (!StringUtils2.isNotBlank(currentSong.getReferralId()) && StringUtils2.isNotBlank(sourceId)) {
                    botSource.setStreamEntity(currentSong.getReferralName(), sourceId, currentSong.getReferralType(), "");
                } else {
                    botSource.setStreamEntity(currentSong.getReferralName(), currentSong.getReferralId(), currentSong.getReferralType(), "");
                }
                sourceTag = StringBuilderUtil.create(";bot_src:").append(botSource.toJson()).toString();
            }
            if (topSource != null) {
                sourceTag = ConcatUtils.concat(sourceTag, ";top_src:").append(topSource.toJson()).toString();
            }
        }
        return sourceTag;
    }
}
