/*
 * Tests the login screen's hidden settings panel, its USB and HDMI lock buttons and its terms and
 * privacy links, each test starting on a freshly launched LoginActivity. Welcome taps are spaced
 * by idling the main looper a set time, so the test controls the tap rhythm that opens the panel.
 * The settings test picks environment, storage, JS type and orientation and reads back the app's
 * values; the lock test collects the broadcasts in the order sent; the link test opens each page
 * and returns.
 */
package com.galsavik.digitalsignageTv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.galsavik.digitalsignageTv.mvvm.ui.login.LoginActivity;
import com.galsavik.digitalsignageTv.ui.TermsAndPrivacyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** B5, B6, B7: the login screen's hidden settings, its USB and HDMI lock buttons and its terms and privacy pages. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest extends DeviceWithPortal {

    /**
     * Kept so later steps can tell a return to this same screen from a new one.
     */
    private Activity login;

    @Before
    public void openLoginScreen() {
        device.launch(new Intent(device.app, LoginActivity.class));
        login = device.top();
    }

    @Test
    public void sevenQuickWelcomeTapsOpenTheSettingsThatStoreEnvironmentStorageJsTypeAndOrientation() {
        // Seven taps 100 ms apart span 600 ms from first to last, inside two seconds, so the panel
        // shows.
        tapWelcome(7, 100);
        assertEquals(View.VISIBLE, login.findViewById(R.id.llEnv).getVisibility());
        ((Spinner) login.findViewById(R.id.spinnerEnv)).setSelection(AppConstants.ServerEnvironment.SIT1.ordinal());
        // Running 200 ms lets the spinner's selection reach the app's base URL and web socket
        // host.
        device.run(200);
        assertEquals("https://sit1.signage.example", NCSignageApp.getInstance().getBaseUrl());
        assertEquals("wss://sit1.signage.example:8005", NCSignageApp.getInstance().getWebSocketHost());
        login.findViewById(R.id.rbExternal).performClick();
        assertTrue(NCSignageApp.getInstance().isUsingExternalStorage());
        login.findViewById(R.id.rbOldJs).performClick();
        assertEquals("Old JS", NCSignageApp.getInstance().getJsType());
        ((TextView) login.findViewById(R.id.etDeviceId)).setText("1001");
        // Choosing portrait recreates the screen, which the next assertions see as a new top
        // activity.
        login.findViewById(R.id.rbPortrait).performClick();
        assertEquals("portrait", NCSignageApp.getInstance().getOrientation());
        assertTrue("the screen reloads in the new orientation", device.runUntil(1000, () -> device.top() != login));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, device.top().getRequestedOrientation());
        // The id typed before the switch must survive into the recreated screen.
        assertEquals("1001", ((TextView) device.top().findViewById(R.id.etDeviceId)).getText().toString());
    }

    @Test
    public void welcomeTapsMoreThanTwoSecondsApartOrFewerThanSevenLeaveTheSettingsHidden() {
        // Six quick taps, one short of seven, leave the panel hidden.
        tapWelcome(6, 100);
        assertEquals(View.GONE, login.findViewById(R.id.llEnv).getVisibility());
        // Idling 2100 ms puts the next tap more than two seconds after the last, so it cannot
        // complete the count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        tapWelcome(1, 0);
        assertEquals(View.GONE, login.findViewById(R.id.llEnv).getVisibility());
    }

    @Test
    public void usbAndHdmiButtonsBroadcastTheirLocksToTheSetTopBox() {
        login.findViewById(R.id.btnEnableUSB).performClick();
        login.findViewById(R.id.btnDisableUSB).performClick();
        login.findViewById(R.id.btnEnableHdmi).performClick();
        login.findViewById(R.id.btnDisableHdmi).performClick();
        List<String> sent = new ArrayList<>();
        for (Intent intent : shadowOf(device.app).getBroadcastIntents()) {
            // Only the app's lock actions are kept; other broadcasts of the app are skipped.
            if (intent.getAction().startsWith("com.intent.action.")) {
                sent.add(intent.getAction() + "=" + intent.getStringExtra("status"));
            }
        }
        // The order follows the clicks, and the status extra is the string "true" or "false".
        assertEquals(List.of("com.intent.action.USB_LOCK=true", "com.intent.action.USB_LOCK=false",
                "com.intent.action.HDMI_LOCK=true", "com.intent.action.HDMI_LOCK=false"), sent);
    }

    @Test
    public void termsAndPrivacyLinksOpenTheirPagesWhoseBackControlsReturn() {
        login.findViewById(R.id.tvTermsCondition).performClick();
        assertPage("Terms and Conditions", "https://signage.example/mob-terms-condtions");
        device.top().findViewById(R.id.ivBack).performClick();
        // Back must return to the same login activity, not start a new one.
        assertTrue(device.runUntil(1000, () -> device.top() == login));
        login.findViewById(R.id.tvPrivacyPolicy).performClick();
        assertPage("Privacy Policy", "https://signage.example/mob-privacy-policy");
        // The privacy page's back control has a different id from the terms page's.
        device.top().findViewById(R.id.btnBack).performClick();
        assertTrue(device.runUntil(1000, () -> device.top() == login));
    }

    private void assertPage(String title, String url) {
        assertTrue(device.runUntil(1000, () -> device.top() instanceof TermsAndPrivacyActivity));
        assertEquals(title, ((TextView) device.top().findViewById(R.id.tvPageTitle)).getText().toString());
        assertEquals(url, shadowOf((android.webkit.WebView) device.top().findViewById(R.id.webView)).getLastLoadedUrl());
    }

    private void tapWelcome(int taps, long apartMillis) {
        for (int i = 0; i < taps; i++) {
            login.findViewById(R.id.tvWelcome).performClick();
            // The looper idles after every tap, the last one included, so delayed work of each tap
            // runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(apartMillis));
        }
    }
}
