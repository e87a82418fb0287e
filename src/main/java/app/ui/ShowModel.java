/*
 * Holds a show's metadata, seasons and episodes, and presents them through MediaEntity with type
 * "show". The inner ShowSongsTask fetches the episodes in the background in the order from
 * getShowOrder and stores them on the enclosing model. It then plays them, queues them or collects
 * their ids, depending on the action code. Each constructor fills only some fields, the rest keep
 * their declared defaults, and several getters return fields whose names differ from the getter.
 */
package app.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import app.deeplink.LinkTarget;

public class ShowModel implements MediaEntity, Comparator, Comparable {

    public String id = "";
    public String permalink = null;
    public String title = null;
    public String imageUrl = null;
    public String headerTitle = null;
    public String mediaUrl = null;
    public String shareUrl = null;
    public String description = null;
    public String language = null;
    public String year = null;
    public boolean explicit = false;
    public boolean hidden = false;
    public String extraNote = null;
    public String sortKey = null;
    public String region = null;
    public int count = 0;
    public JSONObject artistJson = null;
    public String showToken = null;
    public List<ShowSeason> seasons = new ArrayList<>();
    public List<Media> episodes = new ArrayList<>();
    public String defaultOrder = "";
    public String seasonNumber;
    public String squareImage;
    public boolean pluginEnabled;

    public ShowModel() {

    }

    public String sortOrderKey = "";
    public String subtitleText = "";

    /**
     * Arguments are kept under other names: mediaUrl_ becomes showToken, count_ becomes count,
     * curations becomes seasons and songs becomes episodes. The first count argument is not the
     * one kept.
     */
    public ShowModel(String id, String permalink, String title, String imageUrl,
            String headerTitle,
            String mediaUrl, int count, boolean hidden, JSONObject authors, String bannerUrl,
            String extraNote, String mediaUrl2, String sortKey, boolean isMixPosition,
            String ownerId, String region, String language, String shareUrl, String year,
            String description, JSONObject artistJson, String pageNumber, String mediaUrl_,
            String bannerUrl_, boolean explicit, LinkTarget linkTarget,
            List<ShowSeason> curations, List<Media> songs, int sort, String defaultOrder,
            int count_) {
        this.id = id;
        this.permalink = permalink;
        this.title = title;
        this.imageUrl = imageUrl;
        this.headerTitle = headerTitle;
        this.mediaUrl = mediaUrl;
        this.hidden = hidden;
        this.extraNote = extraNote;
        this.sortKey = sortKey;
        this.region = region;
        this.language = language;
        this.shareUrl = shareUrl;
        this.description = description;
        this.artistJson = artistJson;
        this.showToken = mediaUrl_;
        this.explicit = explicit;
        this.seasons = curations;
        this.episodes = songs;
        this.count = count_;
        this.year = year;
        this.defaultOrder = defaultOrder;
    }


    /**
     * Keeps id, permalink, image and mediaUrl, and stores headerTitle as the title; every other
     * field keeps its default. MyLibraryManager.createModel uses this form with only the id
     * filled.
     */
    public ShowModel(String id, String permalink, String headerTitle, String imageUrl,
            String distributionText, String mediaUrl, String mediaUrl_) {
        this.id = id;
        this.permalink = permalink;
        this.title = headerTitle;
        this.imageUrl = imageUrl;
        this.mediaUrl = mediaUrl;
    }

    /**
     * Same as the seven-argument form plus hidden; the showToken argument is not stored, so
     * showToken stays null.
     */
    public ShowModel(String id, String permalink, String headerTitle, String imageUrl,
            String distributionText, String mediaUrl,
            String showToken,
            boolean hidden) {
        this.id = id;
        this.permalink = permalink;
        this.title = headerTitle;
        this.imageUrl = imageUrl;
        this.mediaUrl = mediaUrl;
        this.hidden = hidden;
    }

    @Override
    public String getType() {
        return "show";
    }

