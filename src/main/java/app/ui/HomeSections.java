/*
 * Holds the home feed's section list and the side lists parsed from home-page data, in one shared
 * instance. clear() starts a background SectionLoadTask for each pinned section. Each task fetches
 * that section's items and caches the raw JSON to a file by module name, then either fills and
 * shows the section or removes it. reorderSections replaces the list with the sections of a new
 * response and puts ad sections back near their old positions, while addInfeedAd inserts or
 * replaces ad sections. The parse methods fill the channel map and the media lists from response
 * JSON.
 */
package app.ui;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.deeplink.JioSaavnSdk;

public class HomeSections extends FeedSectionList {

    /**
     * Raw JSON arrays keyed by section module name; the whole object is rewritten to
     * home_api_sections.ser after each section load.
     */
    public JSONObject sectionsCache = new JSONObject();
    /**
     * Filled by parseChannels under the keys available_channels, unavailable_channels and
     * unfeatured_channels.
     */
    public HashMap<String, List<Channel>> sectionsByName = new HashMap();
    public List<MediaEntity> sectionItems = new ArrayList();
    public List<MediaEntity> weeklyTopItems = new ArrayList();
    public List<MediaEntity> topShows = new ArrayList();
    public List<MediaEntity> featuredStations = new ArrayList();

    public List<MediaEntity> recommendedItems = new ArrayList();
    public List<MediaEntity> recentItems = new ArrayList();

    public static HomeSections instance;

    public HomeSections(){
        super("content.getHomepageDataV2");
    }

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized HomeSections getInstance(){

        if(instance == null){
            instance = new HomeSections();
        }

        return instance;
    }

