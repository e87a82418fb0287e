/*
 * Tests the song overflow menu of the SDK's pages and what its entries do. Each test runs after
 * the SDK activity is opened with launch source "search" in a host signed in through
 * SignedInMusicHost. openMenu shows album AL1 by deep link when needed; menuOfFirstSong clicks the
 * first shown R.id.thumbnail view and takes the last fragment of the top activity as the menu.
 * choose clicks a label's row, then runs the device 3 s. Results are read from PlayerQueue's songs
 * and from the requests MusicStandIn recorded.
 */
package com.galsavik.digitalsignageTv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.deeplink.DeepLinkHandler;
import app.deeplink.JioSaavnSdk;
import app.ui.AlbumScreenFragment;
import app.ui.CallerTuneFragment;
import app.ui.MenuDetailsFragment;
import app.ui.PlayerQueue;
import app.ui.RelatedArtistsFragment;
import app.ui.SaavnUtils;
import app.ui.SavePlaylistDialogFragment;
import app.ui.SongMenuFragment;

/** The song overflow menu of an album's page and its actions, in a host app signed in as listener1. */
@RunWith(RobolectricTestRunner.class)
public class MusicMenuTest extends SignedInMusicHost {

    @Before
    public void openTheSdk() {
        // Opens the SDK activity that the menu tests use and waits until it is on top.
        MusicHostExample.openSdkActivity(device, "search");
    }

    @Test
    public void theSongMenuPlaysQueuesShowsDetailsAndStartsARadio() {
        SongMenuFragment menu = openMenu();
        assertEquals(List.of("Play Now", "Set JioTune", "Add to Playlist", "Add to Queue", "Play Next", "Play Radio", "Song Details"), menu.menuLabels);
        choose(menu, "Play Now");
        // Play Now loads the album into the queue with S1 first.
        assertTrue(device.runUntil(10_000, () -> queue().size() > 1 && queue().get(0).equals("S1")));
        choose(openMenu(), "Add to Queue");
        // Add to Queue appends S1 at the end.
        assertEquals("S1", queue().get(queue().size() - 1));
        choose(openMenu(), "Play Next");
        // Play Next inserts S1 after the current song: [S1, S2, S1] becomes [S1, S1, S2, S1],
        // whose first three ids are checked.
        assertEquals(List.of("S1", "S1", "S2"), queue().subList(0, 3));
        choose(openMenu(), "Song Details");
        // Only the latest details request is checked, so earlier requests don't satisfy the wait.
        assertTrue(device.runUntil(10_000, () -> SaavnUtils.getCurrentFragment(device.top()) instanceof RelatedArtistsFragment
                && "S1".equals(music.received("song.getDetails").get(music.received("song.getDetails").size() - 1).params.get("pids"))));
        choose(openMenu(), "Play Radio");
        assertTrue(device.runUntil(10_000, () -> !music.received("webradio.createStation").isEmpty()));
    }

    @Test
    public void aSongIsAddedToAPlaylistFromItsMenu() {
        choose(openMenu(), "Add to Playlist");
        // Waits until the dialog's playlist rows are laid out before tapping the first.
        assertTrue(device.runUntil(10_000, () -> SavePlaylistDialogFragment.instance != null && SavePlaylistDialogFragment.instance.playlistList.getChildCount() > 0));
        SavePlaylistDialogFragment.instance.playlistList.getChildAt(0).performClick();
        assertTrue(device.runUntil(10_000, () -> !music.received("playlist.add").isEmpty()));
        // The contents parameter is compared as the exact string sent.
        assertEquals("~~S1~", music.received("playlist.add").get(0).params.get("contents"));
    }

    @Test
    public void moreFromAlbumOpensTheAlbumOfASongOfAPlaylist() {
        // The playlist page opens by deep link; its first song's menu gives More from Album.
        DeepLinkHandler.handleUri("jiosaavn://view/playlist/PL1");
        choose(menuOfFirstSong(), "More from Album");
        assertTrue(device.runUntil(10_000, () -> SaavnUtils.getCurrentFragment(device.top()) instanceof AlbumScreenFragment
                && shown().contains("First Light") && shown().contains("Harbor Lights")));
    }

    @Test
    public void aBrowseMenuOfTheCallerTunePageOpensItsPage() {
        JioSaavnSdk.openSdkActivity("jiotunes");
        // The page is ready once its model holds three sections.
        assertTrue(device.runUntil(10_000, () -> SaavnUtils.getCurrentFragment(device.top()) instanceof CallerTuneFragment
                && ((CallerTuneFragment) SaavnUtils.getCurrentFragment(device.top())).model.getJioTuneSections().size() == 3));
        RecyclerView page = ((CallerTuneFragment) SaavnUtils.getCurrentFragment(device.top())).recyclerView;
        // Scrolling to the last item and running 1 s lets the row with "Artist Tunes" be laid out,
        // so tap can find it.
        page.scrollToPosition(page.getAdapter().getItemCount() - 1);
        device.run(1000);
        tap("Artist Tunes");
        assertTrue(device.runUntil(10_000, () -> SaavnUtils.getCurrentFragment(device.top()) instanceof MenuDetailsFragment
                && shown().contains("Caller tunes in your favourite artist's voice") && shown().contains("Mira Vale")));
        // Exactly one request, so opening the page fetched its data once.
        assertEquals(1, music.received("jiotunepage.getArtistCallerTuneHome").size());
    }

    /** The menu of the first song on album AL1's page, as its overflow icon opens it. */
    private SongMenuFragment openMenu() {
        // The album page is reused when it is on top; otherwise the deep link opens it.
        if (!(SaavnUtils.getCurrentFragment(device.top()) instanceof AlbumScreenFragment)) {
            DeepLinkHandler.handleUri("jiosaavn://view/album/AL1");
        }
        return menuOfFirstSong();
    }

    /** The menu of the first song of the page shown, as its overflow icon opens it. */
    private SongMenuFragment menuOfFirstSong() {
        // The first shown thumbnail is the overflow icon of the first song; a width above 0 shows
        // it has been laid out.
        assertTrue(device.runUntil(10_000, () -> find(device.top().getWindow().getDecorView(), R.id.thumbnail) != null));
        View overflow = find(device.top().getWindow().getDecorView(), R.id.thumbnail);
        assertTrue(overflow.getWidth() > 0);
        overflow.performClick();
        device.run(1000);
        // The menu is added last, so it is the last fragment of the top activity.
        List<Fragment> shown = ((FragmentActivity) device.top()).getSupportFragmentManager().getFragments();
        return (SongMenuFragment) shown.get(shown.size() - 1);
    }

    private void choose(SongMenuFragment menu, String label) {
        // The row index is the label's index in menuLabels, so the rows must follow that order and
        // all be present as children.
        int item = menu.menuLabels.indexOf(label);
        menu.menuList.performItemClick(menu.menuList.getChildAt(item), item, item);
        device.run(3000);
    }

    private static List<String> queue() {
        // Ids come from getId, in queue order.
        List<String> ids = new java.util.ArrayList<>();
        for (app.ui.Media song : PlayerQueue.getInstance().songs) {
            ids.add(song.getId());
        }
        return ids;
    }

    /** The first shown view with an id in a view tree. */
    private static View find(View view, int id) {
        // Searches depth first, in tree order; a hidden match is skipped, but its children are
        // still searched.
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
