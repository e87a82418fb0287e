/*
 * Reacts to a result event on a playlist screen. After passing the result to the fragment, an
 * enabled result with page flag 2 and a playlist that has songs launches a deeplink event for it.
 * Otherwise, with flag 3, a toast is shown if the playlist is already followed. It then refreshes
 * the action bar, sets pageNumber to 1 and updates the footer.
 */
package app.ui;

import com.galsavik.media.androidsdk.SaavnActivity;
import com.galsavik.digitalsignageTv.R;

public class ShowResultHandler implements EventHandler {
    public ShowResultHandler(PlaylistScreenFragment context) {
        this.owner = context;
    }

    @Override
    public void handle(ItemHolder result) {
        owner.handleEvent(result);
        if(result.enabled) {
            PlaylistScreenFragment cf = owner;
            Playlist playlist;
            // The cast throws if headerItem is not a Playlist, and ensureSongs must return a
            // non-empty list for this branch.
            if(BitUtils.hasFlag(cf.pageNumber, 2) && (playlist = (Playlist) cf.playlistState.headerItem) != null && playlist.ensureSongs().size() > 0) {
                int sdkVersion = SaavnUtils.sdkVersion;
                AnalyticsEvent event = new AnalyticsEvent();
                event.setEntity("", "deeplink", "", "", cf.playlistState.headerItem);
                event.priority = 2;
                Launcher.show(event);
            } else if(((Playlist)cf.playlistState.headerItem) != null && BitUtils.hasFlag(cf.pageNumber, 3)) {
                if (((Playlist)cf.playlistState.headerItem).followed) {
                    SaavnUtils.showToast("", SaavnUtils.getStringResource(R.string.playlistFollowedMessage), 0, 0);
                } else {
                    new SaavnActionExecutor((AnalyticsEvent) null);
                    Playlist current = (Playlist) cf.playlistState.headerItem;
                }
            }
            ((SaavnActivity) cf.activity).refreshActionBar();
            cf.pageNumber = 1;
            owner.updateFooter();
        }
    }

    public final PlaylistScreenFragment owner;

}
