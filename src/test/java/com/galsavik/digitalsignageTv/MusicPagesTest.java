/*
 * Drives the music SDK's screens in a signed-in host under Robolectric. Each test opens the SDK
 * activity or hands a link to DeepLinkHandler, then polls the device with runUntil until the shown
 * text, the current fragment or the player queue matches what that link or tap should give. Where
 * a screen's result depends on what it asked the server, the requests that music recorded are
 * checked too, such as the page numbers of a paged list or the module behind a grid. The queue and
 * songRows helpers turn the live PlayerQueue and the artist song list into plain lists, so the
 * assertions can compare them against List.of.
 */
package com.galsavik.digitalsignageTv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsavik.media.androidsdk.SDKActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.deeplink.DeepLinkHandler;
import app.deeplink.JioSaavnSdk;
import app.ui.AnalyticsEvent;
import app.ui.ChannelAdapter;
import app.ui.ChannelFragment;
import app.ui.GridFragment;
import app.ui.LanguageAdapter;
import app.ui.Launcher;
import app.ui.MediaEntity;
import app.ui.MenuView;
import app.ui.PlayerQueue;
import app.ui.RadioStation;
import app.ui.RelatedArtistsFragment;
import app.ui.SaavnUtils;
import app.ui.SongInfo;
import w2.SdkListener;

/** The music SDK's pages, links, launch tokens, library and languages, in a host app signed in as listener1. */
@RunWith(RobolectricTestRunner.class)
public class MusicPagesTest extends SignedInMusicHost {

    @Test
    public void channelAndShowLinksOpenTheirPages() {
        // Each link test opens the SDK's search screen before handing over a link, so the link is
        // handled with the SDK activity already on top.
        MusicHostExample.openSdkActivity(device, "search");
        DeepLinkHandler.handleUri("jiosaavn://view/channels/CH1");
        // The channel page counts as open only when its heading and both of its items are in the
        // shown text at the same time.
        assertTrue(device.runUntil(10_000, () -> shown().contains("Channel") && shown().contains("Recording Copper Sky") && shown().contains("Slow River")));
        // The second link is handled while the channel page is showing, and the show's own title
        // and label must then appear.
        DeepLinkHandler.handleUri("jiosaavn://view/show/SH1");
        assertTrue(device.runUntil(10_000, () -> shown().contains("Studio Notes") && shown().contains("Show")));
    }

    @Test
    public void anEditorsNoteEpisodeTapPlaysItsSeasonFromIt() {
        MusicHostExample.openSdkActivity(device, "search");
        DeepLinkHandler.handleUri("jiosaavn://view/channels/CH1");
        assertTrue(device.runUntil(10_000, () -> shown().contains("Recording Copper Sky")));
        // The cast fails with a ClassCastException if the link opened some other kind of page.
        ChannelFragment page = (ChannelFragment) SaavnUtils.getCurrentFragment(device.top());
        // findTile looks the tile up by its editors_note key in the page's adapter, and clicking
        // its thumbnail is the tap under test.
        page.adapter.findTile("editors_note").getView().findViewById(R.id.thumbnailImageView).performClick();
        // The whole season, E1 to E3, must be queued while E2, the episode tapped, is current: the
        // season is queued and playback starts from the tapped episode rather than the first.
        assertTrue(device.runUntil(10_000, () -> queue().equals(List.of("E1", "E2", "E3"))
                && "E2".equals(PlayerQueue.getInstance().getCurrentSongId())));
    }

    @Test
    public void playLinksAndLaunchTokensPlayOrOpenWhatTheyName() {
        MusicHostExample.openSdkActivity(device, "search");
        // A song play link must start S3 and fill the queue with more than that one song, with S3
        // first.
        DeepLinkHandler.handleUri("jiosaavn://play/song/S3");
        assertTrue(device.runUntil(10_000, () -> queue().size() > 1 && queue().get(0).equals("S3")));
        // The viewplay link for an album leaves exactly the album's two songs in the queue, in
        // order, so the S3 queue built above is gone.
        DeepLinkHandler.handleUri("jiosaavnsdk://viewplay/album/AL3");
        assertTrue(device.runUntil(10_000, () -> queue().equals(List.of("S5", "S6"))));
        // a host's token: the SDK's activity with launch source "token"
        Intent token = new Intent(device.app, SDKActivity.class);
        // These four extras make up the whole launch request: the source, the entity type, the
        // action and the entity's token. The album AL1 must then show its title and one of its
        // songs.
        token.putExtra("launchSource", "token");
        token.putExtra("mediaEntityType", "album");
        token.putExtra("action", "view");
        token.putExtra("mediaToken", "AL1");
        device.launch(token);
        assertTrue(device.runUntil(10_000, () -> shown().contains("First Light") && shown().contains("Harbor Lights")));
    }

