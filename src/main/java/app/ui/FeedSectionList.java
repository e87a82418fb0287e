/*
 * Keeps the list of feed sections for a screen and reports each change to one EventHandler as an
 * ItemHolder with an action code: 2 for empty, 3 for added, 4 for removed and 5 for updated.
 * Sections come in through setItems, addItem or insertItem. They are skipped when ClientUtils
 * finds them not playable or when one with the same module name is already present. Each section
 * carries a position. insertItem and removeItem shift the other sections' positions and keep the
 * infeed ad names in step with them. SectionLoadTask reloads pinned sections in the background and
 * updates or drops the section on the UI thread.
 */
package app.ui;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import app.deeplink.JioSaavnSdk;

public abstract class FeedSectionList implements ItemProvider {
    // Until a screen shows the list (the home feed is not shown on signage hosts), its events go nowhere.
    public EventHandler listener = itemHolder -> { };
    public MediaFactory request = null;
    public List<SectionItem> items = new ArrayList<>();
    public List<SectionItem> pendingItems = new ArrayList<>();
    public MediaEntity headerItem = null;
    public boolean isLoading = false;
    public boolean headerAdded;

    /**
     * Returns the infeed ad section at the given position, or null. Only INFEED_ADSECTION entries
     * can match.
     */
    public  SectionItem findInfeedAdSection(int position) {
        for (int i = 0; i < items.size(); i++) {
            SectionItem section = items.get(i);
            if (section.position == position && section.type.equals(SectionItem.SectionType.INFEED_ADSECTION)) {
                return section;
            }
        }
        return null;
    }

    /**
     * Fetches one section's entities off the UI thread and applies them back on it; the task keeps
     * the section it was built for.
     */
    public class SectionLoadTask extends AsyncTask {
        public SectionItem item;
        public HashMap<String, String> params = new HashMap<>();

