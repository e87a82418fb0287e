/*
 * Logs in as display 1001 before each test and checks the contents directory against the portal
 * stub's web files. Further tests cover how an update request behaves when the stored content hash
 * differs from or matches the portal's, and that the company logo is saved. Waits go through the
 * stored hash, the view model's download status or the portal's recorded posts.
 */
package com.galsavik.digitalsignageTv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galsavik.digitalsignageTv.mvvm.data.ContentsDownloadStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** B8, B9, B17: the content hash check, the content download and the company logo, for a display logged in. */
@RunWith(RobolectricTestRunner.class)
public class ViewerContentTest extends DeviceWithPortal {

    /**
     * A path relative to the working directory, pointing at the files the portal stub serves.
     */
    private static final Path WEB = Paths.get("stubs/server/portal/data/web");
    /**
     * Set in login once the display is logged in.
     */
    private File contents;

    @Before
    public void login() {
        loginAs("1001");
        contents = new File(NCSignageApp.getInstance().getContentsDir());
    }

    @Test
    public void theDownloadHoldsTheViewerPageItsScriptsSchedulesTemplatesAndMedia() throws Exception {
        String page = read("viewer/index.html");
        assertTrue(page.contains("<meta name=\"ds-pagename\" content=\"viewer\">"));
        // The page is written with this portal's base URL and the display id.
        assertTrue(page.contains("window.API_PATH = '" + portal.baseUrl() + "/v1'"));
        assertTrue(page.contains("window.DISPLAY_ID = '1001'"));
        assertTrue(page.contains("<script src=\"javascripts/viewer.js\">"));
        assertArrayEquals(Files.readAllBytes(WEB.resolve("javascripts/viewer.js")), bytes("viewer/javascripts/viewer.js"));
        assertArrayEquals(Files.readAllBytes(WEB.resolve("stylesheets/viewer.css")), bytes("viewer/stylesheets/viewer.css"));
        assertTrue(read("json/schedule.js").contains("loadSchedule("));
        assertTrue(read("json/schedule_for_part.js").contains("loadScheduleForPart("));
        assertTrue(read("json/cm_set.js").contains("loadCMSet("));
        assertTrue(read("json/templates.js").contains("loadTemplates("));
        assertTrue(read("viewer/javascripts/ds/content_templates/image/slide.ejs.js").contains("loadEJS("));
        // Media is saved under resource_files by numeric id, not by its portal file name.
        assertArrayEquals(Files.readAllBytes(WEB.resolve("files/welcome.png")), bytes("resource_files/502"));
        assertArrayEquals(Files.readAllBytes(WEB.resolve("files/logo.png")), bytes("resource_files/501"));
    }

    @Test
    public void contentsOlderThanThePortalsHashAreDownloadedAgainOnAnUpdateRequest() throws Exception {
        // The hash stays empty until the login's download finishes.
        assertTrue("the hash is stored after the download", device.runUntil(5000, () -> !NCSignageApp.getInstance().getContentHash().isEmpty()));
        String hash = NCSignageApp.getInstance().getContentHash();
        String page = read("viewer/index.html");
        device.run(1100); // a page downloaded later carries a later download time
        // an update whose stylesheet fails leaves the page on screen as it was
        portal.missing.add("/stylesheets/viewer.css");
        // A hash unlike the portal's makes the next update request download again.
        NCSignageApp.getInstance().setContentHash("older contents");
        command("request_update_content");
        assertTrue(device.runUntil(10_000, () -> viewer().getViewerModel().getContentsDownloadStatus().getValue() == ContentsDownloadStatus.FAILURE));
        // The failed update leaves the page as before, with no leftover index.html_ copy.
        assertEquals(page, read("viewer/index.html"));
        assertFalse(new File(contents, "viewer/index.html_").exists());
        portal.missing.clear();
        command("request_update_content");
        // The second bandwidth report comes from the successful retry.
        awaitPosted("/v1/downloaded_bandwidth", 2);
        // The retry stores the portal's hash again, the same one the login's download stored.
        assertTrue(device.runUntil(5000, () -> hash.equals(NCSignageApp.getInstance().getContentHash())));
    }

    @Test
    public void anUnchangedContentHashDownloadsNothing() {
        awaitPosted("/v1/downloaded_bandwidth", 1); // the login's download reports its size on a task of its own
        // Counts the checks so far, so the wait below catches the one this command adds.
        int checks = portal.posted("/v1/content_hash_security").size();
        command("request_update_content");
        awaitPosted("/v1/content_hash_security", checks + 1);
        device.run(2000);
        // Only the login's report exists, so the unchanged hash led to no download.
        assertEquals(1, portal.posted("/v1/downloaded_bandwidth").size());
    }

    @Test
    public void theCompanyLogoIsDownloadedAtLogin() throws Exception {
        File logo = new File(NCSignageApp.getInstance().getLogoImageDir(), "companyLogo.png");
        assertTrue(device.runUntil(5000, logo::isFile));
        assertArrayEquals(Files.readAllBytes(WEB.resolve("files/logo.png")), Files.readAllBytes(logo.toPath()));
    }

    private byte[] bytes(String path) throws Exception {
        return Files.readAllBytes(new File(contents, path).toPath());
    }

    private String read(String path) throws Exception {
        // The files are decoded as UTF-8.
        return new String(bytes(path), java.nio.charset.StandardCharsets.UTF_8);
    }
}