    @Test
    public void aSongsPageShowsTheSongMoreFromItsAlbumAndItsArtists() {
        MusicHostExample.openSdkActivity(device, "search");
        // The song page's header puts the artist on the line after the title, and the section
        // heading ends in a line break after the album name, so both checks match on those
        // newlines.
        DeepLinkHandler.handleUri("jiosaavn://view/song/S5");
        assertTrue(device.runUntil(10_000, () -> shown().contains("Night Market\nKabir Sen") && shown().contains("More from City After Dark\n")));
        // The song link opens a RelatedArtistsFragment, and its client_artists tile holds a
        // RecyclerView whose adapter is a ChannelAdapter listing the artists.
        RelatedArtistsFragment page = (RelatedArtistsFragment) SaavnUtils.getCurrentFragment(device.top());
        RecyclerView artists = page.adapter.findTile("client_artists").getView().findViewById(R.id.I9);
        List<String> names = new ArrayList<>();
        // Each artist's name is in its subtitle. A song with one artist gives a one-element list.
        for (SongInfo artist : ((ChannelAdapter) artists.getAdapter()).channels) {
            names.add(artist.subtitle);
        }
        assertEquals(List.of("Kabir Sen"), names);
    }

    @Test
    public void anArtistsRadioLinkPlaysTheArtistsStation() {
        MusicHostExample.openSdkActivity(device, "search");
        // The artist's display name travels in the link path, with its space percent-encoded.
        DeepLinkHandler.handleUri("jiosaavn://play/radio/artist/AR1/Mira%20Vale");
        // This wait is twice the usual limit, because a station has to be set up and a first song
        // requested before both conditions can hold.
        assertTrue(device.runUntil(20_000, () -> PlayerQueue.getInstance().playerSession instanceof RadioStation && !music.received("webradio.getSong").isEmpty()));
        // The station id sent with the first getSong request must equal the session's seed, which
        // ties the request to the station that was created.
        assertEquals(PlayerQueue.getInstance().playerSession.seed, music.received("webradio.getSong").get(0).params.get("stationid"));
        assertEquals("AR1", music.received("webradio.createArtistStation").get(0).params.get("artistid"));
    }

    @Test
    public void aGridWithNothingToShowSaysSo() throws Exception {
        MusicHostExample.openSdkActivity(device, "search");
        // An empty Bundle gives a bare GridFragment. applySource points it at home.module with the
        // module named none, which this test expects to come back with nothing.
        GridFragment grid = GridFragment.newInstance(new Bundle());
        grid.applySource(new MenuView(new JSONObject("{\"title\": \"Nothing\", \"source\": \"home.module\", \"source_view\": \"SS_BASIC_DOUBLE\", \"source_params\": {\"module\": \"none\"}}")));
        // Launcher.show receives the grid through an AnalyticsEvent, with the event's priority and
        // fragment set.
        AnalyticsEvent open = new AnalyticsEvent();
        open.priority = 6;
        open.fragment = grid;
        Launcher.show(open);
        // The message is compared whole, including the surrogate pair at its end, so any change in
        // wording fails this test.
        assertTrue(device.runUntil(10_000, () -> "Nothing here yet \ud83d\ude15".equals(((TextView) grid.rootView.findViewById(R.id.errorText)).getText().toString())));
    }

