/*
 * Takes the SDK's sign-in through the carrier, phone and OTP, email login and sign-up paths, and
 * checks the logged-in state and the requests the music server recorded. Tests start from the
 * login wall that the host shows while no one is signed in. They drive its fragments by setting
 * their inputs and calling their submit methods directly.
 */
package com.galsavik.digitalsignageTv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.galsavik.media.androidsdk.SaavnActivity;

import app.deeplink.JioSaavnSdk;
import app.ui.LibraryFragment;
import app.ui.DeferredLoginWallFragment;
import app.ui.LoginOtpFragment;
import app.ui.SaavnUtils;
import app.ui.UrlBuilder;

/** The music SDK's sign-in jobs in a host app, against the music stand-in's plain sign-in. */
@RunWith(RobolectricTestRunner.class)
public class MusicSignInTest extends DeviceWithMusicHost {

    @Test
    public void carrierZeroLoginSignsTheSubscriberIn() throws Exception {
        host.signInAsCarrier("listener1");
        assertTrue(JioSaavnSdk.isLoggedIn());
        // The first login request recorded must be for listener1.
        assertEquals("listener1", SignageStart.music().received("user.jiologin").get(0).user);
    }

    @Test
    public void everyScreenButLoginNeedsASignedInUser() throws Exception {
        assertTrue(host.screen() instanceof DeferredLoginWallFragment);
        // Once the wall's activity is finished, the library is requested while still signed out,
        // and it must not open.
        SaavnActivity.currentActivity.finish();
        host.run(1000);
        JioSaavnSdk.openSdkActivity("library");
        host.run(2000);
        assertFalse(host.screen() instanceof LibraryFragment);
        host.signInAsCarrier("listener1");
        // After signing in, the same request opens the library.
        JioSaavnSdk.openSdkActivity("library");
        assertTrue(host.runUntil(10_000, () -> host.screen() instanceof LibraryFragment));
    }

    @Test
    public void phoneAndOtpSignIn() throws Exception {
        DeferredLoginWallFragment wall = (DeferredLoginWallFragment) host.screen();
        wall.showPhoneScreen();
        wall.phoneInput.setText("9000001001");
        // The submit call is static and takes the wall whose phone input is read.
        DeferredLoginWallFragment.submitPhoneNumber(wall);
        assertTrue(host.runUntil(10_000, () -> host.screen() instanceof LoginOtpFragment));
        LoginOtpFragment otp = (LoginOtpFragment) host.screen();
        otp.otpInput.setText("111111");
        // A wrong code leaves the user signed out and shows the error toast.
        otp.submitOtp();
        host.run(2000);
        assertFalse(SaavnUtils.isLoggedIn());
        assertEquals("The OTP is wrong.", host.toast());
        // The second code is one the server accepts.
        otp.otpInput.setText("432100");
        otp.submitOtp();
        assertTrue(host.runUntil(10_000, SaavnUtils::isLoggedIn));
    }

    @Test
    public void emailSignInAndLogout() throws Exception {
        DeferredLoginWallFragment wall = (DeferredLoginWallFragment) host.screen();
        wall.showLoginScreen();
        wall.usernameInput.setText("asha@example.com");
        wall.passwordInput.setText("listen1001");
        wall.submitLogin();
        assertTrue(host.runUntil(10_000, SaavnUtils::isLoggedIn));
        // Successful email sign-in must leave a session cookie stored.
        assertTrue(UrlBuilder.getCookieValue("ssid") != null);
        // logout takes a source label, and the state reads as signed out straight away, with no
        // wait.
        SaavnUtils.logout(host.app, "settings");
        assertFalse(SaavnUtils.isLoggedIn());
    }

    @Test
    public void emailSignUp() throws Exception {
        DeferredLoginWallFragment wall = (DeferredLoginWallFragment) host.screen();
        wall.showSignUpScreen();
        ((TextView) wall.signupLayout.findViewById(com.galsavik.digitalsignageTv.R.id.usernameInput)).setText("new@example.com");
        ((TextView) wall.signupLayout.findViewById(com.galsavik.digitalsignageTv.R.id.passwordInput)).setText("secret");
        ((TextView) wall.signupLayout.findViewById(com.galsavik.digitalsignageTv.R.id.confirmPasswordInput)).setText("secret");
        // The sign-up fields live inside signupLayout and are filled by id before the form is
        // submitted.
        wall.submitSignUp();
        assertTrue(host.runUntil(10_000, SaavnUtils::isLoggedIn));
        // The account must be created with the email that was typed in.
        assertEquals("new@example.com", SignageStart.music().received("user.createV2").get(0).params.get("email"));
    }
}
