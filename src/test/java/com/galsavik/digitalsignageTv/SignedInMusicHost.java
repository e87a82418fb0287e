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

    /** Taps a text the screen on top shows, as a finger would: the view around it that takes clicks gets the click. */
    protected void tap(String text) {
        View view = find(device.top().getWindow().getDecorView(), TextView.class, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The first shown view of a kind in a view tree, with a given text if one is given. */
    static View find(View view, Class<?> kind, String text) {
        if (kind.isInstance(view) && view.isShown() && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), kind, text);
            if (found != null) {
                return found;
            }
        }
        return null;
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