    @Test
    public void aHostThatAsksForTheDarkThemeGetsIt() throws Exception {
        // The host's parameters, with the true flag, are given before the SDK activity opens, so
        // they are in place when the activity is created.
        JioSaavnSdk.initWithParams(device.top(), (SdkListener) device.top(), true, new JSONObject("{\"free_memory\": \"100\", \"customer_name\": \"Example host\"}"));
        SDKActivity sdk = MusicHostExample.openSdkActivity(device, "search");
        // The cast needs the decor view's background to be a ColorDrawable, and its ARGB value is
        // compared exactly.
        assertEquals(0xff121212, ((ColorDrawable) sdk.getWindow().getDecorView().getBackground()).getColor());
    }

    @Test
    public void theViewAllTileOfAHomeSectionOpensItsGrid() {
        // This test starts on the host's home screen. The shelf's last item is the one clicked as
        // the view-all tile.
        RecyclerView newReleases = device.top().findViewById(R.id.shelf_list);
        newReleases.scrollToPosition(newReleases.getAdapter().getItemCount() - 1);
        // Half a second lets the scroll settle, so the last laid-out child is the tile at the end
        // rather than a row drawn before the scroll.
        device.run(500);
        newReleases.getChildAt(newReleases.getChildCount() - 1).performClick();
        assertTrue(device.runUntil(10_000, () -> SaavnUtils.getCurrentFragment(device.top()) instanceof GridFragment));
        List<String> titles = new ArrayList<>();
        for (Object album : ((GridFragment) SaavnUtils.getCurrentFragment(device.top())).items) {
            // For these grid items, getLink yields the album title, which is what the list is
            // compared against.
            titles.add(((MediaEntity) album).getLink());
        }
        assertEquals(List.of("Paper Atlas", "First Light", "City After Dark"), titles);
        // the grid has room in the page to lay out its cells
        assertTrue(((GridView) device.top().findViewById(R.id.gridView)).getChildCount() > 0);
        // The newest home.module request must ask for new_albums, which shows the grid loaded from
        // that module.
        assertEquals("new_albums", music.received("home.module").get(music.received("home.module").size() - 1).params.get("module"));
    }

    /**
     * The qualifier fixes a 360 by 780 dp screen, so the player's first queue row falls inside the
     * visible area.
     */
    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void thePlayerShowsWhatItHolds() {
        // The album is queued before the player screen opens, so the screen has two songs to list.
        DeepLinkHandler.handleUri("jiosaavnsdk://viewplay/album/AL3");
        assertTrue(device.runUntil(10_000, () -> queue().equals(List.of("S5", "S6"))));
        SDKActivity player = MusicHostExample.openSdkActivity(device, "player");
        View row = ((ListView) player.findViewById(R.id.songList)).getChildAt(0);
        // getGlobalVisibleRect returns false when no part of the row is on screen.
        assertTrue(row.getGlobalVisibleRect(new Rect()));
        // dark texts, the activity's own and the queue's, on the light style's window
        for (TextView text : List.<TextView>of(player.findViewById(R.id.toolbarTitle), row.findViewById(R.id.subtitleId))) {
            // Luminance runs from 0 to 1, and anything below 0.5 counts as dark text here.
            assertTrue(Color.luminance(text.getCurrentTextColor()) < 0.5f);
        }
        assertNotNull(((ImageView) player.findViewById(R.id.albumArt)).getDrawable());
        assertFalse(player.findViewById(R.id.doneButtonId).isShown());
    }

    @Test
    public void theLibraryCountsWhatTheUserSaved() {
        // The library is opened through the SDK entry point, and the counts are those of the items
        // listener1 has saved on the server.
        JioSaavnSdk.openSdkActivity("library");
        // Each label is followed by its count on the next line. The trailing newline keeps a count
        // of 2 from matching the start of 20.
        assertTrue(device.runUntil(10_000, () -> shown().contains("Songs\n2\n") && shown().contains("Albums\n1\n") && shown().contains("Playlists\n2\n")));
    }

