/*
 * Tests the three outcomes of the splash screen. With permissions granted, it shows the version
 * and moves on to login after about two seconds. On a build whose tags include test-keys, it shows
 * only a rooted-device alert whose OK button closes the app. With a permission denied, it requests
 * that permission and stays. Each test launches SplashScreenActivity on the device that
 * DeviceWithPortal provides and advances time with run and runUntil.
 */
package com.galsavik.digitalsignageTv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.galsavik.digitalsignageTv.mvvm.ui.login.LoginActivity;
import com.galsavik.digitalsignageTv.ui.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import java.util.Arrays;

/** B2: the splash checks root and permissions, then opens the login screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest extends DeviceWithPortal {

    @Test
    public void splashWithItsPermissionsGrantedOpensTheLoginScreenAfterTwoSeconds() {
        device.launch(new Intent(device.app, SplashScreenActivity.class));
        // The version label is read right after launch, before any time is advanced.
        assertEquals("Version: 1.18.27", ((TextView) device.top().findViewById(R.id.version_tv)).getText().toString());
        // Still on the splash at 1.5 seconds and on login within 2 more, so the switch must fall
        // between 1.5 and 3.5 seconds.
        device.run(1500);
        assertTrue(device.top() instanceof SplashScreenActivity);
        assertTrue(device.runUntil(2000, () -> device.top() instanceof LoginActivity));
    }

    @Test
    public void rootedDeviceOnlyShowsTheAlertWhoseOkClosesTheApp() {
        // A tags string containing test-keys is what marks this build as rooted for the splash's
        // check.
        ShadowBuild.setTags("release-keys,test-keys");
        device.launch(new Intent(device.app, SplashScreenActivity.class));
        // Three seconds is past the switch time of the first test, so still being on the splash
        // shows that the alert held back the login screen.
        device.run(3000);
        assertTrue(device.top() instanceof SplashScreenActivity);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(device.app.getString(R.string.rooted_device_alert_mgs_mm), shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A null top means no activity is left once OK is clicked.
        assertTrue(device.runUntil(1000, () -> device.top() == null));
    }

    @Test
    public void aMissingPermissionIsAskedForAndTheSplashWaits() {
        // Only READ_PHONE_STATE is denied, so the request must list exactly that one permission.
        shadowOf(device.app).denyPermissions("android.permission.READ_PHONE_STATE");
        device.launch(new Intent(device.app, SplashScreenActivity.class));
        device.run(3000);
        assertTrue(device.top() instanceof SplashScreenActivity);
        assertEquals(Arrays.asList("android.permission.READ_PHONE_STATE"),
                Arrays.asList(shadowOf(device.top()).getLastRequestedPermission().requestedPermissions));
        // Not finishing shows that the splash waits for the permission answer instead of closing.
        assertFalse(device.top().isFinishing());
    }
}
