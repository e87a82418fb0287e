package com.galsavik.media.androidsdk;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import app.deeplink.PlaylistDialogHelper;
import app.ui.BackStackHelper;
import app.ui.CompatResources;
import app.ui.DialogHelper;
import app.ui.SaavnUtils;
import app.ui.SavePlaylistDialogFragment;
import app.ui.ThemeManager;
import com.galsavik.digitalsignageTv.R;

/**
 * Base of the SDK's activities (SDKActivity, TransActivity). It keeps the activity in front in a
 * static, the lifecycle flags the screens check before they show dialogs or commit fragments, and
 * the progress, alert and dialog calls the screens make on it. The SDK's files reach several of
 * these under more than one name; each group of names below is one and the same thing.
 */
public class SaavnActivity extends AppCompatActivity {

    /** The SaavnActivity in front, or null once it is destroyed. */
    public static SaavnActivity currentActivity, D, current, instance;

    /** Between onPause and onResume; the ad code reads it as x. */
    public boolean isPaused, x;
    /** Between onStop and onStart. */
    public boolean inBackground, isInBackground;
    /** From onSaveInstanceState until the activity starts again: fragments must not be committed. */
    public boolean stateSaved;
    public boolean destroyed;
    /** Set while the player screen is not to be redrawn by player broadcasts. */
    public boolean w;
    /** Set while the login screens must not show the progress dialog. */
    public boolean progressSuppressed, suppressLoader;

    /** The one progress (and create-playlist) dialog helper of this activity. */
    public PlaylistDialogHelper progressHelper, loader, loadingDialog, loadingIndicator, progressDialog,
            progressHandler, progressOverlay, progressView, playlistDialogHelper, v;
    public final DialogHelper dialogHelper = new DialogHelper();

    public interface LogoutCallback {
        void onLogout();
    }

    public interface UiController {
        void refresh();
    }

    /** Every SDK screen needs a login, so the activity closes once the user has logged out. */
    public LogoutCallback logoutCallback = this::finish;
    public UiController uiController = this::refreshUi;

    public static SaavnActivity getActiveActivity() {
        return currentActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = D = current = instance = this;
        progressHelper = loader = loadingDialog = loadingIndicator = progressDialog = progressHandler =
                progressOverlay = progressView = playlistDialogHelper = v = new PlaylistDialogHelper(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        inBackground = isInBackground = false;
        stateSaved = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentActivity = D = current = instance = this;
        isPaused = x = false;
        stateSaved = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = x = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        stateSaved = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        inBackground = isInBackground = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        progressHelper.dismiss();
        if (currentActivity == this) currentActivity = D = current = instance = null;
    }

    /** Back goes through the SDK's own screen stack when this activity holds it. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && BackStackHelper.getInstance().activity == this
                && BackStackHelper.getInstance().handleBack(false)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public FragmentManager N() {
        return getSupportFragmentManager();
    }

    public FragmentManager getActiveFragmentManager() {
        return N();
    }

    public FragmentManager getDialogFragmentManager() {
        return N();
    }

    public FragmentManager getHostFragmentManager() {
        return N();
    }

    public ActionBar Y() {
        return getSupportActionBar();
    }

    public ActionBar getAppActionBar() {
        return Y();
    }

    public ActionBar getTitleBar() {
        return Y();
    }

    public ActionBar getToolbarController() {
        return Y();
    }

    public ActionBar getToolbarHelper() {
        return Y();
    }

    public ActionBar getActionBarHelper() {
        return Y();
    }

    public ActionBar getHeaderBar() {
        return Y();
    }

    public CompatResources getColorProvider() {
        return new CompatResources(getResources());
    }

    public void showProgress(String message) {
        progressHelper.show(message);
    }

    public void l0(String message) {
        showProgress(message);
    }

    public void showProgressDialog(String message) {
        showProgress(message);
    }

    public void showLoading(String message) {
        showProgress(message);
    }

    public void showLoadingDialog(String message) {
        showProgress(message);
    }

    public void showLoadingIndicator(String message) {
        showProgress(message);
    }

    public void showProgressOverlay(String message) {
        showProgress(message);
    }

    public void showMessage(String message) {
        showProgress(message);
    }

    /** Hides the progress dialog. */
    public void W() {
        progressHelper.dismiss();
    }

    public void showDialog(DialogHelper.DialogConfig config) {
        dialogHelper.show(config, this);
    }

    public void n0(DialogHelper.DialogConfig config) {
        showDialog(config);
    }

    public void showConfirmDialog(DialogHelper.DialogConfig config) {
        showDialog(config);
    }

    /** An alert with an OK button; it takes the place of the progress dialog. */
    public void showAlert(String title, String message) {
        W();
        DialogHelper.DialogConfig config = new DialogHelper.DialogConfig(R.layout.alertDialog, title, message, null);
        config.prefix = SaavnUtils.getStringResource(R.string.ok);
        showDialog(config);
    }

    public void showAlertDialog(String title, String message) {
        showAlert(title, message);
    }

    /**
     * Screen 1 is the add-to-playlist dialog; args name the songs ("pids") and where they come
     * from ("song", "album" or "playlist", "playlist_name_key").
     */
    public void openScreen(int screen, Bundle args) {
        if (screen == 1) {
            SavePlaylistDialogFragment.args = args;
            SavePlaylistDialogFragment.activity = this;
            SavePlaylistDialogFragment.instance = new SavePlaylistDialogFragment();
            SavePlaylistDialogFragment.instance.show(N(), SavePlaylistDialogFragment.class.getSimpleName());
        }
    }

    public void openFragment(int screen, Bundle args) {
        openScreen(screen, args);
    }

    public void launchScreen(int screen, Bundle args) {
        openScreen(screen, args);
    }

    /** Has the toolbar prepared again for the screen in front. */
    public void refreshUi() {
        supportInvalidateOptionsMenu();
    }

    public void updateUi() {
        refreshUi();
    }

    public void refreshActionBar() {
        refreshUi();
    }

    public void refreshBottomPanel() {
        refreshUi();
    }

    /** The options menu has no items of its own: the toolbar's views take the current theme. */
    public void setupOptionsMenu() {
        View toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) ThemeManager.INSTANCE.applyThemeRecursive(toolbar);
    }
}
