/*
 * Exercises the music SDK's browsing, search, deep-link and playlist jobs in a host signed in as
 * listener1. Each test checks both the text on screen and the requests the SDK's backend recorded
 * through SignageStart.music().received(...), which it looks up by method name. Most tests open an
 * SDK activity on the search or library screen through MusicHostExample, act through the views or
 * the SDK's own helpers, and then poll with device.runUntil, because answers arrive
 * asynchronously. Playlist tests add a second step, such as dragging or unfollowing, and then wait
 * for the matching save, delete, follow or unfollow call.
 */
package com.galsavik.digitalsignageTv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsavik.media.androidsdk.SaavnActivity;
import com.galsavik.media.androidsdk.thirdparty.DynamicListView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.deeplink.DeepLinkHandler;
import app.deeplink.JioSaavnSdk;
import app.ui.HomeFragment;
import app.ui.HomeSections;
import app.ui.Playlist;
import app.ui.PlaylistScreenFragment;
import app.ui.SaavnActionExecutor;
import app.ui.SaavnUtils;
import app.ui.SavePlaylistDialogFragment;
import app.ui.SearchFragment;
import app.ui.SearchSongsFragment;
import app.ui.SectionItem;
import app.ui.UserSessionManager;

/** The music SDK's browsing and search jobs, in a host app signed in as listener1. */
@RunWith(RobolectricTestRunner.class)
public class MusicBrowseTest extends SignedInMusicHost {

    @Test
    public void theHomeFeedShowsTheLaunchSectionsAndTheChannelsToBrowse() {
        // The home fragment already exists after sign-in; it is read once and scrolled inside the
        // poll.
        HomeFragment home = JioSaavnSdk.getFragmentIfCreated();
        assertTrue(device.runUntil(10_000, () -> {
            // Scrolling 300 pixels per poll brings lower sections into view until the Channels
            // header is bound.
            home.recyclerView.scrollBy(0, 300);
            return shown().contains("Channels\n");
        }));
        // The title must be followed directly by its description in the shown text, in that order.
        assertTrue("the channel tile: its title over its description\n" + shown(), shown().contains("Chill Hours\nUnwind with slow songs\n"));
        List<String> titles = new ArrayList<>();
        // Titles come from the section model rather than the screen, so sections not yet scrolled
        // to still count.
        for (SectionItem section : HomeSections.getInstance().items) {
            titles.add(section.getTitleText());
        }
        assertTrue(titles.toString(), titles.containsAll(List.of("New Releases", "Top Playlists", "Radio Stations", "Podcasts", "Channels", "Artists", "Trending Now")));
        SectionItem trending = HomeSections.getInstance().findById("trending");
        // The trending section's items fill in later, so its count of four is polled rather than
        // read once.
        assertTrue(device.runUntil(10_000, () -> trending.items != null && trending.items.size() == 4));
        // Opening the channels screen directly must also list the channel tile.
        JioSaavnSdk.openSdkActivity("channels");
        assertTrue(device.runUntil(10_000, () -> shown().contains("Chill Hours")));
    }

    @Test
    public void typedSearchesAreAnsweredOnTheSocket() throws Exception {
        openSearch();
        // the search bar's box in the toolbar, as a user sees it: its text field has room to type in
        EditText box = device.top().findViewById(R.id.toolbar).findViewById(R.id.search_src_text);
        // A width over 100 pixels rules out a box that is present but collapsed to nothing.
        assertTrue(box.isShown() && box.getWidth() > 100);
        box.performClick();
        box.setText("calm");
        assertTrue(device.runUntil(30_000, () -> shown().contains("Top results") && shown().contains("Calm Mornings")));
        // The typed query travelled on the websocket path as an autocomplete.get call carrying the
        // text calm.
        assertTrue(SignageStart.music().received("autocomplete.get").stream().anyMatch(r -> r.path.equals("websocket") && "calm".equals(r.params.get("query"))));
    }

