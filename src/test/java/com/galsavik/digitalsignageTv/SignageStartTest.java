/*
 * Drives the app from the splash screen through login to the viewer against a portal server. It
 * then checks that the viewer's WebView ends up loading the index.html that the device wrote into
 * its contents directory.
 */
package com.galsavik.digitalsignageTv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galsavik.digitalsignageTv.mvvm.ui.login.LoginActivity;
import com.galsavik.digitalsignageTv.ui.SplashScreenActivity;
import com.galsavik.digitalsignageTv.ui.ViewerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import portal.PortalStandIn;

/** The start path: splash, login with a display of the portal, viewer playing the page it downloaded. */
@RunWith(RobolectricTestRunner.class)
public class SignageStartTest {

    @Test
    public void loginWithAPortalDisplayReachesTheViewerPlayingTheDownloadedPage() throws Exception {
        // The portal is started before the device so that login has a server to reach, and the
        // finally block stops both even when an assertion fails.
        PortalStandIn portal = PortalStandIn.start(0);
        SignageStart device = new SignageStart();
        try {
            device.actAsDevice();
            device.launch(new Intent(device.app, SplashScreenActivity.class));
            // runUntil returns a boolean that assertTrue checks, so a condition still false when
            // the milliseconds run out fails the test.
            assertTrue(device.runUntil(10_000, () -> device.top() instanceof LoginActivity));
            device.login(portal, "1001", "signage1001");
            // Both conditions are needed: the viewer can be on top before its WebView has loaded
            // anything, and the 60-second bound leaves time for the page to be fetched.
            assertTrue(device.runUntil(60_000, () -> device.top() instanceof ViewerActivity
                    && shadowOf(webView(device)).getLastLoadedUrl() != null));

            File page = new File(NCSignageApp.getInstance().getContentsDir(), "viewer/index.html");
            assertEquals("file://" + page, shadowOf(webView(device)).getLastLoadedUrl());
            assertTrue(page.isFile());
        } finally {
            device.shutDown();
            portal.stop();
        }
    }

    private static WebView webView(SignageStart device) {
        // Assumes the viewer's WebView is the first child of the content frame; any other first
        // child makes this cast throw.
        return (WebView) ((ViewGroup) device.top().findViewById(android.R.id.content)).getChildAt(0);
    }
}
