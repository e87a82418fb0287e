/*
 * Drives a display logged in as 1001 or 1004 with portal commands and checks what the app does for
 * each one. The commands cover screenshot and log uploads, WebSocket replies, volume and reboot,
 * page reload, clearing stored data, restart, logout and display info refresh, plus app updates.
 * Every test logs in first, sends a command string, then polls the portal's recorded posts or
 * Robolectric state with runUntil or awaitPosted rather than sleeping for a fixed time. The
 * helpers at the end read the WebView's Android interface, find a WebSocket reply by its request
 * id, look for a broadcast and count play log rows on a worker thread.
 */
package com.galsavik.digitalsignageTv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.util.Base64;

import com.galsavik.digitalsignageTv.mvvm.data.DBHelper;
import com.galsavik.digitalsignageTv.mvvm.ui.login.LoginActivity;
import com.galsavik.digitalsignageTv.ui.ViewerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import app.display.model.DisplayModel;

/** B11, B18, B19: the portal's WebSocket commands to a display logged in, as the viewer carries them out. */
@RunWith(RobolectricTestRunner.class)
public class ViewerCommandsTest extends DeviceWithPortal {

    @Test
    public void screenCaptureAndDebugLogCommandsUploadAScreenshotAndTheLogFile() throws Exception {
        loginAs("1001");
        command("request_for_screen_caps requesting_user=7");
        JSONObject capture = new JSONObject(awaitPosted("/screen_capture_response", 1).get(0).body);
        // The requesting_user value from the command comes back as display_screen_id.
        assertEquals("7", capture.getString("display_screen_id"));
        byte[] jpeg = Base64.decode(capture.getString("base64_screenshot"), Base64.DEFAULT);
        // A decoded screenshot must start with 0xFF 0xD8, the JPEG start-of-image marker.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);

        // Idling past the flush ensures the log file has content, which is checked at the end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31)); // the log buffer goes to the file each 30 s
        command("request_for_debug_logs emailid=ops@example.com");
        Map<String, String> upload = awaitPosted("/v1/upload_debugLog", 1).get(0).fields;
        assertEquals("1001", upload.get("display_id"));
        assertEquals("ops@example.com", upload.get("emailid"));
        // The upload field holds a local path, whose file name must match the app's log file.
        assertTrue(upload.get("upload").endsWith(new File(AppLogger.logFilePath).getName()));
        assertTrue(Files.size(Paths.get(upload.get("upload"))) > 0);
    }

    @Test
    public void currentContentCommandRepliesWithTheContentThePageReportedLast() throws Exception {
        loginAs("1001");
        command("current_content requestId=r1");
        // Before the page has logged anything, the reply carries no contentId.
        assertFalse(new JSONObject(reply("r1")).has("contentId"));
        // Calls the interface as the page would, reporting content 302 as played.
        page().insertContentsLog("302", "402", "2024-05-01T10:00:00.000Z", "2024-05-01T10:00:10.000Z");
        command("current_content requestId=r2");
        assertEquals(302, new JSONObject(reply("r2")).getLong("contentId"));
    }

    @Test
    public void volumeAndRebootCommandsSetTheMusicVolumeAndAskTheSetTopBoxToReboot() {
        loginAs("1001");
        command("volume_percentage 40");
        command("request_reboot");
        AudioManager audio = device.app.getSystemService(AudioManager.class);
        // With integer division, a maximum of 15 gives 15 * 40 / 100 = 6.
        int expected = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 40 / 100;
        // Both the volume and the reboot broadcast must hold within 3 s.
        assertTrue(device.runUntil(3000, () -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == expected
                && sent("com.rjil.jiostbsetting.reboot")));
    }

    @Test
    public void playbackResetReloadsThePageAndClearMemoryDeletesContentsAndLogsThenDownloadsAgain() throws Exception {
        ViewerActivity viewer = loginAs("1001");
        String page = shadowOf(webView()).getLastLoadedUrl();
        // Blanking the page first means the saved URL only comes back if the command reloads it.
        webView().loadUrl("about:blank");
        command("request_playback_reset");
        assertTrue(device.runUntil(3000, () -> page.equals(shadowOf(webView()).getLastLoadedUrl())));

        int logs = contentLogs();
        page().insertContentsLog("302", "402", "2024-05-01T10:00:00.000Z", "2024-05-01T10:00:10.000Z");
        // Gives the insert time to reach the database before counting.
        device.run(500);
        assertEquals(logs + 1, contentLogs());
        File schedule = new File(NCSignageApp.getInstance().getContentsDir(), "json/schedule.js");
        // Writing "stale" over the schedule means the check below proves it was downloaded again.
        Files.writeString(schedule.toPath(), "stale");
        command("clear_memory");
        // The second bandwidth report is the download after clear_memory; the first is the
        // login's.
        awaitPosted("/v1/downloaded_bandwidth", 2);
        assertEquals(0, contentLogs());
        assertTrue(Files.readString(schedule.toPath()).contains("loadSchedule("));
    }