    @Test
    public void aSpokenSearchFillsTheSearchBoxAndIsAnswered() throws Exception {
        // the device's speech recognizer
        ComponentName recognizer = new ComponentName("com.example.speech", "com.example.speech.Recognizer");
        // Registers an activity that answers ACTION_RECOGNIZE_SPEECH so the SDK finds a recognizer
        // and shows its mic button.
        ShadowPackageManager packages = shadowOf(device.top().getPackageManager());
        packages.addActivityIfNotPresent(recognizer);
        packages.addIntentFilterForActivity(recognizer, new IntentFilter(RecognizerIntent.ACTION_RECOGNIZE_SPEECH));
        openSearch();
        Activity sdk = device.top();
        View mic = sdk.findViewById(R.id.toolbar).findViewById(R.id.micButton);
        assertTrue(mic.isShown());
        mic.performClick();
        // The mic click starts the recognizer for a result; the test answers that same intent
        // below.
        Intent asked = shadowOf(sdk).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        // Two matches where the second has the higher confidence, 0.9 against 0.3, so the box must
        // get calm rather than the first match, copper.
        Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of("copper", "calm")))
                .putExtra(RecognizerIntent.EXTRA_CONFIDENCE_SCORES, new float[] {0.3f, 0.9f});
        shadowOf(sdk).receiveResult(asked, Activity.RESULT_OK, heard);
        EditText box = sdk.findViewById(R.id.toolbar).findViewById(R.id.search_src_text);
        assertEquals("calm", box.getText().toString());
        assertTrue(device.runUntil(30_000, () -> shown().contains("Calm Mornings")));
        // a recognizer that gives no confidence scores: its matches keep their order
        mic.performClick();
        asked = shadowOf(sdk).getNextStartedActivityForResult().intent;
        shadowOf(sdk).receiveResult(asked, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of("copper", "calm"))));
        // With no scores, the first match, copper, fills the box.
        assertEquals("copper", box.getText().toString());
    }

    @Test
    public void allSongsOfASearchOpenFromItsSection() throws Exception {
        SearchFragment search = openSearch();
        // Set without submitting, so the results come from the search done as the user types.
        search.searchView.setQuery("a", false);
        assertTrue(device.runUntil(30_000, () -> shown().contains("Songs")));
        // Only the Songs section is followed; the other sections are passed over.
        for (SectionItem section : search.sectionList.items) {
            if (section.getTitleText().equals("Songs")) {
                // what its "See all Songs" footer does
                new SaavnActionExecutor(null).handleDeeplink(section, null, SearchFragment.class.toString());
            }
        }
        // The songs screen must become current and hold more than three songs.
        assertTrue(device.runUntil(10_000, () -> SaavnUtils.getCurrentFragment(device.top()) instanceof SearchSongsFragment
                && ((SearchSongsFragment) SaavnUtils.getCurrentFragment(device.top())).songs.size() > 3));
        assertTrue(shown().contains("\"a\" in Songs"));
        // The first getMoreResults call carries the query and a params JSON that limits the type
        // to song.
        Map<String, String> asked = SignageStart.music().received("search.getMoreResults").get(0).params;
        assertEquals("a", asked.get("query"));
        assertEquals("{\"type\":\"song\"}", asked.get("params"));
    }

    @Test
    public void aTappedSearchResultIsListedAmongTheRecentSearches() {
        SearchFragment search = openSearch();
        search.searchView.setQuery("calm", false);
        assertTrue(device.runUntil(30_000, () -> shown().contains("Calm Mornings")));
        tap("Calm Mornings");
        // Gives the tap time to open its page and record the search before search is reopened.
        device.run(3000);
        SearchFragment reopened = openSearch();
        // The first row, built straight from the recent-searches adapter, must be the result just
        // tapped.
        View recent = reopened.recentAdapter.getView(0, null, reopened.listView);
        assertEquals("Calm Mornings", ((TextView) recent.findViewById(R.id.entityNameId)).getText().toString());
    }

    @Test
    public void commandsTypedIntoTheSearchBoxChangeTheSdksSettings() {
        // Submitted with true, so the text is handled on submit as a command rather than only
        // searched as typed.
        openSearch().searchView.setQuery(">> lang hindi", true);
        StringBuilder dialog = new StringBuilder();
        // The dialog's text is gathered from its whole view tree, so the message is found wherever
        // it sits.
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), dialog);
        assertTrue(dialog.toString(), dialog.toString().contains("Language has been set to: hindi"));
    }

    @Test
    public void aSearchWithNoResultsShowsTheNoResultsPanel() throws Exception {
        SearchFragment search = openSearch();
        search.searchView.setQuery("zzzqqq", false);
        // A query with no matches: the panel must show, and the spinner must be gone once the
        // empty answer arrives.
        assertTrue(device.runUntil(30_000, () -> search.noResultsLayout.isShown()));
        assertFalse(search.progressBar.isShown());
    }

    @Test
    public void deepLinksOpenAlbumArtistAndPlaylistPages() {
        // Deep links are handled with an SDK activity already open, here on its search screen.
        MusicHostExample.openSdkActivity(device, "search");
        DeepLinkHandler.handleUri("jiosaavn://view/album/AL1");
        assertTrue(device.runUntil(10_000, () -> shown().contains("First Light") && shown().contains("Morning Tide")));
        // This link uses the other URI scheme, which must open the artist page just the same.
        DeepLinkHandler.handleUri("jiosaavnsdk://view/artist/AR1");
        assertTrue(device.runUntil(10_000, () -> shown().contains("Mira Vale") && shown().contains("Top Songs")));
        // a similar artist shows its role under its name
        RecyclerView artistPage = device.top().findViewById(R.id.artistList);
        // Similar artists sit at the end of the artist list, so it is scrolled to its last item
        // before the name and role are checked.
        artistPage.scrollToPosition(artistPage.getAdapter().getItemCount() - 1);
        assertTrue(device.runUntil(10_000, () -> shown().contains("Tomas Reed\nComposer")));
        DeepLinkHandler.handleUri("jiosaavn://view/playlist/PL1");
        assertTrue(device.runUntil(10_000, () -> shown().contains("Calm Mornings") && shown().contains("Morning Tide")));
        // the page's songs are tagged as seen on a playlist
        Playlist shownList = (Playlist) ((PlaylistScreenFragment) SaavnUtils.getCurrentFragment(device.top())).playlistState.headerItem;
        // Songs of the playlist page's header item carry source_view set to playlist in their info
        // JSON.
        assertEquals("playlist", shownList.songs.get(0).info.optString("source_view"));
    }

    @Test
    public void anAlbumArtistOrPlaylistThatFailsToLoadShowsNoSongs() {
        MusicHostExample.openSdkActivity(device, "search");
        for (String page : new String[] {"album/AL404", "artist/AR404", "playlist/PL404"}) {
            // Each id ending in 404 fails to load; three seconds later no song from the test data
            // may be on screen.
            DeepLinkHandler.handleUri("jiosaavn://view/" + page);
            device.run(3000);
            assertFalse(page + ": " + shown(), shown().contains("Morning Tide"));
        }
    }

    @Test
    public void aPlaylistOfOnesOwnIsReorderedByDraggingASong() {
        MusicHostExample.openSdkActivity(device, "search");
        DeepLinkHandler.handleUri("jiosaavn://view/playlist/PL3");
        assertTrue(device.runUntil(10_000, () -> shown().contains("My Favourites") && shown().contains("Paper Boats")));
        // On one's own playlist this button opens the reorder list.
        device.top().findViewById(R.id.like_layout).performClick();
        device.run(500);
        DynamicListView list = device.top().findViewById(R.id.reorder_list);
        View handle = list.getChildAt(0).findViewById(R.id.drag_handle);
        Rect bounds = new Rect();
        handle.getDrawingRect(bounds);
        list.offsetDescendantRectToMyCoords(handle, bounds);
        // The first row's drag-handle centre, mapped into list coordinates, plus the second row's
        // top gives the same point one row lower.
        int below = list.getChildAt(1).getTop() + bounds.centerY();
        // Down, move and up at 0, 100 and 200 ms drag the first song below the second.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bounds.centerX(), bounds.centerY(), 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, bounds.centerX(), below, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 200, MotionEvent.ACTION_UP, bounds.centerX(), below, 0));
        device.top().findViewById(R.id.reorder_save_button).performClick();
        assertTrue(device.runUntil(10_000, () -> !music.received("playlist.save").isEmpty()));
        // The saved contents put S3 ahead of S1, the order produced by the drag.
        assertEquals("~~S3~^~~S1~", music.received("playlist.save").get(0).params.get("contents"));
        // Math.max keeps a missing Paper Boats, where indexOf returns -1, from letting the check
        // pass; Morning Tide must then appear after index 0.
        assertTrue(device.runUntil(10_000, () -> !list.isShown() && shown().indexOf("Morning Tide") > Math.max(0, shown().indexOf("Paper Boats"))));
    }

    @Test
    public void aPlaylistIsCreatedAndDeleted() throws Exception {
        music.MusicStandIn music = SignageStart.music();
        SaavnActivity sdk = MusicHostExample.openSdkActivity(device, "library");
        Bundle args = new Bundle();
        args.putStringArray("pids", new String[] {"S2"});
        // Screen 1 opened with a pids array of S2 leads to the save-to-playlist dialog, whose
        // instance is read below.
        sdk.openScreen(1, args);
        device.run(1000);
        SavePlaylistDialogFragment.instance.getView().findViewById(R.id.createNewPlaylist).performClick();
        device.run(500);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) find(dialog, EditText.class, null)).setText("Road Songs");
        find(dialog, TextView.class, "Save").performClick();
        assertTrue(device.runUntil(10_000, () -> !music.received("playlist.create").isEmpty()));
        // The new playlist's contents hold just S2.
        assertEquals("~~S2~", music.received("playlist.create").get(0).params.get("contents"));
        // The library updates only after the create answer, so created() is polled.
        assertTrue(device.runUntil(10_000, () -> created() != null));
        Playlist made = created();

        // unfollowing one's own playlist deletes it
        assertTrue(UserSessionManager.getInstance().applyFollowChange(made, false, false, true));
        // The delete request must reach the backend.
        assertTrue(device.runUntil(10_000, () -> !music.received("playlist.delete").isEmpty()));
    }

    @Test
    public void aPlaylistIsFollowedAndUnfollowed() throws Exception {
        music.MusicStandIn music = SignageStart.music();
        MusicHostExample.openSdkActivity(device, "library");
        // Owned by another user id, unlike a playlist the test created itself.
        Playlist drive = new Playlist("PL2", "Evening Drive", "", "https://www.music.example/playlist/PL2", 3, 0, 0, 0);
        drive.userId = "editor";
        // With the third argument true the playlist is followed, with false unfollowed; each sends
        // a call naming PL2 as entity_id.
        assertTrue(UserSessionManager.getInstance().applyFollowChange(drive, false, true, true));
        assertEquals("PL2", music.received("social.follow").get(0).params.get("entity_id"));
        assertTrue(UserSessionManager.getInstance().applyFollowChange(drive, false, false, true));
        assertEquals("PL2", music.received("social.unfollow").get(0).params.get("entity_id"));
    }

    private SearchFragment openSearch() {
        return (SearchFragment) SaavnUtils.getCurrentFragment(MusicHostExample.openSdkActivity(device, "search"));
    }


    /** The playlist "Road Songs" in the SDK's local library. */
    private static Playlist created() {
        // Linear scan by title; returns null until the library holds the playlist, which the
        // polling callers rely on.
        for (Object playlist : UserSessionManager.getInstance().getLibraryPlaylists()) {
            if ("Road Songs".equals(((Playlist) playlist).title)) {
                return (Playlist) playlist;
            }
        }
        return null;
    }
}
