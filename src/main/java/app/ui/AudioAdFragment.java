/*
 * playbackState is static, so every instance and the static callers share one value. show and
 * setPlaybackState write it, and updateButton reads it whenever the view is built or the top ad
 * screen is told of a change. onCreateView builds the whole layout in code, fills it through
 * updateButton and loadCompanion, and registers showReceiver, which onDestroyView unregisters. A
 * tap on the button only asks AudioAdManager to act; the icon changes when a new state comes back
 * through setPlaybackState.
 */
package app.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.galsavik.media.androidsdk.SaavnActivity;
import com.galsavik.digitalsignageTv.R;

/**
 * The screen shown while an audio ad plays: the ad's companion banner, an icon and a play/pause
 * button. An AD_SHOW broadcast loads the companion again.
 */
public class AudioAdFragment extends BaseFragment {
    /**
     * The ad player's state as the ad callbacks report it: 1 playing, 5 paused.
     */
    public static int playbackState = 1;
    /**
     * These views stay null until onCreateView, which is why updateButton and loadCompanion check
     * for null before touching them.
     */
    public ImageView iconView;
    public ImageView playPauseButton;
    public LinearLayout companionContainer;

    /**
     * There is one final instance, so the object unregistered in onDestroyView is the one that was
     * registered.
     */
    public final BroadcastReceiver showReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadCompanion();
        }
    };

    /**
     * Brings the ad screen up (or the SDK activity first, when none is open) with the given state.
     */
    public static void show(Activity activity, int state) {
        AudioAdManager.getInstance().showAudioAd();
        setPlaybackState(activity, state);
    }

    /**
     * Records the state and updates the play/pause button of the ad screen on top, if it is shown.
     */
    public static void setPlaybackState(Activity activity, int state) {
        playbackState = state;
        // The state is stored before this check, so a screen built later still shows it.
        if (!(activity instanceof SaavnActivity)) {
            return;
        }
        Fragment top = BackStackHelper.getInstance().getTopFragment((SaavnActivity) activity);
        // Only the fragment on top of the back stack is redrawn. Any other ad screen keeps its
        // icon until updateButton runs again.
        if (top instanceof AudioAdFragment) {
            ((AudioAdFragment) top).updateButton();
        }
    }

    @Override
    public String getScreenName() {
        return "audio_ad_screen";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setBackgroundColor(ContextCompat.getColor(context, android.R.color.black));
        companionContainer = new LinearLayout(context);
        companionContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT: the banner row fills the width, while the
        // icon and button wrap their images.
        layout.addView(companionContainer, new LinearLayout.LayoutParams(-1, -2));
        iconView = new ImageView(context);
        iconView.setImageResource(R.drawable.default_icon);
        layout.addView(iconView, new LinearLayout.LayoutParams(-2, -2));
        playPauseButton = new ImageView(context);
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioAdManager.getInstance().refreshPlayback();
            }
        });
        layout.addView(playPauseButton, new LinearLayout.LayoutParams(-2, -2));
        rootView = layout;
        updateButton();
        loadCompanion();
        // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts sent from within the app. It is
        // registered on the inflater's context, which is also rootView's context, the one used to
        // unregister it.
        ContextCompat.registerReceiver(context, showReceiver, new IntentFilter("com.jiosaavnsdk.AD_SHOW"), ContextCompat.RECEIVER_NOT_EXPORTED);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering a receiver that is not registered throws, so the failure is caught and
        // logged.
        try {
            rootView.getContext().unregisterReceiver(showReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void updateButton() {
        if (playPauseButton != null) {
            // Any state other than 1 shows the play icon; for 5, paused, the user sees play.
            playPauseButton.setImageResource(playbackState == 1 ? R.drawable.pause_icon : R.drawable.play_icon);
        }
    }

    /**
     * Shows the current ad's companion banner; without one the icon stays in its place.
     */
    public final void loadCompanion() {
        DaastAdModel model = AdManager.adEvents;
        if (companionContainer == null || model == null) {
            return;
        }
        CompanionAdModelBase companion = model.findCompanionAd(companionContainer.getContext());
        if (companion == null) {
            return;
        }
        // The icon is hidden before the banner is shown and made visible again in the close
        // callback.
        iconView.setVisibility(View.GONE);
        companion.show(companionContainer.getContext(), companionContainer, null, new StringCallback() {
            @Override
            public void onResult(String result) {
                DebugLog.logInfo("jiosaavnsdkads", "companion closed: " + result);
                if (iconView != null) {
                    iconView.post(new ImageResetTask(AudioAdFragment.this));
                    iconView.setVisibility(View.VISIBLE);
                }
            }
        }, "audio_companion");
    }
}
