/*
 * Event handler for an episode list that ignores events until its owner is ready. It forwards each
 * event to the owner and stops for disabled ones. Depending on the owner's layoutMode flags, it
 * plays all episodes starting from the first or shows a toast for a hidden show. Then it refreshes
 * the activity, resets layoutMode to 1 and re-renders the sections.
 */
package app.ui;

import app.deeplink.ResourceIds;

import com.galsavik.media.androidsdk.SaavnActivity;
import com.galsavik.digitalsignageTv.R;

public class PlaybackEventListener implements EventHandler {
    public final EpisodeListFragment owner;

    public PlaybackEventListener(EpisodeListFragment owner){
        this.owner = owner;
    }

    @Override
    public void handle(ItemHolder event) {
        if (!owner.ready)
            return;
        owner.handleEvent(event);
        // The owner still handles a disabled event, but no playback, UI refresh or mode reset
        // follows.
        if (!event.enabled){
            return;
        }
        ShowModel model = (ShowModel) owner.detailState.headerItem;

        // Playback needs flag 2 in layoutMode and a model with at least one episode. The whole
        // episode list is queued, starting at the first episode.
        if ((BitUtils.hasFlag(owner.layoutMode, 2) && model != null && model.episodes != null && model.episodes.size() > 0)) {
            AnalyticsEvent event1 = new AnalyticsEvent();
            event1.setEntity("", "deeplink", "", "",model);
            event1.priority = 5;
            SaavnActionExecutor executor = new SaavnActionExecutor(event1);
            executor.playTracks(model.episodes, owner.activity, false, false, model.episodes.get(0));
        } else if (model != null && BitUtils.hasFlag(owner.layoutMode, 3)) {
            // A hidden show only triggers the restricted-content toast.
            if (model.hidden) {
                SaavnUtils.showToast("", SaavnUtils.getStringResource(R.string.restrictedMessage), 0, 0);
            } else {
                SaavnActionExecutor executor = new SaavnActionExecutor(null);
            }
        }
        ((SaavnActivity) owner.activity).updateUi();
        // layoutMode goes back to 1 before re-rendering, so the sections are rebuilt in that mode.
        owner.layoutMode = 1;
        owner.renderSections();
    }
}
