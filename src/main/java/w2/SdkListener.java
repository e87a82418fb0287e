package w2;

import android.app.Activity;
import android.view.ViewGroup;

import org.json.JSONObject;

import app.ui.Media;

/**
 * The host app's callback, handed to JioSaavnSdk.init: errors, player and screen events.
 */
public interface SdkListener {
    void onError(String code, String message);

    void currentSongChanged(JSONObject playerInfo);

    void onCurrentSongChanged(Media song);

    void mediaStateChanged(boolean playing);

    void onActivityReady(Activity activity);

    void onHomeLoaded();

    void onMiniPlayerReady(ViewGroup miniPlayer);

    void onEvent(JSONObject event);
}
