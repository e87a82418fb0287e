/*
 * Wires a settings screen button to the deauthorize confirmation dialog and logs the click before
 * the dialog is built.
 */
package app.ui;

import android.view.View;

import com.galsavik.media.androidsdk.SaavnActivity;

import app.deeplink.ResourceIds;
import app.deeplink.ResourceIdsMain;
import com.galsavik.digitalsignageTv.R;

/**
 * Opens the confirmation dialog for deauthorizing this device. Confirm runs
 * DeauthorizeDeviceAction and cancel runs DeauthorizeCancelListener.
 */
public class DeauthorizeClickListener implements View.OnClickListener {


    public final SettingsFragment fragment;

    public DeauthorizeClickListener(SettingsFragment settingsFragment) {
        fragment = settingsFragment;
    }

    @Override
    public void onClick(View view) {
        SettingsFragment settingsFragment = fragment;
        // The click event is sent first, so it is recorded even if building or showing the dialog
        // fails.
        StatsTracker.sendEvent(settingsFragment.activity, "android:settings:deauthorize_device::click;", null, null);

        DialogHelper.DialogConfig dialogConfig =
                new DialogHelper.DialogConfig(R.layout.dialogLayoutId, SaavnUtils.getStringResource(R.string.deauthorizeDialogTitle), null, null);
        String confirmText = SaavnUtils.getStringResource(R.string.deauthorizeConfirmText);


        // The confirm text goes in prefix next to the confirm listener, and the cancel text goes
        // in hint next to the cancel listener, which is stored in icon.
        dialogConfig.listener = new DeauthorizeDeviceAction(settingsFragment);
        dialogConfig.prefix = confirmText;

        String cancelText = SaavnUtils.getStringResource(R.string.deauthorizeCancelText);

        DeauthorizeCancelListener cancelListener = new DeauthorizeCancelListener(settingsFragment);
        dialogConfig.hint = cancelText;
        dialogConfig.icon = cancelListener;

        ((SaavnActivity) settingsFragment.getActivity()).showDialog(dialogConfig);
    }
}
