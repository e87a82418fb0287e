package com.galsavik.digitalsignageTv;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.galsavik.media.androidsdk.SDKActivity;
import com.galsavik.media.androidsdk.SaavnActivity;

import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;

import app.deeplink.JioSaavnSdk;
import app.ui.AdvancedZlaFetcher;
import app.ui.ApiClient;
import app.ui.DeferredLoginLauncher;
import app.ui.DeferredLoginWallFragment;
import app.ui.GlobalFlags;
import app.ui.HomeSections;
import app.ui.JioTuneCacheManager;
import app.ui.SaavnUtils;
import app.ui.SubscriptionManager;

/**
 * A run of the music SDK's screens in a host app (MusicHostExample's host) against the music
 * stand-in: each starts as a new process would, signed out, and the SDK opens its login wall.
 */
class MusicHostRun extends SignageStart {

    MusicHostRun() throws Exception {
        actAsDevice();
        newProcess();
        for (String user : new String[] {"listener1", "listener2", "listener3"}) {
            music().setPaid(user, null);
        }
        launch(new Intent(app, MusicHostExample.HostActivity.class));
        // the SDK opens its login wall once the launch data says no one is signed in; else the host's sign-in button does
        if (!runUntil(20_000, () -> screen() instanceof DeferredLoginWallFragment)) {
            JioSaavnSdk.openSdkActivity("login");
            runUntil(10_000, () -> screen() instanceof DeferredLoginWallFragment);
        }
    }

    /** A new process: the SDK's state in statics is gone. */
    static void newProcess() {
        ApiClient.userState = new HashMap<>();
        JioTuneCacheManager.instance = null;
        SubscriptionManager.instance = null;
        DeferredLoginLauncher.shown = false;
        DeferredLoginWallFragment.instance = null;
        SaavnActivity.currentActivity = SaavnActivity.D = null;
        JioSaavnSdk.cleanOnAppSwipe();
        JioSaavnSdk.fragmentRef = null;
        HomeSections.instance = null;
        JioSaavnSdk.appLaunched = false;
        JioSaavnSdk.loginInProgress = false;
        AdvancedZlaFetcher.loginZlaInProgress = false;
        SaavnUtils.deviceLimitShown = false;
        SaavnUtils.launchCount = 0; // a process makes at most 80 sessions
        GlobalFlags.enabled = false;
    }

    /** The carrier's zero-login of the user's subscriber (the device on the carrier's network). */
    void signInAsCarrier(String user) throws Exception {
        music().carrierUser = user;
        JioSaavnSdk.fetchAdvanceZla();
        runUntil(30_000, JioSaavnSdk::isLoggedIn);
        run(1000);
    }

    /** The process ends signed out, as the stand-in's sessions outlive it. */
    @Override
    protected void shutDown() {
        if (SaavnUtils.isLoggedIn()) {
            SaavnUtils.logout(app, "test");
        }
        super.shutDown();
        newProcess();
    }

    /** The text of the SDK's last toast (its own view), or null. */
    String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toastMessage)).getText().toString();
    }

    /** The texts the screen on top shows, one a line. */
    String text() {
        StringBuilder texts = new StringBuilder();
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>(List.of(top().getWindow().getDecorView()));
        while (!views.isEmpty()) {
            View view = views.pop();
            if (view instanceof TextView && view.isShown()) {
                texts.append(((TextView) view).getText()).append('\n');
            }
            for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {
                views.push(((ViewGroup) view).getChildAt(i));
            }
        }
        return texts.toString();
    }

    /** The SDK screen on top, or null. */
    Fragment screen() {
        return top() instanceof SDKActivity ? SaavnUtils.getCurrentFragment(SaavnActivity.currentActivity) : null;
    }
}