    @Test
    public void aChosenLanguageIsSetAndTheFeedReloaded() {
        JioSaavnSdk.openSdkActivity("languages");
        // Two seconds of running let the language list load before its adapter is read.
        device.run(2000);
        ListView languages = device.top().findViewById(R.id.languageListId);
        // getView builds the row at Punjabi's index in displayLanguages and the row is clicked
        // directly, so the list never has to lay that row out.
        languages.getAdapter().getView(LanguageAdapter.displayLanguages.indexOf("Punjabi"), null, languages).performClick();
        // Launch-data requests are counted after the choice but before done, so only a reload
        // caused by done can raise the count.
        int launches = music.received("app.getLaunchData").size();
        device.top().findViewById(R.id.doneButtonId).performClick();
        assertTrue(device.runUntil(10_000, () -> music.received("app.getLaunchData").size() > launches));
        // The selected-languages string also serves as the failure message, and it is lowercased
        // because the test does not fix its case.
        assertTrue(SaavnUtils.getSelectedLanguages(), SaavnUtils.getSelectedLanguages().toLowerCase().contains("punjabi"));
    }

    @Test
    public void anArtistsSongsLoadToTheirLastPageAndSortByNameDateAndPopularity() {
        MusicHostExample.openSdkActivity(device, "search");
        // The artist link uses the sdk scheme, and the artist page shows a See all Songs entry.
        DeepLinkHandler.handleUri("jiosaavnsdk://view/artist/AR1");
        assertTrue(device.runUntil(10_000, () -> shown().contains("See all Songs")));
        ((View) device.top().findViewById(R.id.footerText).getParent()).performClick();
        // Clicking the footer text's parent opens the full list, whose first load gives three
        // songs in the server's order.
        assertTrue(device.runUntil(10_000, () -> songRows().equals(List.of("Morning Tide", "Harbor Lights", "Copper Sky"))));
        // the first page is the whole list: the next one comes back empty, and no more is asked
        device.run(1000);
        List<String> pages = new ArrayList<>();
        music.received("artist.getArtistMoreSong").forEach(asked -> pages.add(asked.params.get("page")));
        // Pages are counted from 0. Page 0 returned all three songs and page 1 came back empty,
        // which makes exactly two requests.
        assertEquals(List.of("0", "1"), pages);
        // With no more pages to load, the list no longer has any footer.
        assertEquals(0, ((ListView) device.top().findViewById(R.id.S8)).getFooterViewsCount());
        // After this click the rows are expected in alphabetical order.
        device.top().findViewById(R.id.t5).performClick();
        assertTrue(device.runUntil(10_000, () -> songRows().equals(List.of("Copper Sky", "Harbor Lights", "Morning Tide"))));
        // After this click Copper Sky stays first and Harbor Lights moves to last.
        device.top().findViewById(R.id.u1).performClick();
        assertTrue(device.runUntil(10_000, () -> songRows().equals(List.of("Copper Sky", "Morning Tide", "Harbor Lights"))));
        // After this click the order of the first load comes back.
        device.top().findViewById(R.id.B6).performClick();
        assertTrue(device.runUntil(10_000, () -> songRows().equals(List.of("Morning Tide", "Harbor Lights", "Copper Sky"))));
    }

    /** The titles in the artist's song list, once its first row is laid out with the first of them. */
    private List<String> songRows() {
        ListView list = device.top().findViewById(R.id.S8);
        List<String> titles = new ArrayList<>();
        // the adapter's own count: a sort tap empties the songs before the list hears of it
        ListAdapter rows = list == null ? null : list.getAdapter();
        // Only items that are Media add a title. Any other item in the adapter is skipped.
        for (int i = 0; rows != null && i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof app.ui.Media) {
                titles.add(((app.ui.Media) rows.getItem(i)).getTitle2());
            }
        }
        // The first child after the header views is the first song row as drawn.
        View first = list == null ? null : list.getChildAt(list.getHeaderViewsCount());
        TextView shownTitle = first == null ? null : first.findViewById(R.id.songTitle);
        // Until the drawn first row shows the adapter's first title, this returns an empty list,
        // so runUntil keeps polling while a sort is still redrawing. A null list, adapter or row
        // gives the empty list too.
        return shownTitle != null && !titles.isEmpty() && titles.get(0).contentEquals(shownTitle.getText()) ? titles : List.of();
    }

    /**
     * Returns the song ids of the player queue in queue order, or an empty list for an empty
     * queue.
     */
    private static List<String> queue() {
        List<String> ids = new ArrayList<>();
        for (app.ui.Media song : PlayerQueue.getInstance().songs) {
            ids.add(song.getId());
        }
        return ids;
    }

}