    @Test
    public void relaunchCommandRestartsTheAppIntoTheViewerWithItsStoredSession() {
        ViewerActivity viewer = loginAs("1001");
        command("relaunch_app");
        assertTrue(device.runUntil(8000, () -> device.top() instanceof ViewerActivity && device.top() != viewer));
        assertTrue(viewer.isDestroyed());
        // A single sign-in post, the login's, shows the restart reused the stored session.
        assertEquals(1, portal.posted("/v1/displays/sign_in").size());
    }

    @Test
    public void sessionEndingCommandsForgetTheDisplayAndReturnToTheLoginScreen() {
        for (String command : List.of("logout_app", "delete_display", "request_display_reassign", "request_password_update")) {
            // Each command ends the session, so every pass logs in again.
            loginAs("1001");
            command(command);
            assertTrue(command, device.runUntil(3000, () -> device.top() instanceof LoginActivity));
            // Both the in-memory preference and the stored one must be gone.
            assertNull(command, NCSignageApp.getInstance().displayPreference);
            assertNull(command, NCSignageApp.getInstance().loadDisplayPreference());
        }
    }

    @Test
    public void displayInfoCommandsTakeThePortalsCurrentInfoIntoTheStoredDisplay() {
        loginAs("1001");
        List<String> commands = List.of("request_for_display_on_off_time", "request_for_display_logo",
                "app_auto_relaunchenabled", "sync_role_update");
        for (int i = 0; i < commands.size(); i++) {
            DisplayModel display = NCSignageApp.getInstance().displayPreference;
            // A local off time of 23:30 differs from the 22:00 the portal's info gives, so the
            // change shows the refresh.
            display.setDisplayOffTime("23:30");
            NCSignageApp.getInstance().setDisplayPreference(display);
            command(commands.get(i));
            // The my_info count grows by one with each command.
            awaitPosted("/v1/displays/my_info", i + 1);
            assertTrue(commands.get(i), device.runUntil(3000, () ->
                    "22:00".equals(NCSignageApp.getInstance().loadDisplayPreference().getDisplayOffTime())));
        }
    }

    @Test
    public void aDisplayWithAutoUpdateDownloadsTheNewerApkFromThePortalAndOpensTheInstaller() throws Exception {
        loginAs("1004");
        // the login answer's offer, from the viewer's start
        assertTrue(device.runUntil(5000, () -> !device.otherApps.isEmpty()));
        Intent install = device.otherApps.get(0);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The downloaded APK must match the portal stub's file byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/portal/data/web/signageapp/android_js/JS_Android.apk")),
                Files.readAllBytes(new File(NCSignageApp.getInstance().getDownloadsDir(), "JS_Android.apk").toPath()));
        // the portal's display-info command's offer
        command("request_for_display_logo");
        assertTrue(device.runUntil(5000, () -> device.otherApps.size() == 2));
    }

    /** The viewer page's side of the app, window.Android. */
    private ViewerActivity page() {
        // The object registered as window.Android is the ViewerActivity itself.
        return (ViewerActivity) shadowOf(webView()).getJavascriptInterface("Android");
    }

    private String reply(String requestId) {
        // If no reply arrives within 3 s, orElseThrow below fails with NoSuchElementException.
        device.runUntil(3000, () -> portal.posted("websocket").stream().anyMatch(p -> p.body.contains(requestId)));
        return portal.posted("websocket").stream().filter(p -> p.body.contains(requestId)).findFirst().orElseThrow().body;
    }

    private boolean sent(String action) {
        // Searches every broadcast the application has sent since the test began.
        return shadowOf(device.app).getBroadcastIntents().stream().anyMatch(intent -> action.equals(intent.getAction()));
    }

    /** Rows in the play log table; Room reads off the main thread. */
    private int contentLogs() throws Exception {
        // get() blocks until the worker finishes, so the count is returned synchronously.
        return Executors.newSingleThreadExecutor().submit(() ->
                DBHelper.getInstance(device.app).contentsLogDao().getAllContentLogs().size()).get();
    }
}
