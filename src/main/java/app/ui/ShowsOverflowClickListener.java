/*
 * Opens the overflow menu for a row in the shows list and uses the row item's id as a kind marker.
 * Songs and episodes get a song menu, shows get a menu built from a ShowModel, and any other id,
 * or a null id, does nothing.
 */
package app.ui;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.galsavik.media.androidsdk.SaavnActivity;

public class ShowsOverflowClickListener implements View.OnClickListener {
    public final SongInfo item;
    public final ShowsAdapter.MenuItemViewHolder holder;
    public final ShowsAdapter adapter;
    public final int position ;

    public ShowsOverflowClickListener(ShowsAdapter menuItemAdapter, SongInfo songInfo, ShowsAdapter.MenuItemViewHolder menuItemViewHolder, int i) {
        adapter = menuItemAdapter;
        item = songInfo;
        holder = menuItemViewHolder;
        position = i;
    }

    @Override
    public void onClick(View view) {
        // Taken before the menu is launched, so the EpisodeListFragment check below sees the
        // fragment that was showing at click time.
        Fragment currentFragment = SaavnUtils.getCurrentFragment(SaavnActivity.currentActivity);
        if (this.item.id != null) {
            if (this.item.id.equals("type_song") || this.item.id.equals("type_episode")) {
                Activity activity = SaavnActivity.currentActivity;
                // The menu uses the holder's current adapter position, while the stored position
                // goes only into the analytics text.
                SongMenuFragment newInstance = SongMenuFragment.newInstance(activity, null, holder.getAdapterPosition(), "type_isaavnmodel");
                AnalyticsEvent analyticsEvent = new AnalyticsEvent();
                String positionText = "" + position;
                analyticsEvent.setEntity("", "cell_overflow", "button", positionText, null);
                analyticsEvent.priority = 6;
                analyticsEvent.fragment = newInstance;
                Launcher.show(analyticsEvent);

                // For an episode inside an EpisodeListFragment, the list's content is requested
                // after the menu is launched.
                if (this.item.id.equals("type_episode") && currentFragment instanceof EpisodeListFragment) {
                    ((EpisodeListFragment) currentFragment).getContent();
                    // this path ends here
                    return;
                }
            } else if (item.id.equals("type_show")) {
                // HTML is stripped from the subtitle and description before they go into the
                // ShowModel, which both the menu and the analytics event receive.
                ShowModel showModel = new ShowModel(this.item.url, StringUtils2.stripHtml(this.item.subtitle), this.item.imageUrl, this.item.subtitle, "", "", "");
                showModel.description = StringUtils2.stripHtml(this.item.description);
                showModel.imageUrl = this.item.imageUrl;
                SongMenuFragment menuFragment = SongMenuFragment.newInstance(SaavnActivity.currentActivity, showModel, position, "type_isaavnmodel");
                AnalyticsEvent analyticsEvent = new AnalyticsEvent();
                String str = "";
                analyticsEvent.setEntity(str, "cell_overflow", "button", str + position, showModel);
                analyticsEvent.priority = 6;
                analyticsEvent.fragment = menuFragment;
                Launcher.show(analyticsEvent);
            }
        }
    }
}
