/*
 * Builds and runs radio stations on top of webradio API calls, playing their songs through
 * AppPlayerController and PlayerQueue. startStation wraps a seed song in a RadioStation and runs
 * StationLoader, which creates the station on the server, fills the shared stationQueue, attaches
 * the first song and makes the station the player session. NextSongTask then drains stationQueue
 * from the front and refills it, while LikeSongTask and DislikeSongTask report feedback on the
 * session's current song. All three read PlayerQueue.playerSession, so they need a station to have
 * been loaded first. Network work happens in doInBackground and player changes in onPostExecute.
 */
package app.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import app.deeplink.JioSaavnSdk;
import com.galsavik.digitalsignageTv.R;

/**
 * Various utils related to radio.
 */
public class RadioUtils {

    /**
     * Buffer of fetched songs not yet played, shared by every task here. StationLoader replaces it
     * with a fresh list for each station, while NextSongTask creates it if it is null and always
     * takes from index 0, so songs play in fetch order.
     */
    public static ArrayList<Media> stationQueue;

    /**
     * Calls webradio.getSong and returns the parsed songs. The list is empty, never null, when the
     * call or parsing fails or the response carries an error. A size above 1 is sent as k, and the
     * response is then read as objects keyed 0 to size-1, each holding a song (size 5 reads keys 0
     * to 4); otherwise a single top-level song is read.
     */
    public static ArrayList<Media> fetchStation(Context context, String station_id, String type, boolean newStation, int size) {
        ArrayList<Media> list = new ArrayList<Media>();
        HashMap params = MapUtils2.of("__call", "webradio.getSong", "stationid", station_id);
        params.put("type", type);

        if (size > 1) {
            params.put("k", Integer.toString(size));
        }

        // Player position divided by 1000 with integer division, so 95500 becomes 95.
        params.put("progress", Integer.toString(AppPlayerController.getInstance().lastPosition / 1000));
        params.put("playtime", Integer.toString(0));

        // Add songid for radio
        if (PlayerQueue.getInstance().getCurrentSongId() != null) {
            params.put("songid", PlayerQueue.getInstance().getCurrentSongId());
        }


        // The loader passes false here and NextSongTask passes true.
        if (newStation) {
            params.put("next", "1");
        }
        params.put("t", String.valueOf(System.currentTimeMillis()));
        try {
            String response = ApiClient.fetchApiResponse(context, params, false);
            JSONObject json = new JSONObject(response);
            if (ApiClient.parseErrorMap(json) == null) {
                if (size > 1) {
                    // A missing index makes optJSONObject return null and the chained call throw;
                    // the catch absorbs it, so the list keeps the songs parsed before that index.
                    for (int i = 0; i < size; i++) {
                        list.add(Media.fromJsonString(json.optJSONObject(Integer.toString(i)).optJSONObject("song").toString(), true));
                    }
                } else {
                    list.add(Media.fromJsonString(json.getJSONObject("song").toString(), true));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
    /**
     * Starts radio from passed song seed
     */
    public static void startStation(Context context, Media fromSong, boolean autoPlay, boolean isPlayClicked) {
        // A null seed does nothing. Otherwise the station is loaded asynchronously, and the toast
        // appears only when isPlayClicked is set.
        if (fromSong != null) {
            fromSong.hasRightsCode();
            RadioStation radioStation = new RadioStation(fromSong.getTitle2(), 1);
            final String imageURL = fromSong.getImage();
            radioStation.attachQueue(fromSong);
            radioStation.title = imageURL;
            if(isPlayClicked) {
                String toastMessage = SaavnUtils.getStringResource(R.string.startingStationToast) + fromSong.getTitle2();
                SaavnUtils.showToast("", toastMessage, Toast.LENGTH_SHORT, SaavnUtils.toastDuration);
            }
            // The last, current and pending analytics sources are captured onto the station at
            // creation. StationLoader and NextSongTask later copy them onto the songs they hand to
            // the player, so the station's songs report the source that started it.
            AnalyticsEvent tuneList = SaavnActionHelper.getLastSource();
            AnalyticsEvent analyticsEvent = SaavnActionHelper.getCurrentSource();
            AnalyticsEvent pageEvent = SaavnActionHelper.getPendingSource();
            radioStation.lastSource = tuneList;
            radioStation.currentSource = analyticsEvent;
            radioStation.pendingSource = pageEvent;
            StationLoader stationLoader = new StationLoader(radioStation, autoPlay, context);
            // execute returns at once; the station reaches the player only if the loader's
            // onPostExecute receives true.
            stationLoader.execute(radioStation);
        }
    }

    /**
     * Reports a like of the session's current song. The session is read on the background thread
     * and stored in station, so onPostExecute resets likeInProgress on that same station whether
     * or not the call succeeded. The result is true only when the response parses and
     * parseErrorMap finds no error.
     */
    public static class LikeSongTask extends AsyncTask<Void, String, Boolean> {

        public String stationId;
        public RadioStation station;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Boolean doInBackground(Void... voids) {

            boolean result = false;

            PlayerQueue playerQueue = PlayerQueue.getInstance();
            station = playerQueue.playerSession;
            stationId = station.seed;

            Context context = JioSaavnSdk.getNonUiAppContext();
            String stationId = this.stationId;
            // pid identifies the song held in the station's queue field, which is the song being
            // liked.
            String pid = station.queue.getId2();
            String type = station.getSourceKind();

            HashMap params = MapUtils2.of("__call", "webradio.likeSong", "stationid", stationId);
            params.put("pid", pid);
            params.put("type", type);
            params.put("t", String.valueOf(System.currentTimeMillis()));
            try {
                JSONObject response = new JSONObject(ApiClient.fetchApiString(context, params));
                if (ApiClient.parseErrorMap(response) == null) {
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        public void onPostExecute(Boolean aBoolean) {
            // the like has gone: the station's next song can be liked
            station.likeInProgress = false;
        }
    }


    /**
     * Reports a dislike of the session's current song. On success the response carries a
     * replacement song, which onPostExecute attaches to the session and starts at once; a failed
     * call returns null and leaves playback alone.
     */
    public static class DislikeSongTask extends AsyncTask<Void, String, Media> {

        public String stationId;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Media doInBackground(Void... voids) {

            Media song = null;

            PlayerQueue playerQueue = PlayerQueue.getInstance();
            RadioStation station = playerQueue.playerSession;
            stationId = station.seed;

            Context context = JioSaavnSdk.getNonUiAppContext();
            String stationId = this.stationId;
            String pid = station.queue.getId2();
            String type = station.getSourceKind();

            HashMap params = MapUtils2.of("__call", "webradio.dislikeSong", "stationid", stationId);
            params.put("pid", pid);
            params.put("type", type);
            params.put("t", String.valueOf(System.currentTimeMillis()));
            try {
                JSONObject response = new JSONObject(ApiClient.fetchApiString(context, params));
                if (ApiClient.parseErrorMap(response) == null) {
                    song = Media.fromJsonString(response.getJSONObject("song").toString(), true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return song;
        }

        @Override
        public void onPostExecute(Media result) {
            if(result != null){
                try {
                    PlayerQueue.getInstance().playerSession.attachQueue(result);
                    AppPlayerController.getInstance().startRadio(true,false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Supplies the next radio song from stationQueue, refilling it from the server when it runs
     * low, then attaches that song to the session and starts it.
     */
    public static class NextSongTask extends AsyncTask<Void, String, Media> {

        public String stationId;
        public String type;
        public boolean fromMediaEnd;

        public NextSongTask(boolean fromMediaEnd) {
            this.fromMediaEnd = fromMediaEnd;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Media doInBackground(Void... voids) {
            // The stats event is sent only when fromMediaEnd is false.
            if (!fromMediaEnd) {
                StatsTracker.sendEvent(JioSaavnSdk.getNonUiAppContext(), "android:player:play_next:mediaend:;", "", "");
            }
            PlayerQueue playerQueue = PlayerQueue.getInstance();
            RadioStation station = playerQueue.playerSession;
            stationId = station.seed;
            type = station.getSourceKind();
            if (stationQueue == null) {
                stationQueue = new ArrayList<Media>();
            }
            Media song = null;

            // When fewer than 4 songs are buffered, five more are fetched with next=1: 3 left, 5
            // fetched, 8 buffered, one taken, 7 remain. A failed fetch adds nothing, and with an
            // empty buffer the task returns null, so onPostExecute does nothing.
            if (stationQueue.size() < 4) {
                ArrayList<Media> result = fetchStation(JioSaavnSdk.getNonUiAppContext(), stationId, type, true, 5);
                stationQueue.addAll(result);
            }

            if (!stationQueue.isEmpty()) {
                song = stationQueue.get(0);
                // Analytics sources are copied only onto songs that have an image; other songs are
                // still returned and removed.
                if (song != null && song.getImage() != null) {
                    song.analyticsEvent = station.currentSource;
                    song.tuneList = station.lastSource;
                    song.pageEvent = station.pendingSource;
                }
                stationQueue.remove(0);
            }
            return song;
        }

        @Override
        public void onPostExecute(Media result) {
            if(result != null){
                PlayerQueue.getInstance().playerSession.attachQueue(result);
                AppPlayerController.getInstance().startRadio(true,false);
            }
        }
    }

    /**
     * Creates a station on the server according to request.type, stores the returned id in
     * request.seed and fetches the first songs into stationQueue. It returns true only when at
     * least one song arrived, and onPostExecute then makes the station the player session and
     * starts it.
     */
    public static class StationLoader extends AsyncTask<RadioStation, String, Boolean> {
        // The station types (StationTypes) that the loader creates stations for.
        public static final int RADIO_TYPE_SONG = 1;
        public static final int RADIO_TYPE_LIMITED_STATIONS = 2;
        public static final int RADIO_TYPE_FAVORITE = 3;
        public static final int RADIO_TYPE_ENTITY = 4;
        public static final int RADIO_TYPE_ARTIST = 5;
        public static final int RADIO_TYPE_TAGS = 6;
        public RadioStation request;
        /**
         * When true, onPreExecute shows a loading toast naming request.seedId; only the
         * four-argument constructor can set it.
         */
        public boolean showMessage = false;
        public Context context;

        public StationLoader(RadioStation request, boolean autoPlay, Context context) {
            this.request = request;
            this.context = context;
        }

        public StationLoader(RadioStation request, boolean autoPlay, boolean showMessage, Context context) {
            this.request = request;
            this.showMessage = showMessage;
            this.context = context;
        }

        @Override
        public void onPreExecute() {
            if (showMessage) {
                String message = JioSaavnSdk.getAppContext().getString(R.string.loadingStationToast, request.seedId);
                SaavnUtils.showToast("", message, Toast.LENGTH_SHORT, SaavnUtils.toastDuration);
            }
            super.onPreExecute();
        }


        @Override
        public Boolean doInBackground(RadioStation... params) {
            request = params[0];
            // A new empty buffer replaces the previous station's leftovers before any request is
            // made.
            stationQueue = new ArrayList<Media>();
            Media header = null;
            String stationId = null;
            if (null != request) {
                switch (request.type) {
                    case RADIO_TYPE_ARTIST:
                        // The artist and entity cases create the station through
                        // ApiClient.createStation, and the cast requires request to be a
                        // DisplayTitleItem.
                        stationId = ApiClient.createStation(context, (DisplayTitleItem) request);
                        if (null != stationId && !stationId.isEmpty()) {
                            request.seed = stationId;
                            stationQueue = fetchStation(context, stationId, "scratch", false, 5);
                        } else {
                            return false;
                        }
                        break;
                    case RADIO_TYPE_ENTITY:
                        stationId = ApiClient.createStation(context, (DisplayTitleItem) request);
                        if (null != stationId && !stationId.isEmpty()) {
                            request.seed = stationId;
                            stationQueue = fetchStation(context, stationId, "scratch", false, 5);
                        } else {
                            return false;
                        }
                        break;
                    // A song station sends the seed's id as pid and its title as query, and adds
                    // mode only when it is non-empty. A failed call or a response without
                    // stationid leaves stationId null, which returns false.
                    case RADIO_TYPE_SONG: {
                        Media seedSong = request.queue;
                        String mode = request.mode;
                        HashMap stationParams = MapUtils.singletonMap("__call", "webradio.createStation");
                        stationParams.put("pid", seedSong.getId2());
                        stationParams.put("query", seedSong.getTitle2());
                        stationParams.put("t", String.valueOf(System.currentTimeMillis()));
                        if (mode != null && !mode.isEmpty()) {
                            stationParams.put("mode", mode);
                        }
                        try {
                            stationId = new JSONObject(ApiClient.fetchApiResponse(context, stationParams, false)).getString("stationid");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (null != stationId && !stationId.isEmpty()) {
                            request.seed = stationId;
                            stationQueue = fetchStation(context, stationId, "scratch", false, 5);
                        } else {
                            return false;
                        }
                        break;
                    }
                    // For a favorite station, query comes from request.id, and pid is sent only
                    // when the station has a seed song with a non-empty id.
                    case RADIO_TYPE_FAVORITE: {
                        Media seedSong = request.queue;
                        String pid = seedSong != null ? seedSong.getId2() : null;
                        String query = request.id;
                        String mode = request.mode;
                        HashMap stationParams = MapUtils2.of("__call", "webradio.createStation", "query", query);
                        stationParams.put("t", String.valueOf(System.currentTimeMillis()));
                        if (pid != null && !pid.isEmpty()) {
                            stationParams.put("pid", pid);
                        }
                        if (mode != null && !mode.isEmpty()) {
                            stationParams.put("mode", mode);
                        }
                        try {
                            stationId = new JSONObject(ApiClient.fetchApiResponse(context, stationParams, false)).getString("stationid");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (null != stationId && !stationId.isEmpty()) {
                            request.seed = stationId;
                        } else {
                            return false;
                        }
                        break;
                    }
                    // Tag stations send request.extras as JSON text, or an empty string when
                    // extras is null. pid becomes empty when there is no seed song or its id is
                    // null.
                    case RADIO_TYPE_TAGS: {
                        String pid = request.queue != null ? request.queue.getId2() : "";
                        JSONObject tags = request.extras;
                        String tagsStr = tags == null ? "" : tags.toString();
                        String mode = request.mode;
                        String stationId1 = null;
                        HashMap tagParams = MapUtils.singletonMap("__call", "webradio.createTagStation");
                        if (pid == null) {
                            pid = "";
                        }
                        if (mode != null && !mode.isEmpty()) {
                            tagParams.put("mode", mode);
                        }
                        tagParams.put("pid", pid);
                        tagParams.put("tags", tagsStr);
                        tagParams.put("t", String.valueOf(System.currentTimeMillis()));
                        try {
                            stationId1 = new JSONObject(ApiClient.fetchApiResponse(context, tagParams, false)).getString("stationid");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (null != stationId1 && !stationId1.isEmpty()) {
                            request.seed = stationId1;
                            stationQueue = fetchStation(context, stationId1, "scratch", false, 5);
                        } else {
                            return false;
                        }
                        break;
                    }
                    // A limited station already has its id in request.seed, so no create call is
                    // made, and a missing or empty seed fails at once.
                    case RADIO_TYPE_LIMITED_STATIONS:
                        if (null != request.seed && !request.seed.isEmpty()) {
                            stationQueue = fetchStation(context, request.seed, "scratch", false, 5);
                        } else {
                            return false;
                        }
                        break;
                }
                // The first fetched song becomes the header: it receives the station's source,
                // referral and analytics data, is attached as the station's queue song and leaves
                // the buffer, so NextSongTask starts from the second song. An unknown type or an
                // empty fetch falls through to false.
                if (stationQueue != null && stationQueue.size() > 0) {
                    header = stationQueue.get(0);
                    header.setTopSrc(request.defaultTitle, request.sourceType, request.stationKind);
                    header.setReferral(request.getStationKind(), request.seedId, request.seed);
                    header.analyticsEvent = request.currentSource;
                    header.tuneList = request.lastSource;
                    header.pageEvent = request.pendingSource;
                    request.attachQueue(header);
                    stationQueue.remove(0);
                    return true;
                }
            }
            return false;

        }

        @Override
        public void onPostExecute(Boolean result) {
            // On false the loader only logs, and the player is left untouched.
            if(result) {
                DebugLog2.info("queue","Starting radio station from Radio utils");
                AppPlayerController playerController = AppPlayerController.getInstance();
                RadioStation station = request;
                if (station != null) {
                    DebugLog2.info("queue", "Starting radio station from saavn media player");
                    station.initStation();
                    DebugLog2.info("queue", "Starting radio station from saavn media player");
                    // playState is read before this method sets it to 1, so startRadio's first
                    // argument tells whether the player was already in state 1 when this station
                    // arrived.
                    boolean wasPlayingRadio;
                    if (playerController.playState == 1) {
                        Media currentSeed = PlayerQueue.getInstance().playerSession.queue;
                        wasPlayingRadio = true;
                    } else {
                        wasPlayingRadio = false;
                    }
                    playerController.playState = 1;
                    // Installing the station as playerSession is what the next, like and dislike
                    // tasks read later.
                    PlayerQueue.getInstance().playerSession = station;
                    station.active = false;
                    playerController.startRadio(wasPlayingRadio, true);
                }
            }else {
                DebugLog2.info("queue","Starting radio station from Radio utils");
            }
        }
    }

}
