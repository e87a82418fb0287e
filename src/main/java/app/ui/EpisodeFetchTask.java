/*
 * Fetches the episodes for a token and optional season number from the API, keeps only the first
 * episode, and posts a task to the activity's UI thread that plays it as a one-item list. Any
 * failure in the request or parsing is printed and the task ends without playing anything.
 */
package app.ui;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import java.util.List;

public class EpisodeFetchTask implements Runnable {

    public final Activity activity;
    public final String token;
    public final String seasonNumber;

    public EpisodeFetchTask(Activity act, String token1, String obj) {
        activity = act;
        token = token1;
        seasonNumber= obj;
    }

    public void run() {
        Activity act = activity;
        String tokenValue = token;
        String season = seasonNumber;

        Media episode = null;
        {
            boolean includeMiniMasters = ApiClient.firstLaunch;
            HashMap params = MapUtils2.of(

                    "__call", "content.decodeTokenAndFetchResults"
                    , "token", tokenValue
            );
            // Requests type "episode" with models "false"; season_number is sent only when a
            // non-empty season was given.
            params.put("type", "episode");
            if (season != null && season.length() > 0) {
                params.put("season_number", season);
            }
            params.put("models", "false");

            // Network and JSON errors are caught here and leave episode null, which ends the task
            // below.
            try {
                String resp = ApiClient.fetchApiString(act, params);
                JSONObject ret = new JSONObject(resp);
                JSONArray episodes = ret.optJSONArray("episodes");
                if (episodes != null && episodes.length() > 0) {
                    // Only the first episode in the response is used; a missing or empty
                    // "episodes" array leaves episode null.
                    JSONObject episodeJson = episodes.getJSONObject(0);
                    if (episodeJson != null) {
                        episode = Media.fromJsonString(episodeJson.toString(), true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (episode == null) {
            return;
        }

        ArrayList<MediaEntity> episodes = new ArrayList<>();
        episodes.add(episode);
        String link = episode.getSeasonId();
        String text = episode.getShowTitle();
        String image = "";
        try {
            image = episode.info.optJSONObject("more_info").optString("square_image_url");
        } catch (Exception e) {
        }
        String releaseDate = episode.getReleaseDate();
        String year = episode.getYear();
        new JSONObject();
        new ArrayList<>();
        new ArrayList<>();
        String episodeSeason = episode.getSeasonNumber();
        // Playback is posted to the UI thread, so this runnable can itself run off it; the list
        // holds just the one episode.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // The event is created for the "deeplink" screen and given priority 5 before
                // playback starts.
                AnalyticsEvent event = AnalyticsEventFactory.createEvent("deeplink");
                event.priority = 5;
                new SaavnActionExecutor(event).playTracks(
                        (List) episodes, activity, false, false, null
                );
            }
        });

    }
}
