package com.galsavik.digitalsignageTv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.galsavik.digitalsignageTv.mvvm.ui.login.LoginActivity;
import com.galsavik.digitalsignageTv.ui.SplashScreenActivity;
import com.galsavik.digitalsignageTv.ui.ViewerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import app.display.model.DisplayModel;
import portal.PortalStandIn;

/** B3, B4: a display logs in on the login screen and its session is kept; then the ways a login is refused. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends DeviceWithPortal {

    @Test
    public void loginSendsTheEncodedCredentialsWithTheDeviceFactsThenRedeemsTheCsrfTokenForAnAuthToken() {
        loginAs("1001");
        Map<String, String> signIn = portal.posted("/v1/displays/sign_in").get(0).fields;
        // The id and password are posted encoded; decode reverses that encoding.
        assertEquals("1001", decode(signIn.get("display_id")));
        assertEquals("signage1001", decode(signIn.get("password")));
        assertEquals("Signage_Android", signIn.get("os_type"));
        assertEquals("3.10.2.0", signIn.get("android_client_version"));
        assertEquals("5e1f0a2b3c4d5e6f", signIn.get("serial_Num"));
        assertEquals("Internal Storage", signIn.get("storage_type"));
        assertTrue(signIn.get("os_version").endsWith("Webview version: 120.0.6099.230"));
        DisplayModel display = NCSignageApp.getInstance().displayPreference;
        // The token request carries the CSRF token the app kept from sign in as
        // authenticity_token, and yields the auth token checked next.
        assertEquals(display.getCsrfToken(), portal.posted("/v1/displays/token").get(0).fields.get("authenticity_token"));
        assertNotNull(display.getAuthToken());
    }

    @Test
    public void aCompletedLoginIsStoredAndTheNextStartGoesStraightToTheViewerWithoutSigningIn() {
        loginAs("1001");
        String stored = device.app.getSharedPreferences("JS_PREFERENCE", Context.MODE_PRIVATE).getString("DISPLAY_PREF", "");
        // The plain JSON pair must not appear in what is stored, as the stored display is
        // encrypted.
        assertFalse("the display id is stored encrypted", stored.contains("\"displayId\":\"1001\""));
        // loadDisplayPreference reads the stored display back for comparison with what the login
        // kept.
        DisplayModel display = NCSignageApp.getInstance().loadDisplayPreference();
        assertEquals("1001", display.getDisplayId());
        assertEquals("signage1001", display.getDisplayPassword());
        assertTrue(display.getCookiesList().get(0).startsWith("js_digital_signage_session="));
        assertEquals(NCSignageApp.getInstance().displayPreference.getAuthToken(), display.getAuthToken());

        // Finishing the viewer and relaunching through the splash screen imitates a new start of
        // the app.
        viewer().finish();
        device.launch(new Intent(device.app, SplashScreenActivity.class));
        assertTrue(device.runUntil(5000, () -> device.top() instanceof ViewerActivity));
        // One sign_in post in total shows the second start reused the stored session.
        assertEquals(1, portal.posted("/v1/displays/sign_in").size());
    }

    @Test
    public void anEmptyIdPasswordOrServerIsRefusedOnTheScreenWithoutARequest() {
        device.launch(new Intent(device.app, LoginActivity.class));
        // Login with every field empty is refused with the generic invalid-input toast.
        device.top().findViewById(R.id.btnLogin).performClick();
        assertEquals(device.app.getString(R.string.pleaseEnterValid), ShadowToast.getTextOfLatestToast());
        // With id and password filled but no base URL or web socket host, the server toast is
        // shown instead.
        device.login("", "", "1001", "signage1001");
        assertEquals(device.app.getString(R.string.pleaseEnterValidServer), ShadowToast.getTextOfLatestToast());
        device.run(500);
        // Half a second of running, and still no post reached the portal.
        assertTrue(portal.posted().isEmpty());
    }

    @Test
    public void aWrongPasswordShowsThePortalsRefusalAndKeepsNoDisplay() {
        device.launch(new Intent(device.app, LoginActivity.class));
        device.login(portal, "1001", "wrong");
        assertRefused();
        assertEquals("Invalid display id or password", ShadowToast.getTextOfLatestToast());
        // A refused login leaves no stored display, so loadDisplayPreference returns null.
        assertNull(NCSignageApp.getInstance().loadDisplayPreference());
    }

    @Test
    public void anExpiredSubscriptionShowsTheSubscriptionDialog() {
        device.launch(new Intent(device.app, LoginActivity.class));
        device.login(portal, "1002", "signage1002");
        assertRefused();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertEquals("Subscription Expired!", ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void aPortalThatIsDownEndsTheLoginWithCannotConnect() throws Exception {
        PortalStandIn down = PortalStandIn.start(0);
        String baseUrl = down.baseUrl();
        String webSocketHost = down.webSocketUrl();
        down.stop();
        device.launch(new Intent(device.app, LoginActivity.class));
        device.login(baseUrl, webSocketHost, "1001", "signage1001");
        assertRefused();
        assertEquals(device.app.getString(R.string.cannot_connect_to_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutANetworkTheLoginStopsBeforeAnyRequest() {
        // A null active network makes the app treat the device as offline.
        shadowOf(device.app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        device.launch(new Intent(device.app, LoginActivity.class));
        device.login(portal, "1001", "signage1001");
        device.run(1000);
        assertEquals(device.app.getString(R.string.cannot_connect_to_network), ShadowToast.getTextOfLatestToast());
        assertTrue(portal.posted().isEmpty());
        assertTrue(device.top() instanceof LoginActivity);
    }

    /** The login screen stays, with its loader taken down. */
    private void assertRefused() {
        // Waits up to ten seconds for the loader to be hidden, the sign that the login ended.
        assertTrue(device.runUntil(10_000, () -> device.top().findViewById(R.id.rlLoaderContainer).getVisibility() == View.GONE));
        assertTrue(device.top() instanceof LoginActivity);
    }

    /** The login's encoding (AppUtils.encodeWithNoise): Base64 of "$$$$" + Base64 + five noise characters. */
    private static String decode(String field) {
        // The MIME decoder tolerates line breaks inside the field.
        String outer = new String(Base64.getMimeDecoder().decode(field), StandardCharsets.UTF_8);
        // substring drops the four "$" characters and the five noise characters, e.g. a
        // 17-character outer string leaves characters 4 to 11, an 8-character inner Base64.
        return new String(Base64.getMimeDecoder().decode(outer.substring(4, outer.length() - 5)), StandardCharsets.UTF_8);
    }
}