        /**
         * Copies each key of the section's extra JSON into the request parameters as a string. A
         * null JSON adds nothing, and an error stops the copy but keeps the keys already added.
         */
        public final void fillParams() {
            if (item.extraJson == null)
                return;
            Iterator<String> it = item.extraJson.keys();
            String key;
            String value;
            try {
                while (it.hasNext()) {
                    key = it.next();
                    value = item.extraJson.optString(key);
                    params.put(key, value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public SectionLoadTask(SectionItem item) {
            this.item = item;
            // The section id becomes the API method name. An extra JSON key named __call would
            // overwrite it, because the copy runs afterwards.
            params.put("__call", item.getSectionId());
            fillParams();
        }

        @Override
        public Object doInBackground(Object[] params1) {
            List<MediaEntity> items = null;
            try {
                // Any failure is printed and yields null, which onPostExecute treats like an empty
                // result.
                items = ApiClient.getSearchResults(JioSaavnSdk.getNonUiAppContext(), params);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return items;
        }

        @Override
        public void onPostExecute(final Object result) {
            final List<MediaEntity> items = (List<MediaEntity>) result;
            // A non-empty result fills the section, makes it visible and emits an update (5). An
            // empty or failed result drops the section from the list and emits the empty event (2)
            // rather than a removal.
            if (items != null && !items.isEmpty()) {
                this.item.items = items;
                this.item.isVisible = true;
                handleAction(this.item, 5);
            } else {
                FeedSectionList.this.items.remove(item);
                handleAction(null, 2);
            }
        }
    }

    public SectionItem findById(String id) {
        ListIterator<SectionItem> iter = items.listIterator();
        while (iter.hasNext()) {
            SectionItem item = iter.next();
            if (item.moduleName.equals(id)) {
                return item;
            }
        }
        return null;
    }

    public SectionItem findByContent(InfeedAd content) {
        for (int i = 0; i < items.size(); i++) {
            SectionItem section = items.get(i);
            // Matches on renderer equality, so an ad section is found only when its renderer
            // equals the given ad.
            if (section.renderer != null && section.renderer.equals(content)
                    && section.type == SectionItem.SectionType.INFEED_ADSECTION) {
                return section;
            }
        }
        return null;
    }

    /**
     * Unlike action 3 in handleAction, this adds the section without setting its renderer.
     */
    public void addItem(SectionItem item) {
        if(ClientUtils.getInstance().isPlayable(item))
        {
            if(!containsId(item.moduleName)){
                items.add(item);
                ItemHolder holder = new ItemHolder(item,3,item.position);
                listener.handle(holder);
            }
        }
    }

    public void handleAction(SectionItem item, int action) {
        // Codes other than 2 to 5 do nothing. Case 3 ignores null, non-playable and duplicate
        // sections, and makes this list the renderer for sections that have an action or are
        // locked.
        switch (action) {
            case 2:
                sendEmptyEvent();
                break;
            case 3:
                if ((item != null) && ClientUtils.getInstance().isPlayable(item)) {
                    if (!containsId(item.moduleName)) {
                        items.add(item);
                        if (item.hasAction() || item.isLocked) {
                            item.renderer = this;
                        }
                        ItemHolder holder = new ItemHolder(item, 3, item.position);
                        listener.handle(holder);
                    }
                }
                break;
            case 4:
                removeItem(item);

                break;
            case 5:
                ItemHolder holder = new ItemHolder(item, 5);
                listener.handle(holder);

                break;
        }
    }

    public void updateHeader(boolean isLoading) {
        // Wraps the header entity in a one-item list and pushes it into the section keyed by the
        // client view_header key, emitting an enabled update. Without that section nothing is
        // sent.
        ArrayList<MediaEntity> items = new ArrayList<>();
        items.add(headerItem);

        SectionItem secItem = findById(ClientUtils.clientKey("view_header"));
        if (secItem != null) {
            secItem.items = items;
            secItem.isLoading = isLoading;
            ItemHolder holder = new ItemHolder(secItem, 5);
            holder.enabled = true;
            listener.handle(holder);
        }
    }

    public void insertItem(SectionItem item) {
        // Non-playable sections and module names already present are ignored.
        if (ClientUtils.getInstance().isPlayable(item) && !containsId(item.moduleName)) {
            if (item.hasAction() || item.isLocked) {
                item.renderer = this;
            }
            //Post Insertion Position Adjustment.
            for (int i = 0; i < items.size(); i++) {
                if(items.get(i)!=null) {
                    if (items.get(i).position >= item.position) {
                        items.get(i).position += 1;
                        // Sections at or after the new position move down one, and ad sections are
                        // renamed to match. Inserting at 3 moves an ad at 3 to 4 and renames it
                        // infeed_ad_4.
                        if (items.get(i).type.equals(SectionItem.SectionType.INFEED_ADSECTION)) {
                            items.get(i).moduleName = StringBuilderUtil.create("infeed_ad_").append(items.get(i).position).toString();
                        }
                    }
                }
            }
            items.add(item);
            ItemHolder holder = new ItemHolder(item, 3, item.position);
            listener.handle(holder);
        }
    }

    public boolean containsId(String id) {
        // A null id, or a null entry, never matches, so a null id always returns false.
        ListIterator<SectionItem> iter = items.listIterator();
        while (iter.hasNext()) {
            SectionItem item = iter.next();
            if (id != null && item != null) {
                if (id.equals(item.moduleName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void removeItem(SectionItem item) {
        //section body removed from position.
        items.remove(item);
        int pos = item.position;

        //Check for missing ad section related to this item if any!. Remove ad too.
        if (findInfeedAdSection(pos) != null) {
            SectionItem adSection = findInfeedAdSection(pos);
            if (adSection != null) {
                items.remove(adSection);
                DebugLog2.info("HomeViewModel", "Infeed ad removed at pos: - " + adSection.position);
                ItemHolder adHolder = new ItemHolder(adSection, 4);
                listener.handle(adHolder);
            }
        }
        //Post Removal Position Adjustment.
        if(!(item.type.equals(SectionItem.SectionType.SHOWCASE_ADSECTION) || item.type.equals(SectionItem.SectionType.INFEED_ADSECTION))) {
            // Only non-ad removals close the gap. Sections after it move up one, so removing
            // position 2 moves a section at 3 to 2, and an ad there becomes infeed_ad_2.
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).position > item.position) {
                    items.get(i).position -= 1;
                    if (items.get(i).type.equals(SectionItem.SectionType.INFEED_ADSECTION)) {
                        items.get(i).moduleName = StringBuilderUtil.create("infeed_ad_").append(items.get(i).position).toString();
                    }
                }
            }
        }

        ItemHolder holder = new ItemHolder(item, 4);
        listener.handle(holder);
    }

    @Override
    public void clear() {
        // load the content of pinned sections
        if (items != null && !items.isEmpty()) {
            ListIterator<SectionItem> iter = items.listIterator();
            while (iter.hasNext()) {
                SectionItem item = iter.next();
                // Starts a background reload of each pinned section; the list itself is not
                // emptied here.
                if (item.isPinned) {
                    new SectionLoadTask(item).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                }
            }
        }
    }

    @Override
    public MediaEntity getItem() {
        return headerItem;
    }

    public FeedSectionList(String factoryName) {
        // A non-blank factory name gets its own MediaFactory; otherwise the shared instance is
        // used.
        if (StringUtils2.isNotBlank(factoryName)) {
            request = new MediaFactory(factoryName);
        } else {
            request = MediaFactory.getInstance();
        }
    }

    public void sendEmptyEvent() {
        // The empty event carries no section and position -1.
        ItemHolder event = new ItemHolder(null, 2, -1);
        if (listener != null)
            listener.handle(event);
    }

    public void setItems(List<SectionItem> items) {

        // Each section goes through action 3, so filtering and renderer setup match handleAction.
        // The header is refreshed afterwards if one is set, even for an empty list.
        if (!items.isEmpty()) {
            int size = this.items.size();
            for (int i = 0; i < items.size(); i++) {
                SectionItem item = items.get(i);
                handleAction(item, 3);
            }

        }
        if (headerItem != null) {
            updateHeader(false);
        }
    }

    public SectionItem createFooter() {
        ArrayList<MediaEntity> items = new ArrayList<>();
        items.add(headerItem);
        // The footer is a custom-view section holding the header entity, placed one past the
        // current section count.
        SectionItem footerSection = new SectionItem(ClientUtils.clientKey("text_footer"), SectionItem.SectionType.CUSTOM_VIEW, items, this.items.size() + 1);
        return footerSection;
    }
}
