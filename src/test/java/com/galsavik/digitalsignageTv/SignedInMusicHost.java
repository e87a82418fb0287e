package com.galsavik.digitalsignageTv;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;

import app.deeplink.JioSaavnSdk;
import app.ui.SaavnUtils;
import app.ui.ThemeManager;

/** A device with the example host of the music SDK (MusicHostExample) signed in as listener1, for one test. */
public abstract class SignedInMusicHost {

    protected final SignageStart device = new SignageStart();
    protected music.MusicStandIn music;

    @Before
    public void openHostSignedIn() throws Exception {
        device.actAsDevice();
        music = SignageStart.music();
        assertTrue(MusicHostExample.openHost(device).homeLoaded);
        assertTrue(device.runUntil(20_000, SaavnUtils::isLoggedIn));
    }

    @After
    public void closeHost() {
        device.shutDown();
        // the process ends, and the SDK's home screen with it
        JioSaavnSdk.fragmentRef = null;
        // a host that asked for the dark theme has gone with it
        ThemeManager.INSTANCE.themeEnabled = false;
        // and the sessions it made (updateSession stops at 80 a process)
        SaavnUtils.launchCount = 0;
    }

    /** The texts the screen on top shows. */
    protected String shown() {
        StringBuilder texts = new StringBuilder();
        collect(device.top().getWindow().getDecorView(), texts);
        return texts.toString();
    }

    static void collect(View view, StringBuilder texts) {
        if (view instanceof TextView && view.isShown()) {
            texts.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