    // Starts loading the content of every pinned section in the background.
    @Override
    public void clear() {
        for (int i = 0; i < items.size(); i++) {
            SectionItem sectionItem = (SectionItem) items.get(i);
            // Nothing is removed from items here; null and unpinned sections are skipped, and each
            // task fills or drops its own section later.
            if (sectionItem != null && sectionItem.isPinned) {
                // The thread pool executor lets sections load in parallel instead of queuing on
                // the serial default executor.
                new SectionLoadTask(sectionItem).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        }
    }

    @Override
    public MediaEntity getItem() {
        return null;
    }

    /**
     * A null response gives three empty lists. A parse error partway through leaves the map as it
     * was, because the lists are stored only after the loop.
     */
    public void parseChannels(JSONArray response) {
        try {
            if (response == null) {
                response = new JSONArray();
            }
            List<Channel> availableChannels = new ArrayList();
            List<Channel> unavailableChannels = new ArrayList();
            List<Channel> unfeaturedChannels = new ArrayList();
            for (int i = 0; i < response.length(); i++) {
                JSONObject channel = (JSONObject) response.get(i);
                JSONObject moreInfo = new JSONObject();
                if (channel.optJSONObject("more_info") != null) {
                    moreInfo = channel.optJSONObject("more_info");
                }
                // Only the exact string "1" counts as true, and a missing more_info or key
                // defaults to "1"; any other value, such as "0" or "true", gives false.
                boolean available = moreInfo.optString("available", "1").equals("1");
                boolean isFeatured = moreInfo.optString("is_featured", "1").equals("1");
                Channel newCh = new Channel(channel.optString("id"), channel.optString("title"), channel.optString("image"), "", moreInfo.optString("badge"), available, isFeatured);
                newCh.permalink = channel.optString("perma_url");
                JSONObject detailObj = moreInfo.optJSONObject("tags");
                if (detailObj != null) {
                    newCh.details = detailObj;
                }
                // Unfeatured takes priority, so a channel with is_featured "0" goes to
                // unfeatured_channels even when it is available.
                if (!isFeatured) {
                    unfeaturedChannels.add(newCh);
                } else if (available) {
                    availableChannels.add(newCh);
                } else {
                    unavailableChannels.add(newCh);
                }
            }
            sortChannels(unfeaturedChannels);
            sortChannels(availableChannels);
            sortChannels(unavailableChannels);
            this.sectionsByName.put("available_channels", availableChannels);
            this.sectionsByName.put("unavailable_channels", unavailableChannels);
            this.sectionsByName.put("unfeatured_channels", unfeaturedChannels);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts channels with a non-empty language ahead of those with an empty one; Collections.sort
     * is stable, so order within each group is kept.
     */
    public static void sortChannels(List<Channel> channels) {
        Collections.sort(channels, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                Channel entity1 = (Channel) o1;
                Channel entity2 = (Channel) o2;
                if (entity1.language.isEmpty() && !entity2.language.isEmpty()) {
                    return 1;
                }
                if (entity1.language.isEmpty() || !entity2.language.isEmpty()) {
                    return 0;
                }
                return -1;
            }
        });
    }

    /**
     * Rebuilds items from a new response. Old ad sections are set aside, and sections without
     * items that are not pinned are dropped. The kept sections are numbered 1..n, and the ads go
     * back in using their old position values as indexes. A null response or an empty module list
     * leaves the list untouched.
     */
    public void reorderSections(JSONObject responseObject) {
        if (responseObject == null) {
            return;
        }
        List<SectionItem> responseSections = this.request.parseModules(responseObject, null);
        SectionItem showCaseSection = null;
        ArrayList<SectionItem> adSections = new ArrayList();
        if (responseSections.isEmpty()) {
            return;
        }
        // These numbers are overwritten below once sections without items are dropped.
        for (int i = 0; i < responseSections.size(); i++) {
            ((SectionItem) responseSections.get(i)).position = i + 1;
        }
        pendingItems.clear();
        // All in-feed ad sections are collected in list order; if there are several showcase
        // sections, the last one found is kept.
        for (int i2 = 0; i2 < this.items.size(); i2++) {
            if (this.items.get(i2) != null) {
                if (((SectionItem) this.items.get(i2)).type.equals(SectionItem.SectionType.SHOWCASE_ADSECTION)) {
                    showCaseSection = (SectionItem) this.items.get(i2);
                } else if (((SectionItem) this.items.get(i2)).type.equals(SectionItem.SectionType.INFEED_ADSECTION)) {
                    adSections.add((SectionItem) this.items.get(i2));
                }
            }
        }
        this.items.clear();
        for (int i3 = 0; i3 < responseSections.size(); i3++) {
            SectionItem item = (SectionItem) responseSections.get(i3);
            // Pinned sections stay even with no items, so clear() can load them.
            if (item != null && ((item.items != null && item.items.size() != 0) || item.isPinned)) {
                item.position = item.position;
                this.items.add(item);
            }
        }
        // Example: 5 response sections with the 2nd and 4th empty leave 3 sections, numbered 1, 2
        // and 3.
        for (int i4 = 0; i4 < this.items.size(); i4++) {
            ((SectionItem) this.items.get(i4)).position = i4 + 1;
        }
        // Ad sections are put back at their previous positions.
        if (showCaseSection != null) {
            // An ad's old position is used as a list index, capped at the new size so the ad
            // goes at the end when the list has shrunk.
            this.items.add(Math.min(showCaseSection.position, this.items.size()), showCaseSection);
        }
        if (adSections.size() > 0) {
            // Ads go in one after another and each insert shifts later entries, so an ad's final
            // index can differ from its stored position.
            for (int i5 = 0; i5 < adSections.size(); i5++) {
                SectionItem adSectionItem = (SectionItem) adSections.get(i5);
                if (adSectionItem != null && adSectionItem.type.equals(SectionItem.SectionType.INFEED_ADSECTION)) {
                    this.items.add(Math.min(adSectionItem.position, this.items.size()), adSectionItem);
                }
            }
        }
    }

    /**
     * With trackingKey "row", trackingValue is parsed as the position, and a non-numeric value
     * throws NumberFormatException out of this method. Otherwise the value is matched
     * case-insensitively against section titles, and the first match's position is used. Nothing
     * is added unless ClientUtils.isPlayable accepts the new section.
     */
    public void addInfeedAd(InfeedAd item) {
        int position;
        if (!item.trackingKey.equals("row")) {
            SectionItem matched = null;
            Iterator it = instance.items.listIterator();
            while (it.hasNext()) {
                SectionItem section = (SectionItem) it.next();
                if (section.getTitleText().equalsIgnoreCase(item.trackingValue)) {
                    matched = section;
                    break;
                }
            }
            // If no section title matches trackingValue, the ad is not placed.
            if (matched == null) {
                return;
            }
            position = matched.position;
        } else {
            position = Integer.parseInt(item.trackingValue);
        }
        // Example: with 6 sections, position 6 is accepted and position 7 is dropped.
        if (position >= 0 && position <= this.items.size()) {
            SectionItem infeedAdSection = new SectionItem("infeed_ad_" + position, SectionItem.SectionType.INFEED_ADSECTION, null, position);
            infeedAdSection.callbackHandler = item;
            if (ClientUtils.getInstance().isPlayable(infeedAdSection)) {
                // A section already holding this ad content is reused: it is renamed for the new
                // position, its old handler is hidden, and it is passed to the listener with code
                // 5.
                if (findByContent(item) != null) {
                    LogBuilder.appendAndLog(StringBuilderUtil.create("Infeed ad replaced at pos: - "), item.trackingValue, "HomeViewModel");
                    SectionItem existingAdSection = instance.findByContent(item);
                    existingAdSection.moduleName = "infeed_ad_" + position;
                    existingAdSection.callbackHandler.visible = false;
                    existingAdSection.callbackHandler = item;
                    existingAdSection.position = position;
                    existingAdSection.isSelected = true;
                    this.listener.handle(new ItemHolder(existingAdSection, 5));
                    return;
                }
                LogBuilder.appendAndLog(StringBuilderUtil.create("Infeed ad added at pos: "), item.trackingValue, "HomeViewModel");
                infeedAdSection.isSelected = true;
                instance.addItem(infeedAdSection);
            }
        }
    }

    /**
     * Keeps only Playlist entries whose HTML-stripped title does not contain "Weekly Top 15"; the
     * old list is cleared only when the response is non-null.
     */
    public void parseWeeklyTop(JSONArray response) {
        if (response == null) {
            return;
        }
        List<MediaEntity> itemList = this.request.parseMiniObjects(response);
        this.weeklyTopItems.clear();
        for (int i = 0; i < itemList.size(); i++) {
            if (itemList.get(i) != null && (itemList.get(i) instanceof Playlist) && !StringUtils2.stripHtml(((Playlist) itemList.get(i)).title).contains("Weekly Top 15")) {
                this.weeklyTopItems.add(itemList.get(i));
            }
        }
    }

    /**
     * Keeps only RadioStation entries from radio.featured_stations. A missing radio object causes
     * a caught NullPointerException and leaves featuredStations as it was.
     */
    public void parseFeaturedStations(JSONObject response) {
        try {
            JSONArray mjsArray = response.optJSONObject("radio").optJSONArray("featured_stations");
            if (mjsArray != null) {
                List<MediaEntity> itemListStr = this.request.parseMiniObjects(mjsArray);
                this.featuredStations.clear();
                for (int i = 0; i < itemListStr.size(); i++) {
                    if (itemListStr.get(i) != null && (itemListStr.get(i) instanceof RadioStation)) {
                        this.featuredStations.add(itemListStr.get(i));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same pattern for top_shows.shows and keeps ShowModel entries; errors here are
     * swallowed without being printed.
     */
    public void parseTopShows(JSONObject response) {
        try {
            JSONArray mjslist = response.optJSONObject("top_shows").optJSONArray("shows");
            if (mjslist != null) {
                List<MediaEntity> itemList = this.request.parseMiniObjects(mjslist);
                this.topShows.clear();
                for (int i = 0; i < itemList.size(); i++) {
                    if (itemList.get(i) != null && (itemList.get(i) instanceof ShowModel)) {
                        this.topShows.add(itemList.get(i));
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Loads one section's content off the main thread, using __call set to the section id plus
     * every entry of the section's extraJson as parameters.
     */
    public class SectionLoadTask extends AsyncTask<Void, Void, List<MediaEntity>> {

        public SectionItem section;
        /**
         * Filled in the constructor; an extraJson key named __call replaces the section id,
         * because the copy runs after it is set.
         */
        public HashMap<String, String> params = new HashMap();

        /**
         * Every value in extraJson is copied as its String form, so numbers and booleans are
         * passed as text.
         */
        public final void copyTextParams() {
            if (this.section.extraJson != null) {
                Iterator<String> keys = this.section.extraJson.keys();
                try {
                    while (keys.hasNext()) {
                        String key = keys.next();
                        this.params.put(key, String.valueOf(this.section.extraJson.get(key)));
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }

        }

        public SectionLoadTask(SectionItem section) {
            this.section = section;
            this.params.put("__call", this.section.getSectionId());
            copyTextParams();
        }

        @Override
        public List<MediaEntity> doInBackground(Void... ignored) {
            try {
                Context context = JioSaavnSdk.getNonUiAppContext();
                JSONArray results = null;
                try {
                    // A failed fetch or a body that is not an array leaves results null, and the
                    // steps below still run.
                    results = new JSONArray(ApiClient.fetchApiString(context, this.params));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                List result = MediaFactory.getInstance().parseMiniObjects(results);
                try {
                    // A failure while caching or writing the file is printed and does not affect
                    // the returned items.
                    HomeSections.this.sectionsCache.put(this.section.moduleName, results);
                    SaavnUtils.writeFile(JioSaavnSdk.getNonUiAppContext(), "home_api_sections.ser", HomeSections.this.sectionsCache.toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                return result;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(List<MediaEntity> results) {
            // Runs on the main thread. A null or empty result removes the section and reports code
            // 2 without a section; otherwise the section gets its items, is made visible and is
            // reported with code 5.
            if (results == null || results.isEmpty()) {
                HomeSections.this.items.remove(this.section);
                HomeSections.this.handleAction(null, 2);
                return;
            }
            this.section.items = results;
            this.section.isVisible = true;
            HomeSections.this.handleAction(this.section, 5);
        }
    }
}
