package com.galsavik.digitalsignageTv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galsavik.digitalsignageTv.mvvm.ui.login.LoginActivity;
import com.galsavik.digitalsignageTv.ui.ViewerActivity;

import org.junit.After;
import org.junit.Before;

import java.util.List;

import portal.PortalStandIn;

/**
 * A device run by the start's host and the portal stand-in, for one test. loginAs logs a display
 * of the portal in on the login screen as its user would, and waits until the viewer has its
 * contents.
 */
public abstract class DeviceWithPortal {

    protected SignageStart device;
    protected PortalStandIn portal;

    @Before
    public void startDevice() throws Exception {
        portal = PortalStandIn.start(0);
        device = new SignageStart();
        device.actAsDevice();
    }

    @After
    public void stopDevice() throws Exception {
        device.shutDown();
        portal.stop();
    }

    protected ViewerActivity loginAs(String displayId) {
        if (!(device.top() instanceof LoginActivity)) {
            device.launch(new Intent(device.app, LoginActivity.class));
        }
        device.login(portal, displayId, "signage" + displayId);
        assertTrue("display " + displayId + " reaches the viewer playing its contents", device.runUntil(30_000, () ->
                device.top() instanceof ViewerActivity && shadowOf(webView()).getLastLoadedUrl() != null
                        && !NCSignageApp.getInstance().getContentHash().isEmpty()));
        return viewer();
    }

    protected ViewerActivity viewer() {
        return (ViewerActivity) device.top();
    }

    protected WebView webView() {
        return (WebView) ((ViewGroup) device.top().findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Sends the portal's command to the logged-in display. */
    protected void command(String line) {
        assertEquals("displays connected to the portal", 1, portal.sendCommand(line));
    }

    /** Runs the device until the app has posted to path at least count times, and returns those posts. */
    protected List<PortalStandIn.Posted> awaitPosted(String path, int count) {
        device.runUntil(10_000, () -> portal.posted(path).size() >= count);
        List<PortalStandIn.Posted> posted = portal.posted(path);
        assertTrue(count + " posts to " + path + ", got " + posted.size(), posted.size() >= count);
        return posted;
    }
}