    @Override
    public String getArtUrl() {
        return imageUrl;
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * Returns the order saved for this show id in the show_order_file preferences. With none
     * saved, it falls back to defaultOrder, and to an empty string if that is null.
     */
    public String getShowOrder(Context context) {
        String orderVal = SharedPrefsHelper.getPrefString(context, "show_order_file", id, "");
        if (orderVal.isEmpty()) {
            orderVal = defaultOrder;
        } else {
            return orderVal;
        }
        if (orderVal == null) {
            orderVal = "";
        }
        return orderVal;
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * A non-blank subtitleText wins; otherwise the subtitle is the artist names from artistJson.
     * Both have their HTML stripped.
     */
    @Override
    public String getSubtitle() {
        if (StringUtils2.isNotBlank(subtitleText)) {
            return StringUtils2.stripHtml(subtitleText);
        }
        return StringUtils2.stripHtml(
                SaavnUtils.getArtistNames(artistJson, true));
    }

    @Override
    public String getLink() {
        return permalink;
    }

    /**
     * Returns the held episode list, which is null if the full constructor got null songs;
     * ShowSongsTask replaces it after a fetch.
     */
    @Override
    public List<Media> getTracks() {
        return episodes;
    }

    public List<ShowSeason> getAlbumList() {
        if (seasons == null) {

            seasons = null;
        }
        return seasons;
    }

    @Override
    public HashMap<String, String> getExtras() {
        return new HashMap<>();
    }

    @Override
    public int compare(Object i, Object i1) {
        ShowModel o1 = (ShowModel) i;
        ShowModel o2 = (ShowModel) i1;
        return 0;
    }

    @Override
    public int compareTo(Object o) {
        return compare(this, o);
    }

    /**
     * Inner task that reads id and showToken from the enclosing model and writes the fetched
     * episodes back to it, so it has to be created through a ShowModel instance.
     */
    public class ShowSongsTask extends AsyncTask<Void, Void, List<Media>> {

        public Context context;
        public int actionType;

        public ShowSongsTask(Context context, int actionType) {
            this.context = context;
            this.actionType = actionType;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public List<Media> doInBackground(Void... aurl) {
            List<Media> tracks = null;
            try {
                String orderVal = getShowOrder(context);

                if (BitUtils.hasFlag(actionType, 1)) {
                    tracks =
                            ApiClient.getAllEpisodes(context, id, showToken, 1, 10, orderVal, "");
                } else {
                    tracks =
                            ApiClient.getAllEpisodes(context, id, showToken, 1, 500, orderVal, "");
                }
                ShowModel.this.episodes = tracks;
                ShowModel.this.showToken = showToken;
            } catch (Exception e) {
                tracks = null;
            }
            return tracks;
        }

        /**
         * Acts on the code from BitUtils.toActionCode: 0 plays the episodes, 1 adds them to the
         * queue, and 3 collects their ids into a bundle with the show id. Other codes do nothing.
         */
        @Override
        public void onPostExecute(List<Media> result) {
            super.onPostExecute(result);

            if (result == null) {
                return;
            }
            switch (BitUtils.toActionCode(actionType)) {
                case 0:
                    AnalyticsEvent playEvent = new AnalyticsEvent();
                    playEvent.setEntity("", "Play All", "button", "", ShowModel.this);
                    playEvent.priority = 5;
                    new SaavnActionExecutor(playEvent).playTracks(result, context, true, false,
                            null);
                    break;
                case 1:
                    AnalyticsEvent queueEvent =
                            ComponentFactory.create("Add to Queue", "add_to_queue", "button", "",
                                    null);
                    queueEvent.priority = 5;
                    new SaavnActionExecutor(queueEvent).enqueueTracks(result, context,
                            true);
                    break;
                case 3:
                    Bundle bundle = new Bundle();
                    // Ids are copied in list order, e.g. three episodes give a three-element pids
                    // array.
                    String[] trackIds = new String[result.size()];
                    int i = 0;
                    while (i < result.size()) {
                        trackIds[i] = ((Media) result.get(i)).getId2();
                        i++;
                    }
                    bundle.putStringArray("pids", trackIds);
                    bundle.putString("show", id);
                    break;
            }
        }
    }
    // The show's texts, in the fields the constructor keeps them in.
    public String getDescription() {
        return extraNote;
    }

    /**
     * No constructor sets subtitleText, so this returns an empty string unless the field is
     * assigned directly.
     */
    public String getHeadline() {
        return subtitleText;
    }

    public String getGenre() {
        return headerTitle;
    }

    public String getCopyrightHolder() {
        return region;
    }

    public String getPublisher() {
        return sortKey;
    }
}
