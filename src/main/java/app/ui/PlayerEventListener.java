/*
 * Forwards each event to an AlbumScreenFragment. For enabled events it also refreshes the album
 * screen: it may start album playback, refreshes the activity UI, sets loadedPage to 1, then
 * refreshes and clears the section list.
 */
package app.ui;

import com.galsavik.media.androidsdk.SaavnActivity;

public class PlayerEventListener implements EventHandler {
    public final AlbumScreenFragment playerController;

    @Override
    public void handle(ItemHolder eventObject) {
        playerController.handleEvent(eventObject);
        if (eventObject.enabled) {
            AlbumScreenFragment fragment2 = playerController;
            // Playback starts only when BitUtils.hasFlag(loadedPage, 2) holds and the album header
            // has at least one song.
            if (BitUtils.hasFlag(fragment2.loadedPage, 2) &&
                (((Album) fragment2.viewModel.headerItem).getSongsOrEmpty() != null) &&
                (((Album) fragment2.viewModel.headerItem).getSongsOrEmpty().size() > 0)) {
                int sdkVersion = SaavnUtils.sdkVersion;
                fragment2.playAlbum();
            }
            SaavnActivity saavnActivity =
                (SaavnActivity) fragment2.activity;
            saavnActivity.refreshUi();
            fragment2.loadedPage = 1;
            AlbumScreenFragment fragment = playerController;
            fragment.refreshSections();
            fragment.sectionList.clear();
        }
    }

    public PlayerEventListener(AlbumScreenFragment albumscreenfragment) {
        playerController = albumscreenfragment;
    }
}
