package com.galsavik.digitalsignageTv;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.galsavik.media.androidsdk.SDKActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.deeplink.JioSaavnSdk;
import app.ui.Media;
import app.ui.PlayerQueue;
import w2.SdkListener;

/**
 * An example host of the music SDK other than the signage app, opening the SDK's screens as such
 * an app does: its screen starts the SDK with its listener (JioSaavnSdk.init), logs its user in by
 * the carrier's zero-login (JioSaavnSdk.fetchAdvanceZla; the device is on the carrier's network as
 * the music stand-in's user -Dmusic.user, listener1), embeds the SDK's home screen
 * (JioSaavnSdk.getFragment) and opens the SDK's activity with a launch source
 * (JioSaavnSdk.openSdkActivity; "player" is the one SDKActivity routes to its home,
 * BackStackHelper.showHomeFragment). It runs under Robolectric against the music stand-in, with
 * SignageStart playing the device, and prints each screen:
 * <pre>
 * mvn -q test-compile surefire:test -Dtest=MusicHostExample [-Dmusic.launchSource=library]
 * </pre>
 * The SDK tells its hosts apart by package name alone; under Robolectric the process is the signage
 * app's, so the host's application context gives the host's own package.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp")
public class MusicHostExample {

    static final String HOST_PACKAGE = "com.example.musichost";

    /** The host app's application as the SDK sees it: the process's, under the host's package. */
    static final class HostApplication extends Application {
        HostApplication(Context base) {
            attachBaseContext(base);
        }

        @Override
        public String getPackageName() {
            return HOST_PACKAGE;
        }
    }

    /** The host's screen. */
    public static class HostActivity extends AppCompatActivity implements SdkListener {
        private HostApplication application;
        volatile boolean homeLoaded;
        ViewGroup miniPlayer;
        /** The SDK's playback events (song_completed), as the host's listener hears them. */
        final List<JSONObject> events = new CopyOnWriteArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // the SDK's home above, its mini player (once ready) below
            LinearLayout screen = new LinearLayout(this);
            screen.setOrientation(LinearLayout.VERTICAL);
            FrameLayout home = new FrameLayout(this);
            home.setId(android.R.id.custom);
            screen.addView(home, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            setContentView(screen);
            JioSaavnSdk.init(this, this);
            JioSaavnSdk.fetchAdvanceZla();
            getSupportFragmentManager().beginTransaction().add(android.R.id.custom, JioSaavnSdk.getFragment()).commit();
        }

        @Override
        public Context getApplicationContext() {
            if (application == null || application.getBaseContext() != super.getApplicationContext()) {
                application = new HostApplication(super.getApplicationContext());
            }
            return application;
        }

        @Override
        public void onHomeLoaded() {
            homeLoaded = true;
        }

        @Override
        public void onError(String code, String message) {
            System.out.println("  [host] SDK error " + code + ": " + message);
        }

        @Override
        public void currentSongChanged(JSONObject playerInfo) {
        }

        @Override
        public void onCurrentSongChanged(Media song) {
        }

        @Override
        public void mediaStateChanged(boolean playing) {
        }

        @Override
        public void onActivityReady(Activity activity) {
        }

        /** The SDK's mini player, at the bottom of the host's screen. */
        @Override
        public void onMiniPlayerReady(ViewGroup miniPlayer) {
            if (miniPlayer.getParent() == null) {
                ((ViewGroup) findViewById(android.R.id.custom).getParent()).addView(miniPlayer,
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            this.miniPlayer = miniPlayer;
        }

        @Override
        public void onEvent(JSONObject event) {
            System.out.println("  [host] SDK event " + event);
            events.add(event);
        }
    }

    /**
     * Starts the host's screen on a device that acts as one (SignageStart.actAsDevice points the
     * SDK at the music stand-in) and waits until the SDK's home feed in it is loaded.
     */
    static HostActivity openHost(SignageStart device) throws Exception {
        SignageStart.music().carrierUser = System.getProperty("music.user", "listener1");
        device.launch(new Intent(device.app, HostActivity.class));
        HostActivity host = (HostActivity) device.top();
        device.runUntil(30_000, () -> host.homeLoaded);
        return host;
    }

    /** Opens the SDK's activity with a launch source (JioSaavnSdk.openSdkActivity), as a host's button does. */
    static SDKActivity openSdkActivity(SignageStart device, String launchSource) {
        JioSaavnSdk.openSdkActivity(launchSource);
        device.runUntil(10_000, () -> device.top() instanceof SDKActivity);
        device.run(2000);
        return (SDKActivity) device.top();
    }

    @Test
    public void open() throws Exception {
        SignageStart device = new SignageStart();
        try {
            device.actAsDevice();
            // the player service is there for the SDK's binds
            device.withMusicOf(System.getProperty("music.user", "listener1"));
            HostActivity host = openHost(device);
            device.show();
            openSdkActivity(device, System.getProperty("music.launchSource", "player"));
            device.show();
            // the song plays to its end (the host hears song_completed) and the queue moves on
            device.runUntil(20_000, () -> !host.events.isEmpty()
                    && !host.events.get(0).optString("song_id").equals(PlayerQueue.getInstance().getCurrentSongId()));
            device.show();
        } finally {
            device.shutDown();
        }
    }
}
