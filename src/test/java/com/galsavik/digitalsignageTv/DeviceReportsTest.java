package com.galsavik.digitalsignageTv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.galsavik.digitalsignageTv.mvvm.data.AdsLogEntity;
import com.galsavik.digitalsignageTv.mvvm.data.DBHelper;
import com.galsavik.digitalsignageTv.mvvm.data.JioSaavnLogEntity;
import com.galsavik.digitalsignageTv.ui.SplashScreenActivity;
import com.galsavik.digitalsignageTv.ui.ViewerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

/** B12, B14, B15, B16: what a display logged in reports to the portal by itself. */
@RunWith(RobolectricTestRunner.class)
public class DeviceReportsTest extends DeviceWithPortal {

    @Test
    public void statusServiceReportsTheDeviceAtOnceAndEveryTwentyMinutes() throws Exception {
        loginAs("1001");
        JSONObject status = new JSONObject(awaitPosted("/v1/device_status", 1).get(0).body);
        assertEquals("1001", status.getString("display_id"));
        assertEquals("5e1f0a2b3c4d5e6f", status.getString("serial_num"));
        assertEquals("robolectric robolectric", status.getString("device_name"));
        // Half a second after login there is still one status post, so the first report is not
        // repeated before its period.
        device.run(500);
        assertEquals(1, portal.posted("/v1/device_status").size());
        // Advancing the main looper's clock by 20 minutes runs the delayed status work, giving the
        // second post.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(20));
        awaitPosted("/v1/device_status", 2);
    }

    @Test
    public void aRestoredSessionsReportsGoThroughWithOnlyThePortalReachable() {
        loginAs("1001");
        awaitPosted("/v1/device_status", 1);
        viewer().finish();
        // a new process has not the ping host of the login's answer, and only the portal answers
        NCSignageApp.getInstance().pingHost = "unreachable.invalid";
        device.launch(new Intent(device.app, SplashScreenActivity.class));
        // The splash goes straight to the viewer from the stored session, and its status post
        // after 20 minutes must reach the portal without the unreachable ping host.
        assertTrue(device.runUntil(5000, () -> device.top() instanceof ViewerActivity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(20));
        awaitPosted("/v1/device_status", 2);
    }

    @Test
    public void statusServiceBringsAnAutoRelaunchDisplayBackFromTheBackground() {
        ViewerActivity viewer = loginAs("1004");
        // Sent to the home screen so that the viewer of display 1004 is no longer on top.
        device.home();
        device.run(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(20));
        // A different ViewerActivity on top shows a relaunch, and a single sign_in post shows it
        // came back without logging in again.
        assertTrue(device.runUntil(5000, () -> device.top() instanceof ViewerActivity && device.top() != viewer));
        assertEquals(1, portal.posted("/v1/displays/sign_in").size());
    }

    @Test
    public void aPluggedHdmiIsReportedAsConnectedAtLogin() throws Exception {
        // Sticky, so the app's HDMI receiver still gets the plugged state when it registers at
        // login, after the broadcast was sent.
        device.app.sendStickyBroadcast(new Intent("android.intent.action.HDMI_PLUGGED").putExtra("state", true));
        loginAs("1001");
        JSONObject hdmi = new JSONObject(awaitPosted("/v1/hdmi_detection_details", 1).get(0).body);
        assertEquals("1001", hdmi.getString("display_id"));
        assertEquals("Connected", hdmi.getString("hdmi_status"));
    }

    @Test
    public void theDownloadedContentsSizeIsReportedInMegabytes() throws Exception {
        loginAs("1001");
        JSONObject bandwidth = new JSONObject(awaitPosted("/v1/downloaded_bandwidth", 1).get(0).body);
        assertEquals("1001", bandwidth.getString("display_id"));
        long bytes;
        try (Stream<Path> files = Files.walk(new File(NCSignageApp.getInstance().getContentsDir()).toPath())) {
            bytes = files.filter(Files::isRegularFile).mapToLong(file -> file.toFile().length()).sum();
        }
        // A megabyte here is 1048576 bytes, e.g. 3145728 bytes of contents report 3.0; the
        // tolerance allows for floating-point rounding.
        assertEquals(bytes / 1048576.0, bandwidth.getDouble("downloaded_bandwidth"), 1e-9);
    }

    @Test
    public void playAdAndMusicLogsAreUploadedEachHalfHourThenDeleted() throws Exception {
        ViewerActivity viewer = loginAs("1001");
        ((ViewerActivity) shadowOf(webView()).getJavascriptInterface("Android"))
                .insertContentsLog("302", "402", "2024-05-01T10:00:00.000Z", "2024-05-01T10:00:10.000Z");
        viewer.getViewerModel().insertAdsLog(new AdsLogEntity("ad-7", "2024-05-01 10:01:00", "2024-05-01 10:01:30",
                "Jio Ads", "ad.mp4", "An ad", "Not Applicable"));
        viewer.getViewerModel().insertSaavnLog(new JioSaavnLogEntity("song-9", "2024-05-01 10:02:00",
                "2024-05-01 10:05:00", "Jio Saavn", "song.mp3", "A song", "Not Applicable"));
        device.run(500);
        // Thirty minutes on the main looper fire the upload of all three logs, after half a second
        // lets the inserts settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));

        JSONObject played = new JSONObject(awaitPosted("/v1/played_logs_post", 1).get(0).body);
        assertEquals(1001, played.getInt("display_id"));
        // The contents log is the last entry of the posted data.
        JSONObject log = played.getJSONArray("data").getJSONObject(played.getJSONArray("data").length() - 1);
        assertEquals("302", log.getString("content_id"));
        assertEquals("402", log.getString("material_id"));
        SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        gmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Contents log times come in UTC and the portal gets them in the device's local zone, so
        // the expected value is parsed as UTC and formatted in the default zone.
        assertEquals(local.format(gmt.parse("2024-05-01T10:00:00.000")), log.getString("start_time"));
        assertEquals("Disconnected", log.getString("hdmi_status"));
        assertTrue(awaitPosted("/v1/log_details", 1).get(0).body.contains("\"content_id\":\"ad-7\""));
        assertTrue(awaitPosted("/v1/jiosaavn_log_details", 1).get(0).body.contains("\"content_id\":\"song-9\""));
        device.run(1000);
        DBHelper db = DBHelper.getInstance(device.app);
        // The three tables are counted on a worker thread, off the main looper; zero rows left
        // shows each log was deleted after its upload.
        assertEquals(0, (int) Executors.newSingleThreadExecutor().submit(() -> db.contentsLogDao().getAllContentLogs().size()
                + db.adsLogDao().getLogs(100).size() + db.saavnLogDao().getSaavnLogs(100).size()).get());
    }
}
