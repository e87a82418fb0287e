/*
 * Reacts to a follow result on a channel screen. After passing the result to the fragment, an
 * enabled result with page flag 2 plays the channel's songs from the first track; otherwise, with
 * flag 3, it shows a toast if the channel is already playing. In every enabled case the action bar
 * is refreshed, page is set to 1 and the section list is cleared.
 */
package app.ui;

import com.galsavik.media.androidsdk.SaavnActivity;

import java.util.List;

public class FollowResultHandler implements EventHandler {
    public FollowResultHandler(ChannelFragment context) {
        this.owner = context;
    }

    @Override
    public void handle(ItemHolder result) {
        owner.handleEvent(result);
        if(result.enabled) {
            ChannelFragment cf = owner;
            Channel ch = (Channel) cf.dataSource.headerItem;
            List<Media> songs;
            // The song list must be non-empty so that tracks.get(0) below is valid.
            if(BitUtils.hasFlag(cf.page, 2) && ch != null && (songs = ch.songs) != null && songs.size() > 0) {
                int sdkVersion = SaavnUtils.sdkVersion;
                AnalyticsEvent event = new AnalyticsEvent();
                event.setEntity("", "deeplink", "", "", ch);
                // This path uses priority 5 and plays through the executor directly rather than
                // through Launcher.
                event.priority = 5;
                SaavnActionExecutor executor = new SaavnActionExecutor(event);
                List<Media> tracks = ch.songs;
                executor.playTracks(tracks, cf.activity, false, false, tracks.get(0));
            } else if(ch != null && BitUtils.hasFlag(cf.page, 3)) {
                if(ch.isPlaying) {
                    SaavnUtils.showToast("", "You already follow this channel", 0, 0);
                } else {
                    new SaavnActionExecutor((AnalyticsEvent) null);
                }
            }
            ((SaavnActivity) cf.activity).refreshActionBar();
            // page is set to 1 after the flags have been read.
            cf.page = 1;
            owner.sectionList.clear();
        }
    }

    public final ChannelFragment owner;

}
