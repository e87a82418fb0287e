/*
 * Base for fragments that share screen-view analytics, a progress dialog and toolbar setup.
 * Subclasses inflate rootView themselves, then call super.onCreateView. That call caches the host
 * activity, sends a view event for the screen and applies the theme to rootView. The ready flag is
 * cleared in onDetach and set again in onActivityCreated, and it gates the progress dialog.
 * onPause and onResume both hide the mini player and banner views. onHiddenChanged repeats the
 * view event and rebinds list layouts each time the fragment becomes visible again.
 */
package app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.galsavik.media.androidsdk.SaavnActivity;

import org.json.JSONObject;

import com.galsavik.digitalsignageTv.R;

public abstract class BaseFragment extends Fragment {
    public View rootView;
    public ProgressDialog progressDialog;
    public Activity activity;
    /**
     * Starts true; onDetach sets it false and onActivityCreated sets it back, so
     * showProgressDialog does nothing between a detach and the next activity creation.
     */
    public Boolean ready = true;

    public void showProgressDialog(String msg) {
        if (!ready) {
            DebugLog2.debug("FragmentReady", "Fragment is not Ready: SaavnFragment: ShowProgressDialog");
            return;
        }
        try {
            // A new dialog is made only when none is showing, so repeated calls keep the visible
            // one and its original message. The dialog is indeterminate and cancelable, with an
            // empty title.
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = ProgressDialog.show(getActivity(), "", msg, true,
                        true);
                progressDialog.getWindow().setGravity(Gravity.CENTER);
            }
            String timeout = "";
            if (ApiClient.homeData.has("global_config")) {
                JSONObject globalConfig = ApiClient.homeData.optJSONObject("global_config");
                if (globalConfig.has("connection_timeout"))
                    timeout = globalConfig.optString("connection_timeout");
            }
            int timeoutValue;
            if (timeout == null || timeout.contentEquals(""))
                timeoutValue = ApiClient.timeoutMillis;
            else
                timeoutValue = Integer.parseInt(timeout);
            int timeoutSeconds = timeoutValue / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ready = true;
    }

    public abstract String getScreenName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Cached for the later callbacks: onPause and onResume dereference this field without a
        // check, so it must have been set here first.
        activity = this.getActivity();
        AnalyticsEvent analyticsEvent = new AnalyticsEvent();
        analyticsEvent.eventType = "android:view";
        DebugLog2.info("ScreenView", getScreenName());
        analyticsEvent.setScreen(getScreenName());
        // For song-list screens the event also carries the entity being shown; a Playlist that
        // reports isMix is sent with type mix instead of its own type.
        if (this instanceof BaseSongListFragment) {
            if (((BaseSongListFragment) this).getItemProvider() != null) {
                MediaEntity object = ((BaseSongListFragment) this).getItemProvider().getItem();
                if (object != null) {
                    String type = object.getType();
                    if (object instanceof Playlist && ((Playlist) object).isMix())
                        type = "mix";
                    analyticsEvent.setEntity(object.getLink(), object.getId(), type, "", object);
                }
            }
        }
        SaavnActionHelper.setSource(analyticsEvent);
        // rootView is not inflated here: subclasses must set it before calling super, because this
        // method themes and returns whatever the field holds.
        ThemeManager.INSTANCE.applyThemeRecursive(rootView);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ready = false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the change to visible is handled; becoming hidden sends nothing.
        if (hidden) return;
        shouldRefresh();
        // List screens rebind their adapter to the layout manager each time they reappear.
        if (this instanceof ListFragment) {
            refreshLayoutManager();
        }
        AnalyticsEvent analyticsEvent = new AnalyticsEvent();
        analyticsEvent.eventType = "android:view";
        // Here the screen name comes from SaavnActionHelper's current screen rather than
        // getScreenName, and the entity type is sent exactly as the item reports it.
        analyticsEvent.setScreen(SaavnActionHelper.getCurrentScreenName());
        if (this instanceof BaseSongListFragment) {
            if (((BaseSongListFragment) this).getItemProvider() != null) {
                MediaEntity object = ((BaseSongListFragment) this).getItemProvider().getItem();
                if (object != null)
                    analyticsEvent.setEntity(object.getLink(), object.getId(), object.getType(), "", object);
            }
        }
        SaavnActionHelper.setSource(analyticsEvent);
    }

    /**
     * Hook for subclasses, called by onHiddenChanged on each reappearance; the base version
     * returns false.
     */
    public boolean shouldRefresh() {
        return false;
    }


    /**
     * Any exception while rebinding is caught and dropped without logging.
     */
    public void refreshLayoutManager() {
        try {
            if (this instanceof ListFragment && ((ListFragment) this).adapter != null) {
                ((ListFragment) this).adapter.bindLayout(((ListFragment) this).adapter, ((ListFragment) this).layoutManager);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugLog2.debug("fbSharing", "OnActivityResult1: ");
        DebugLog2.debug("requestCode", Integer.toString(requestCode) + " " + Integer.toString(resultCode));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    /**
     * Foreground span that sets the paint color from the span's color, rebuilt channel by channel.
     */
    public class TextColorSpan extends ForegroundColorSpan {

        public TextColorSpan(int color) {
            super(color);
        }

        @Override
        public void updateDrawState(TextPaint tp) {
            int color = getForegroundColor();
            // Alpha is taken from the given color, so text is drawn with the color's own opacity.
            int a = Color.alpha(color);
            int r = Color.red(color);
            int g = Color.green(color);
            int b = Color.blue(color);
            tp.setColor(Color.argb(a, r, g, b));
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Each lookup is null-checked, so a host layout without the mini player or banner view is
        // skipped rather than failing.
        if (activity
                .findViewById(R.id.miniPlayer) != null)
            activity
                    .findViewById(R.id.miniPlayer)
                    .setVisibility(View.GONE);

        if (activity.findViewById(R.id.bannerView) != null)
            activity.findViewById(R.id.bannerView).setVisibility(View.GONE);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Resets the shared toolbar to its main state: empty title, main, action, home and search
        // views shown, secondary and edit views and the context overlay hidden. Any failure, such
        // as a host that is not a SaavnActivity or a missing view, is caught and printed.
        try {
            ((SaavnActivity) activity).Y().setTitle("");
            View toolbar = (Toolbar) SaavnActivity.currentActivity.findViewById(R.id.toolbar);
            toolbar.setVisibility(View.VISIBLE);
            toolbar.findViewById(R.id.toolbarMainView).setVisibility(View.VISIBLE);
            toolbar.findViewById(R.id.toolbarActionsView).setVisibility(View.VISIBLE);
            toolbar.findViewById(R.id.toolbarHomeView).setVisibility(View.VISIBLE);
            toolbar.findViewById(R.id.toolbarSearchView).setVisibility(View.VISIBLE);
            toolbar.findViewById(R.id.toolbarSecondaryView).setVisibility(View.GONE);
            toolbar.findViewById(R.id.toolbarEditView).setVisibility(View.GONE);
            SaavnActivity.currentActivity.findViewById(R.id.contextOverlay).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog2.debug("SaavnFragment_name", StringBuilderUtil.create("onresume:").append(this.getClass().getName()).toString());
        if (activity.findViewById(R.id.miniPlayer) != null)
            activity
                    .findViewById(R.id.miniPlayer)
                    .setVisibility(View.GONE);
        if (activity.findViewById(R.id.bannerView) != null)
            activity.findViewById(R.id.bannerView).setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
