/*
 * The station's int type is read both through BitUtils flag checks and through
 * BitUtils.getBaseType to derive a display title, a source kind and a station kind. The usual flow
 * is construction, then initStation to cache those strings, then attachQueue to stamp referral,
 * source view, top source and analytics events onto the played Media.
 */
package app.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import com.galsavik.digitalsignageTv.R;

/** Defines a radio station. */
public class RadioStation implements MediaEntity, Cloneable {

   public Media queue = null;
    public String title = null;
    public String seed = null;
    public String seedId = null;
    public int type = 0;
    public String imageUrl = null;
    public String id = "";
    public boolean active = false;
    public String subtitle = "";
    /**
     * Holds the JSON passed to the module constructor. getExtras does not read it and returns a
     * new empty map on each call.
     */
    public org.json.JSONObject extras = new org.json.JSONObject();
    public String source = "";
    public String language = "";
    public String defaultTitle = "";
    public String sourceType = "";
    public String stationKind = "";
    /**
     * Fallback analytics events that attachQueue copies onto the queue only where the queue's own
     * slot is still null.
     */
    public AnalyticsEvent currentSource = null;
    public AnalyticsEvent lastSource = null;
    public AnalyticsEvent pendingSource = null;
    public String mode;
    public boolean likeInProgress;

    public RadioStation() {
        source = "test-jordan";
    }
    public RadioStation(String seedId, int type) {
        this.seedId = seedId;
        this.type = type;
        source = "test-jordan";
    }
    public RadioStation(String seedId, String title, String seed, int type) {
        this.seedId = seedId;
        this.title = title;
        this.seed = seed;
        this.type = type;
        source = "test-jordan";
    }

    public RadioStation(String rowType, String moduleId, String moduleTitle, org.json.JSONObject data, int type) {
        this.seedId = moduleId;
        this.title = moduleTitle;
        this.extras = data;
        this.type = type;
        source = "test-jordan";
    }

    @Override
    public HashMap<String, String> getExtras() {
        return new HashMap<String, String>();
    }


    @Override
    public String getType() {
        return StationTypes.stationTypeName(type);
    }

    @Override
    public String getId() {
        return seed;
    }

    /**
     * A non-blank imageUrl, with HTML stripped, is returned as the subtitle; otherwise the default
     * title is used.
     */
    @Override
    public String getSubtitle() {
        if(StringUtils2.isNotBlank(imageUrl)){
            return StringUtils2.stripHtml(imageUrl);
        }
        return getDefaultTitle();
    }

    @Override
    public String getLink() {
        return seedId;
    }

    /**
     * Type 0 uses the generic radio title. Otherwise flags are tested in the order 4, 1, 2, 3, 5,
     * 6, and the first match picks the title, so a type with flags 4 and 1 is titled featured.
     * With no match, the generic title is kept.
     */
    public String getDefaultTitle() {
        int title = R.string.radioTitle;
        String defaultTitle = SaavnUtils.getStringResource(title);

        if (type == 0) {
            return defaultTitle;
        }

        DebugLog2.info("Casey", "RadioStation: " + StationTypes.stationTypeNameOrDefault(type));

        if (BitUtils.hasFlag(type, 4)) {
            title = R.string.featuredRadioTitle;
        } else if (BitUtils.hasFlag(type, 1)) {
            title = R.string.songRadioTitle;
        } else if (BitUtils.hasFlag(type, 2)) {
            title = R.string.searchRadioTitle;
        } else if (BitUtils.hasFlag(type, 3)) {
            title = R.string.userRadioTitle;
        } else if (BitUtils.hasFlag(type, 5)) {
            title = R.string.artistRadioTitle;
        } else if (BitUtils.hasFlag(type, 6)) {
            title = R.string.channelRadioTitle;
        }

        return SaavnUtils.getStringResource(title);
    }

    /**
     * Always a one-element list holding queue, which is null until attachQueue runs.
     */
    @Override
    public List<Media> getTracks() {
        ArrayList<Media> tracks = new ArrayList<Media>();

        tracks.add(queue);

        return tracks;
    }


    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getArtUrl() {
        return subtitle;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Base type 2 gives "user"; every other base type gives "scratch".
     */
    public String getSourceKind() {
        int baseType = BitUtils.getBaseType(type);
        String name = "scratch";
        if (baseType == 2)
            name = "user";
        return name;
    }

    /**
     * Unlisted base types fall through to the plain "station".
     */
    public String getStationKind() {
        int baseType = BitUtils.getBaseType(type);
        switch (baseType) {
            case 3:
                return "station-featured";
            case 0:
                return "station-song";
            case 2:
                return "station-user";
            case 4:
                return "station-artist";
            case 5:
                return "station-channel";
            case 1:
                return "station-search";
            case 12: {
                return "autoplay_radio";
            }
            case 11:{
                return "user_profile_radio";
            }
            default:
                return "station";
        }
    }

    /**
     * Once the station plays, the songs it hands on are tagged with its title, source kind and
     * station kind (attachQueue's setTopSrc).
     */
    public void initStation() {
        // attachQueue calls setTopSrc only when defaultTitle is non-empty, so this must run before
        // attachQueue for the top source to be recorded.
        defaultTitle = getDefaultTitle();
        sourceType = getSourceKind();
        stationKind = getStationKind();
    }

    public MediaEntity resolveSource() {
        // Type 10 stations are expected to be ContentBinderAdapter instances, whose source2 is
        // returned; for any other object of that type the cast fails.
        if (type == 10)
            return ((ContentBinderAdapter) this).source2;
        try {
            // Object.clone gives a shallow copy, so the copy shares queue, extras and the
            // analytics events.
            return (RadioStation) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return this;
        }
    }

    /**
     * Stores the queue, then tags it only when seedId is longer than one character; null or
     * shorter seedIds leave the queue untagged.
     */
    public void attachQueue(Media queue) {
        this.queue = queue;

        if (seedId != null && seedId.length() > 1) {
            String id = seed;

            // For type 10 built from a Playlist with a non-empty channel id, the referral id is
            // extended with ";chid:" and that channel id through Strings.concat.
            if (type == 10 && this.resolveSource() instanceof Playlist) {
                String channelId = ((Playlist) this.resolveSource()).channelId;
                if (channelId != null && !channelId.isEmpty()) {
                    id = Strings.concat(id, ";chid:",channelId);
                }
            }

            this.queue.setReferral(getStationKind(), seedId, id);
            this.queue.setSourceView(source);
            // top source log
            if(defaultTitle != null && !defaultTitle.isEmpty()){
                this.queue.setTopSrc(defaultTitle, sourceType, stationKind);
            }
            if (this.queue.tuneList == null && this.lastSource != null) {
                this.queue.tuneList = this.lastSource;
            }
            if (this.queue.analyticsEvent == null && this.currentSource != null) {
                this.queue.analyticsEvent = this.currentSource;
            }
            if (this.queue.pageEvent == null && this.pendingSource != null) {
                this.queue.pageEvent = this.pendingSource;
            }
        }
    }
}
