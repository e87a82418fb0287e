/*
 * Handles a tap on a search or caller-tune result and chooses the action from the host view
 * holder's label, which is compared with fragment class names as Class.toString() renders them.
 * Every path first builds an AnalyticsEvent from the item and its section. Search and menu-details
 * hosts either open an artist's caller-tune page or launch the item and save it as a recent
 * search. Caller-tune hosts start the tune flow, and any other host simply launches the item.
 */
package app.ui;

import android.view.View;

import com.galsavik.media.androidsdk.SaavnActivity;

import java.util.List;

import org.json.JSONObject;

public class SearchResultClickListener implements View.OnClickListener {
    public final ArtistViewHolder host;
    public final MediaEntity item;
    public final int position;
    public final SectionItem callbacks;
    public final List items;

    /**
     * The position feeds only the analytics entity, and the list is passed on only when a Media
     * item is launched from the default branch.
     */
    public SearchResultClickListener(ArtistViewHolder widget, MediaEntity mediaEntity, int i, SectionItem sectionItem, List list) {
        host = widget;
        item = mediaEntity;
        position = i;
        callbacks = sectionItem;
        items = list;
    }

    @Override
    public void onClick(View view) {
        AnalyticsEvent event = new AnalyticsEvent();
        String linkString = this.item.getLink();
        String idString = this.item.getId();
        String typeString = this.item.getType();

        String posString = TextBuilder.appendSumAndText(position, 1, new StringBuilder(), "");
        event.setEntity(linkString, idString, typeString, posString, this.item);
        event.setModuleFromItem(this.callbacks);
        DebugLog2.debug("search123", "parentFragmentClass: " + host.label);
        // A blank label skips both named branches and ends in the default launch.
        if (StringUtils2.isNotBlank(host.label) && (host.label.equals(SearchFragment.class.toString()) || this.host.label.equals(MenuDetailsFragment.class.toString()))) {
            if (this.item instanceof ArtistItem) {
                String type = ((ArtistItem) this.item).type;
                // Only ArtistItems typed "artist" open the caller-tune page; other ArtistItem
                // types do nothing here.
                if (type.equals("artist"))
                {
                    MenuDetailsFragment newInstance = MenuDetailsFragment.newInstance();
                    String title = this.item.getLink();
                    String sectionName = this.item.getId();
                    newInstance.pageKey = "jiotunepage.getArtistCallerTune";
                    newInstance.filterQuery = "jiotunepage.getArtistCallerTuneFacet";
                    newInstance.title = title;
                    newInstance.subtitle = "Say \u201cHello\u201d, to your loved ones with some of your favourite artist's voice!";
                    newInstance.hintText = "Search Artists";
                    newInstance.sectionName = sectionName;
                    newInstance.section = (ArtistItem) this.item;

                    event.priority = 6;
                    event.fragment = newInstance;
                    Launcher.show(event);
                }
            } else {
                SaavnUtils.hideKeyboard(SaavnActivity.currentActivity);
                // The recent-search entry is saved inside its own try, so a JSON or storage
                // failure is printed and the item still launches.
                try {
                    JSONObject json = new JSONObject();
                    json.put("entity_id", this.item.getId());
                    json.put("entity_img", this.item.getTitle());
                    json.put("entity_name", this.item.getLink());
                    json.put("entity_type", this.item.getType());
                    if (this.item instanceof DisplayTitleItem) {
                        json.put("entity_language", ((DisplayTitleItem) this.item).name);
                    }
                    new RecentSearches(SaavnActivity.currentActivity).addRecent(json, SaavnActivity.currentActivity);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

                // RadioStation items launch with priority 2 and all other items with priority 1,
                // the same rule the default branch uses for non-Media items.
                event.priority = (this.item instanceof RadioStation) ? 2 : 1;
                Launcher.show(event);
            }
        } else if (StringUtils2.isNotBlank(this.host.label) && (this.host.label.equals(CallerTuneFragment.class.toString()) || this.host.label.equals(JioTuneSearchFragment.class.toString()))) {
            event.setScreen("home_screen_jiotune");
            // Only Media items act here. One with a single tune gets the confirmation dialog and
            // returns; one with several tunes goes to requestJioTune with the current fragment.
            if (this.item instanceof Media) {
                if (!((Media) this.item).hasMultipleTunes()) {
                    JioTuneDialogFragment confirmtune = JioTuneDialogFragment.getInstance(this.item);
                    JioTuneDialogFragment.showDialog(confirmtune);
                    SaavnActionHelper.setSource(event);

                    return;
                }

                SaavnUtils.requestJioTune(event, this.item, false, SaavnUtils.getCurrentFragment(SaavnActivity.currentActivity));
            }
        } else

        {
            // Media items launch with priority 2 and carry the whole result list on the event's
            // entity.
            if (this.item instanceof Media) {
                event.priority = 2;
                event.entity.setItems(this.items);
            } else

            {
                event.priority = (this.item instanceof RadioStation) ? 2 : 1;
            }

            Launcher.show(event);
        }
    }
}
