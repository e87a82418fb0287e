/*
 * Checks playback sync between two displays over loopback WebSockets, with the test playing the
 * other display's side through the app's own SlaveClient or MasterSocketServer. Each test signs
 * the device in with a display code, records the page loaded after login and blanks the WebView. A
 * later reload of that same page is the sign that playback restarted. The shared Recording base
 * answers the other ConnectionCallback methods with nothing, so each test supplies only
 * onSyncRestart to capture or hand out a restart time.
 */
package com.galsavik.digitalsignageTv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.signage.sync.MasterSocketServer;
import app.signage.sync.SlaveClient;
import callbacks.ConnectionCallback;

/**
 * B20: playback sync between a master display and its slaves over the LAN (here loopback). The
 * display under test is one side; the other display's side is the app's own class for that role.
 */
@RunWith(RobolectricTestRunner.class)
public class MasterSlaveSyncTest extends DeviceWithPortal {

    @Test
    public void aMasterDisplayRestartsWithEachNewSlaveAndHandsItTheRestartTime() throws Exception {
        // With this code the device acts as the master, serving on the port read from the display
        // preferences below.
        loginAs("1006");
        // Kept so that a reload of this same URL, after the blank page set next, marks the
        // restart.
        String page = shadowOf(webView()).getLastLoadedUrl();
        webView().loadUrl("about:blank");
        // Written from the socket callback while runUntil polls it, so a concurrent list is used.
        List<Long> restarts = new CopyOnWriteArrayList<>();
        // Lower bound for the restart time the master hands out; it must fall between this and the
        // moment of the check.
        long before = System.currentTimeMillis();
        // Gives the device time to start its server before the slave connects.
        device.run(500);
        SlaveClient slave = new SlaveClient(new URI("ws://127.0.0.1:" + NCSignageApp.getInstance().displayPreference.getMasterDisplayPort()),
                new Recording() {
                    @Override
                    public void onSyncRestart(long restartTime, boolean fromMaster) {
                        restarts.add(restartTime);
                    }
                });
        try {
            slave.startClient();
            // Both must happen within 5 seconds: the slave received a restart time, and the master
            // itself reloaded its page.
            assertTrue(device.runUntil(5000, () -> !restarts.isEmpty() && page.equals(shadowOf(webView()).getLastLoadedUrl())));
            assertTrue(restarts.get(0) >= before && restarts.get(0) <= System.currentTimeMillis());
        } finally {
            // Closed in finally so a failed assertion does not leave the connection open into the
            // next test.
            slave.closeWebSocketClient();
        }
    }

    @Test
    public void aSlaveDisplayKeepsTryingItsMasterAndRestartsAtTheTimeItHandsOut() {
        loginAs("1007");
        String page = shadowOf(webView()).getLastLoadedUrl();
        webView().loadUrl("about:blank");
        List<Long> handedOut = new CopyOnWriteArrayList<>();
        // The test is the master here: when the device connects, it hands out a restart 3 seconds
        // ahead and broadcasts it as a restart_time JSON message.
        MasterSocketServer.startServer(new Recording() {
            @Override
            public void onSyncRestart(long restartTime, boolean fromMaster) {
                // Only the first handed-out value is ever broadcast; the size check at the end
                // confirms the callback ran once.
                handedOut.add(System.currentTimeMillis() + 3000);
                MasterSocketServer.broadCastToSlave(new JSONObject(java.util.Map.of("restart_time", handedOut.get(0))).toString());
            }
        }, NCSignageApp.getInstance().displayPreference.getMasterDisplayPort());
        try {
            device.run(500);
            // Advances the main looper by 20 seconds so any pending reconnect attempt of the slave
            // comes due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
            assertTrue("the slave reconnects", device.runUntil(5000, () -> !handedOut.isEmpty()));
            device.run(1000);
            // One second after the handout, still about two seconds before the restart time, the
            // page must still be blank: the slave waits for the time instead of restarting on
            // receipt.
            assertEquals("not before the restart time", "about:blank", shadowOf(webView()).getLastLoadedUrl());
            // Past the 3-second mark the original page is reloaded.
            assertTrue(device.runUntil(5000, () -> page.equals(shadowOf(webView()).getLastLoadedUrl())));
            assertEquals(1, handedOut.size());
        } finally {
            // Stopped in finally so the port is free for the next test.
            MasterSocketServer.stopServer();
        }
    }

    /** The other display's side of the sync. */
    private abstract static class Recording implements ConnectionCallback {
        /**
         * Every other ConnectionCallback method is a no-op here, so each anonymous subclass only
         * has to supply onSyncRestart.
         */
        @Override
        public void onMasterServerClosed() {
        }

        @Override
        public void onMasterServerError(String message) {
        }

        @Override
        public void onSlaveClientConnected() {
        }

        @Override
        public void onMasterVideoPosition(long position, String videoName, long originalMessageId) {
        }

        @Override
        public void onSlaveClientClosed() {
        }

        @Override
        public void onSlaveClientError(String message) {
        }
    }
}
