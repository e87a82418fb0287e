package com.galsavik.digitalsignageTv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.logging.SharedPrefsManager;

import com.galsavik.digitalsignageTv.ads.AdLoader;
import com.galsavik.digitalsignageTv.ads.Util;
import com.galsavik.digitalsignageTv.ads.roomDB.Database.DBClass;
import com.galsavik.digitalsignageTv.mvvm.data.DBHelper;
import com.galsavik.digitalsignageTv.mvvm.ui.login.LoginActivity;
import com.galsavik.digitalsignageTv.ui.SplashScreenActivity;
import com.galsavik.jioads.adinterfaces.JioAds;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import adserver.AdServerStandIn;
import portal.PortalStandIn;

/**
 * The signage app's ad slots, J1 to J11 of the ads map, run through AdLoader as the viewer runs
 * them, against the ad server stand-in; the device is SignageStart's. The stand-in's ad spot
 * adspot-1003 has two paid 2-second ads capped at one play a minute, an ad of an ended campaign,
 * an ad the status URL withdraws, a campaign whose cap is used up and one backup ad; a slot is
 * one minute.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Started afresh on a free port for each test; its recorded requests are what most assertions
     * read.
     */
    private AdServerStandIn server;
    private final SignageStart device = new SignageStart();
    private Activity host;
    private FrameLayout frame;
    /**
     * Listener callbacks in arrival order, e.g. "stop" then "signage 56" for a first slot; tests
     * compare this list whole, so any callback added to the listener changes what they expect.
     */
    private final List<String> events = new ArrayList<>();
    private final AdLoader.AdPlaybackListener listener = new AdLoader.AdPlaybackListener() {
        @Override
        public void stopSignageContent() {
            events.add("stop");
        }

        @Override
        public void playSingageContent(long addOn, boolean fromBackup) {
            // The seconds handed back to the contents, with " backup" appended when fromBackup is
            // set, so "signage 60 backup" and "signage 60" are told apart.
            events.add("signage " + addOn + (fromBackup ? " backup" : ""));
        }

        @Override
        public void onAdError(String errtype, String errmsg, long timeSlot) {
            // Only the error type is kept, so tests can match on a fixed string whatever the
            // message or slot.
            events.add("error " + errtype);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the operating system pick any free port.
        server = AdServerStandIn.start(0);
        SignageStart.pointAdsAt(server);
        device.actAsDevice();
        AppLogger.getInstance();
        // A bare activity hosts the ad player; the frame set as its content is the container
        // AdLoader is given for the player.
        device.launch(new Intent(device.app, AppCompatActivity.class));
        host = device.top();
        frame = new FrameLayout(host);
        host.setContentView(frame);
    }

    @After
    public void tearDown() throws Exception {
        AdLoader.getInstance().destroy();
        device.shutDown();
        server.stop();
        // DBClass keeps its database in a static field; clearing it by reflection keeps this
        // test's database, built on this test's application, out of the next test.
        Field db = DBClass.class.getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
        SharedPrefsManager.INSTANCE.reset();
    }

    /**
     * Asks for one slot with the recording listener; the result arrives later as events, so
     * callers wait with device.runUntil.
     */
    private void slot(long offset) {
        AdLoader.getInstance().playAd(host, frame, offset, listener);
    }

    private void init() {
        // Copied into a HashMap because Map.of gives an immutable map; these values come back as
        // the st, ct, pn and md_store query parameters of each ad request, as j1 checks.
        Map<String, String> place = new HashMap<>(Map.of("state", "Maharashtra", "city", "Mumbai", "pincode", "400001", "md_store", "7"));
        AdLoader.getInstance().initJioAds(host, "adspot-1003", place);
    }

    /** The first slot of a new display: both paid ads play once, and the contents get the other 56 seconds. */
    private void firstSlot() {
        init();
        slot(0);
        assertTrue(device.runUntil(30_000, () -> events.contains("signage 56")));
    }

    private void offline() throws Exception {
        Util.probePort = closedPort();
    }

    /** A port of this machine that nothing listens on. */
    private static int closedPort() throws IOException {
        // Binding port 0 gets a free port from the system; the socket is closed on leaving the
        // try, so nothing listens there afterwards.
        try (ServerSocket closed = new ServerSocket(0)) {
            return closed.getLocalPort();
        }
    }

    /** The first slot, the device going offline once the ads are downloaded and start to play. */
    private void offlineSlot() throws Exception {
        init();
        slot(0);
        // The player view appears only once the ad files are in, so going offline here leaves the
        // downloads done but the playing ads' trackers unsent.
        assertTrue(device.runUntil(30_000, () -> host.findViewById(R.id.player_view) != null));
        offline();
        assertTrue(device.runUntil(30_000, () -> events.contains("signage 56")));
        // Half a second more lets the last trackers of the slot be written before the test reads
        // the tables.
        device.run(500);
    }

    private SharedPreferences bootPrefs() {
        return device.app.getSharedPreferences(AdLoader.bootup_shared_pref, Context.MODE_PRIVATE);
    }

    /**
     * Parses the JSON array the loader stored under the given key in the bootup preferences and
     * returns the adId of each ad in stored order; a missing key reads as an empty list.
     */
    private List<String> adIds(String stored) throws Exception {
        JSONArray ads = new JSONArray(bootPrefs().getString(stored, "[]"));
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < ads.length(); i++) {
            ids.add(ads.getJSONObject(i).getString("adId"));
        }
        return ids;
    }

    /**
     * Returns the ccb value of each tracker request of the given event for the ad, in arrival
     * order; e.g. one play of ad-paid-1 gives one impression request and so a one-element list.
     */
    private List<String> played(String event, String adId) {
        return server.received("/track/" + event).stream().filter(r -> adId.equals(r.query.get("a")))
                .map(r -> r.query.get("ccb")).collect(Collectors.toList());
    }

    private int rows(String table) {
        // Counts rows with raw SQL through the open helper, so any tracker table can be checked by
        // name.
        try (Cursor cursor = DBClass.getInstance(device.app).getOpenHelper().getReadableDatabase().query("SELECT COUNT(*) FROM " + table)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    @Test
    public void j1_initJioAdsGivesEachSlotsAdRequestItsSpotAndTheDisplaysPlace() {
        firstSlot();
        slot(0); // a later slot, which the viewer starts without initialising the SDK again
        // Two ad requests, one per slot, show that the second slot reuses the spot and place given
        // to the first init.
        assertTrue(device.runUntil(20_000, () -> server.received("/delivery/mapi.php").size() == 2));
        for (AdServerStandIn.Received received : server.received("/delivery/mapi.php")) {
            Map<String, String> request = received.query;
            assertEquals("adspot-1003", request.get("asi"));
            assertEquals("Maharashtra", request.get("st"));
            assertEquals("Mumbai", request.get("ct"));
            assertEquals("400001", request.get("pn"));
            assertEquals("7", request.get("md_store"));
        }
        assertEquals(JioAds.Environment.PROD, JioAds.getInstance().getEnvironment());
    }

    @Test
    public void j2_aSlotStopsTheContentsPlaysThePaidAdsAndHandsBackTheRest() {
        firstSlot();
        // Two 2-second paid ads leave 60 - 2 - 2 = 56 seconds of the one-minute slot, with no
        // error or backup callback in between.
        assertEquals(List.of("stop", "signage 56"), events);
    }

    @Test
    public void j3_theOfflineAdConfigSetsTheSlotLength() {
        firstSlot();
        assertEquals(1, server.received("/offline/ad_config.json").size());
        assertEquals(1, bootPrefs().getInt("slotDuration", 0));
        assertEquals(60, bootPrefs().getInt("configExpiry", 0));
        // The scheduled slot the loader uses reads 60 seconds, alongside the one-minute
        // slotDuration stored from the config.
        assertEquals(60L, AdLoader.Constants.Companion.getSCHEDULED_TIME_SLOT());
    }

    @Test
    public void j4_theSdkHandsOverThePaidAndBackupAdsItSelected() throws Exception {
        firstSlot();
        assertEquals(List.of("ad-paid-1", "ad-paid-2"), adIds("paidmediaFiles"));
        assertEquals(List.of("ad-free"), adIds("freemediaFiles"));
        JSONObject videoAd = new JSONArray(bootPrefs().getString("paidmediaFiles", "")).getJSONObject(0).getJSONObject("videoAdData");
        // Frequency caps arrive as strings: one play in a 60-second window, the cap the
        // frequencyCaps test relies on.
        assertEquals("1", videoAd.getString("fcapCount"));
        assertEquals("60", videoAd.getString("fcapDuration"));
        assertEquals("2099-12-31 23:59:59", videoAd.getString("campaignExpiry"));
        // the status URL withdrew one ad; the campaign whose cap is used up was not asked for
        assertTrue(server.received("/delivery/status").stream().noneMatch(r -> "ad-capped".equals(r.query.get("ad"))));
    }

    @Test
    public void j5_theAdFilesAreDownloadedIntoTheAdsFolderAndStaleOnesDeleted() throws Exception {
        // The stale file is put in the ads folder before the first slot, so its deletion can only
        // come from the slot's download step.
        File folder = new File(NCSignageApp.getInstance().getJioadsDir());
        folder.mkdirs();
        File stale = new File(folder, "stale.mp4");
        assertTrue(stale.createNewFile());
        firstSlot();
        for (String name : List.of("ad-paid-1.mp4", "ad-paid-2.mp4", "ad-free.mp4")) {
            assertEquals(name, new File("stubs/server/adserver/data/media", name).length(), new File(folder, name).length());
        }
        assertFalse(stale.exists());
        // each ad's download receiver goes once its own file is in
        assertFalse(shadowOf(device.app).hasReceiverForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)));
    }

    @Test
    public void j6_theBackupAdsLoopThroughTheTimeTheyAreGiven() {
        firstSlot();
        events.clear();
        // Both paid ads played in the last minute, so this slot gets the backup ad; two
        // impressions of it with only a stop recorded show it looping rather than handing back
        // after one play.
        slot(30);
        assertTrue(device.runUntil(15_000, () -> played("impression", "ad-free").size() >= 2));
        assertEquals(List.of("stop"), events);
    }

    @Test
    public void j7_thePlayerCountsTheAdDownAndLeavesWhenTheLastAdEnds() {
        init();
        slot(0);
        // The countdown view exists only while the player is on screen.
        assertTrue(device.runUntil(30_000, () -> host.findViewById(R.id.display_current_postion_tv) != null));
        TextView countdown = host.findViewById(R.id.display_current_postion_tv);
        // the countdown is written once the player is ready, which may take longer than the view
        assertTrue("the countdown shows the ad's seconds", device.runUntil(5_000, () -> countdown.getText().toString().matches("Ad: 00:0[12]")));
        assertTrue(device.runUntil(30_000, () -> events.contains("signage 56")));
        // The player view is gone by the time the contents get their seconds back.
        assertNull(host.findViewById(R.id.player_view));
    }

    @Test
    public void j8_eachPlayFiresItsImpressionAndQuartileTrackersWithOneCcb() {
        firstSlot();
        // the trackers go out one after another on the app's AsyncTask queue, complete last
        device.runUntil(10_000, () -> !played("complete", "ad-paid-1").isEmpty());
        List<String> ccb = played("impression", "ad-paid-1");
        // One play gives exactly one impression, and its ccb is not "0"; each later tracker of
        // that play must carry the same single ccb.
        assertEquals(1, ccb.size());
        assertFalse(ccb.get(0).equals("0"));
        for (String event : List.of("start", "firstQuartile", "midpoint", "thirdQuartile", "complete")) {
            assertEquals(event, ccb, played(event, "ad-paid-1"));
        }
    }

    @Test
    public void offlineTrackersAreStoredForLater() throws Exception {
        offlineSlot();
        assertTrue(played("complete", "ad-paid-2").isEmpty());
        for (String table : List.of("unique_start_params_table", "unique_firstquartile_params_table", "unique_midpoint_params_table",
                "unique_thirdquartile_params_table", "unique_complete_params_table")) {
            assertTrue(table, rows(table) >= 1);
        }
    }

    @Test
    public void j9_storedTrackersAreUploadedInBatchesAtTheNextOnlineSlot() throws Exception {
        offlineSlot();
        // Taken while still offline, so it is the batch size the upload must report.
        int stored = rows("unique_complete_params_table");
        Util.probePort = server.port();
        slot(0);
        // At least five posts, as many as the five tracker tables; the complete batch is then
        // picked out by its type field.
        assertTrue(device.runUntil(20_000, () -> server.received("/delivery/mve.php").size() >= 5));
        device.run(500);
        JSONObject complete = server.received("/delivery/mve.php").stream().map(r -> {
            try {
                return new JSONObject(r.body);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }).filter(json -> json.optString("type").equals("complete")).findFirst().get();
        // The batch's size field must equal the complete rows stored offline, and the table is
        // empty once the batch is sent.
        assertEquals(stored, complete.getInt("size"));
        JSONObject ad = complete.getJSONArray("data").getJSONObject(0);
        assertEquals("adspot-1003", ad.getString("asi"));
        assertTrue(ad.getJSONArray("unique_params").getJSONObject(0).getString("cid").startsWith("cmp-paid-ad-paid-"));
        assertEquals(0, rows("unique_complete_params_table"));
    }

    @Test
    public void j9_storedTrackersStayWhenTheirUploadFails() throws Exception {
        offlineSlot();
        int stored = rows("unique_complete_params_table");
        AdLoader.TrackerURLs.Companion.setVIDEO_EVENTS_URL("http://127.0.0.1:" + closedPort() + "/delivery/mve.php");
        Util.probePort = server.port();
        slot(0);
        // A request to mlg.php shows the online slot ran; the extra second gives the failed upload
        // time to finish before the rows are counted.
        assertTrue(device.runUntil(20_000, () -> !server.received("/delivery/mlg.php").isEmpty()));
        device.run(1000);
        assertEquals(stored, rows("unique_complete_params_table"));
    }

    /** A paid ad whose file is broken is passed over, and the slot still hands back to the contents. */
    @Test
    public void aBrokenPaidAdFileEndsThePaidPlayback() throws Exception {
        File broken = new File(NCSignageApp.getInstance().getJioadsDir(), "ad-paid-2.mp4");
        init();
        slot(0);
        // the file is spoilt once downloaded, before the app hears that it is in
        assertTrue(device.runUntil(30_000, () -> broken.exists() && writeBroken(broken)));
        // Any signage callback counts, whatever seconds it hands back.
        assertTrue(device.runUntil(30_000, () -> events.stream().anyMatch(e -> e.startsWith("signage"))));
    }

    /**
     * Returns true once written, so runUntil stops after the first overwrite; a write failure ends
     * the test with its exception.
     */
    private static boolean writeBroken(File file) {
        try {
            Files.writeString(file.toPath(), "not a video");
            return true;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The logged-in viewer of a display with ads (1003) logs each ad it played for the portal. */
    @Test
    public void j10_theViewerLogsEachPlayedAdForThePortal() throws Exception {
        PortalStandIn portal = PortalStandIn.start(0);
        try {
            device.launch(new Intent(device.app, SplashScreenActivity.class));
            assertTrue(device.runUntil(10_000, () -> device.top() instanceof LoginActivity));
            device.login(portal, "1003", "signage1003");
            // an ad is logged when the player sees its end; a 2 s ad may pass to the next before that
            assertTrue(device.runUntil(60_000, () -> adLogs().contains("ad-paid-1 Jio Ads Red spot") || adLogs().contains("ad-paid-2 Jio Ads Green spot")));
        } finally {
            portal.stop();
        }
    }

    private List<String> adLogs() {
        List<String> logs = new ArrayList<>();
        // Reads each row of the app's ad log table as "content_id log_type description", the form
        // j10 matches.
        try (Cursor cursor = DBHelper.getInstance(device.app).getOpenHelper().getReadableDatabase()
                .query("SELECT content_id, log_type, content_description FROM tbl_jioAds")) {
            while (cursor.moveToNext()) {
                logs.add(cursor.getString(0) + " " + cursor.getString(1) + " " + cursor.getString(2));
            }
        }
        return logs;
    }

    @Test
    public void j11_theNetworkProbeConnectsToTheHostAndPortSet() throws Exception {
        assertTrue(Util.isNetworkAvailable(host));
        offline();
        assertFalse(Util.isNetworkAvailable(host));
    }

    @Test
    public void frequencyCaps_aCappedCampaignIsNotSelectedAndAPlayedAdWaitsForItsWindow() throws Exception {
        firstSlot();
        offline();
        events.clear();
        int impressions = server.received("/track/impression").size();
        slot(0);
        // Three seconds is longer than a 2-second ad, so a paid play would have shown up as an
        // impression.
        device.run(3000);
        // Each paid ad played within the last minute and the capped campaign is not selected, so
        // the whole 60 seconds go back to the contents, not from backup.
        assertEquals(List.of("stop", "signage 60"), events);
        assertEquals(impressions, server.received("/track/impression").size());
    }

    @Test
    public void campaignExpiry_anEndedCampaignsAdIsDroppedAndItsFileDeleted() {
        firstSlot();
        device.run(500);
        // The ended campaign's ad never plays, its file is gone from the ads folder and it is left
        // out of the stored paid list.
        assertTrue(played("impression", "ad-old").isEmpty());
        assertFalse(new File(NCSignageApp.getInstance().getJioadsDir(), "ad-old.mp4").exists());
        assertFalse(bootPrefs().getString("paidmediaFiles", "").contains("ad-old"));
    }
}
