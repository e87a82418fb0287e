/*
 * Handles a tap in a song's option menu. It closes the menu, maps the tapped row to a label in
 * owner.menuLabels, builds an analytics event for the player screen, and runs the action for that
 * label. Actions go through shared singletons such as AppPlayerController, PlayerQueue,
 * UserSessionManager and JioTuneCacheManager, or open a fragment through Launcher.show. The song,
 * play source, activity and screen name all come from the owning SongMenuFragment.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.galsavik.media.androidsdk.SaavnActivity;

import java.util.List;

import com.galsavik.digitalsignageTv.R;
import app.deeplink.JioSaavnSdk;

public class ItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Supplies the menu list, its labels and the selected song in item; item is cast to Media
     * wherever it is used.
     */
    public final SongMenuFragment owner;

    public ItemClickListener(SongMenuFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        owner.dismissIfNeeded();
        // ListView positions count header rows, so the header count is subtracted before indexing
        // menuLabels; with one header, a tap at position 1 reads label 0.
        int adjustedPosition = position - owner.menuList.getHeaderViewsCount();
        String selectedOption = owner.menuLabels.get(adjustedPosition);
        AnalyticsEvent event = new AnalyticsEvent();
        event.setScreen("player_screen");
        switch (selectedOption) {
            case "Play Now":
                // Each event records the label, its slug, the control type "button" and a position
                // string that TextBuilder builds from the adjusted index and 1; only "Play Now"
                // also attaches the song.
                event.setEntity(
                        selectedOption,
                        StringUtils2.toSlug(selectedOption),
                        "button",
                        TextBuilder.appendSumAndText(adjustedPosition, 1, new StringBuilder(), ""),
                        (Media) owner.item
                );
                // The executor is built only for its effect on the event, and the instance is not
                // kept.
                new SaavnActionExecutor(event);
                AppPlayerController.getInstance().playIndex(owner.source);
                break;

            case "Add to Playlist":
                String messageTitle = "";
                event.setEntity(
                        selectedOption,
                        StringUtils2.toSlug(selectedOption),
                        "button",
                        TextBuilder.appendSumAndText(adjustedPosition, 1, new StringBuilder(), ""),
                        null
                );
                // The playlist screen opens only for a logged-in user with no sync running; the
                // song's id is passed both as a one-entry "pids" array and as "song".
                if (SaavnUtils.isLoggedIn() && !UserSessionManager.getInstance().syncing) {
                    new SaavnActionExecutor(event);
                    Bundle extras = new Bundle();
                    String[] mediaIds = new String[]{((Media) owner.item).getId2()};
                    extras.putStringArray("pids", mediaIds);
                    extras.putString("song", mediaIds[0]);
                    ((SaavnActivity) owner.activity).openScreen(1, extras);
                } else {
                    // When blocked, the event is re-tagged with the owner's screen name and handed
                    // to SaavnActionHelper.setSource instead of an executor.
                    event.setScreen(owner.screenName);
                    SaavnActionHelper.setSource(event);
                    int toastMessage;
                    // A login in progress or a running sync selects one message; any other case,
                    // such as being logged out, selects the other.
                    if (JioSaavnSdk.loginInProgress || UserSessionManager.getInstance().syncing) {
                        toastMessage = R.string.stringIdUpperB1;
                    } else {
                        toastMessage = R.string.stringIdUpperX1;
                    }
                    JioSaavnSdk.getAppContext();
                    SaavnUtils.showToast(messageTitle, SaavnUtils.getStringResource(toastMessage), 0, 0);
                }
                break;

            case "Remove from Player":
                event.setEntity(
                        selectedOption,
                        StringUtils2.toSlug(selectedOption),
                        "button",
                        TextBuilder.appendSumAndText(adjustedPosition, 1, new StringBuilder(), ""),
                        null
                );
                new SaavnActionExecutor(event);
                PlayerQueue.getInstance().removeSong((Media) owner.item);
                break;

            case "Play Radio":
                event.setEntity(
                        selectedOption,
                        StringUtils2.toSlug(selectedOption),
                        "button",
                        TextBuilder.appendSumAndText(adjustedPosition, 1, new StringBuilder(), ""),
                        null
                );
                new SaavnActionExecutor(event);
                ((Media) owner.item).setTopSrc("bottom_player", "", "");
                RadioUtils.startStation(JioSaavnSdk.getNonUiAppContext(), (Media) owner.item, false, true);
                break;

            case "More from Album":
                event.setEntity(
                        selectedOption,
                        StringUtils2.toSlug(selectedOption),
                        "button",
                        TextBuilder.appendSumAndText(adjustedPosition, 1, new StringBuilder(), ""),
                        null
                );
                String albumId = ((Media) owner.item).getAlbumId();
                // Without an album id this option does nothing beyond closing the menu; no screen
                // is shown and no event is sent.
                if (albumId != null && !albumId.equals("")) {
                    AlbumScreenFragment albumFragment = new AlbumScreenFragment();
                    String albumName = ((Media) owner.item).getAlbum();
                    String albumImage = ((Media) owner.item).getImage();
                    String language = "";
                    // Language is optional: any failure while reading it, including a missing info
                    // object, leaves it empty.
                    try {
                        language = ((Media) owner.item).info.optString("language");
                    } catch (Exception e) {
                    }
                    Album albumItem = new Album(albumId, albumName, albumImage, "", language, "");
                    MediaItemFactory.getInstance();
                    albumFragment.setItem(albumItem);
                    // The fragment travels inside the event, so Launcher.show gets both the screen
                    // to open and its analytics data.
                    event.priority = 6;
                    event.fragment = albumFragment;
                    Launcher.show(event);
                    // The newest sourceHistory entry is replaced by this event. remove(Object)
                    // drops the first element equal to the last one, and an empty history skips
                    // the removal.
                    if (!SaavnActionHelper.sourceHistory.isEmpty()) {
                        List<AnalyticsEvent> history = SaavnActionHelper.sourceHistory;
                        history.remove(history.get(history.size() - 1));
                    }
                    SaavnActionHelper.sourceHistory.add(event);
                }
                break;

            case "Details":
                event.setEntity(
                        selectedOption,
                        StringUtils2.toSlug(selectedOption),
                        "button",
                        TextBuilder.appendSumAndText(adjustedPosition, 1, new StringBuilder(), ""),
                        null
                );
                RelatedArtistsFragment artistsFragment = new RelatedArtistsFragment();
                ((Media) owner.item).putTopSourceFromAnalytics();
                artistsFragment.setCurrentSong((Media) owner.item);
                event.priority = 6;
                event.fragment = artistsFragment;
                Launcher.show(event);
                break;

            case "Set JioTune":
                // A logged-in user with a cached tune code gets the tune dialog and returns early;
                // every other path, including the logged-out toast, falls through to
                // requestJioTune.
                if (JioSaavnSdk.isLoggedIn()) {
                    String tuneCode = JioTuneCacheManager.getInstance().getVcode((Media) owner.item);
                    event.setEntity(
                            "Set JioTune",
                            StringUtils2.toSlug(selectedOption),
                            "button",
                            "",
                            null
                    );
                    event.setScreen(owner.screenName);
                    if (StringUtils2.isNotBlank(tuneCode)) {
                        JioTuneDialogFragment.showDialog(JioTuneDialogFragment.getInstance((Media) owner.item));
                        SaavnActionHelper.setSource(event);
                        return;
                    }
                } else if (JioSaavnSdk.getAppContext() != null) {
                    owner.dismissIfNeeded();
                    // The toast wording depends on whether a login is still in progress.
                    SaavnUtils.showCustomToast(
                            JioSaavnSdk.getAppContext(),
                            "",
                            JioSaavnSdk.loginInProgress
                                    ? "Please wait while we are processing your login..."
                                    : "Please log in via Jio 4G to access this feature",
                            1,
                            0
                    );
                }
                SaavnUtils.requestJioTune(event, (Media) owner.item, false, owner);
                break;

            default:
                break;
        }
    }
}
