/*
 * Bottom sheet dialog fragment that opens fully expanded and skips the collapsed state. onCreate
 * records the sheet in the static instance field and clears any dismiss listener. onDestroy clears
 * the instance and, if a listener was set meanwhile, shows a MembershipModalFragment built from
 * that listener's activity and TierUpgradeDialog's pending source and payload. Both fields are
 * static, so a second sheet created before the first is destroyed replaces both.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.galsavik.media.androidsdk.SaavnActivity;
import com.galsavik.digitalsignageTv.R;

public class SaavnBottomSheet extends BottomSheetDialogFragment {

    public static SaavnBottomSheet instance;
    public static SheetDismissListener dismissListener;
    public String logTag = "SaavnBottomSheetDialogFragment";

    @Override
    public void onDestroy() {
        DebugLog2.debug(logTag, "onDestroy");
        super.onDestroy();

        // Cleared on every destroy, even if a newer sheet has since stored itself here.
        SaavnBottomSheet.instance = null;
        if (SaavnBottomSheet.dismissListener != null) {
            DebugLog2.debug(logTag, "onDestroy: onSheetDismissedListener");
            // The listener must be an ActivityHolder; this cast sits outside the try block, so a
            // different type throws past it.
            ActivityHolder holder = (ActivityHolder) SaavnBottomSheet.dismissListener;
            try {

                Activity activity = holder.activity;
                MembershipModalFragment fragment =
                        new MembershipModalFragment();
                fragment.activity = activity;
                fragment.topSource = TierUpgradeDialog.sourceEvent;
                fragment.source = TierUpgradeDialog.pendingPayload;
                // Shown through the current SaavnActivity's dialog fragment manager rather than
                // this sheet's own. Failures, such as a current activity of another type, are
                // printed and ignored.
                fragment.show(
                        ((SaavnActivity) SaavnActivity.currentActivity).getDialogFragmentManager(),
                        MembershipModalFragment.class.getSimpleName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {

        super.onCancel(dialogInterface);
        DebugLog2.debug(logTag, "onCancel");
    }

    @Override
    public void onCreate(Bundle bundle) {

        DebugLog2.debug(logTag, "onCreate");
        super.onCreate(bundle);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomSheetDialogTheme);
        SaavnBottomSheet.instance = this;
        // Reset on each creation, so a listener set for an earlier sheet cannot trigger the modal
        // for this one.
        SaavnBottomSheet.dismissListener = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {

        Dialog dialog = super.onCreateDialog(bundle);
        dialog
                .setOnShowListener(
                        new android.content.DialogInterface.OnShowListener() {

                            @Override
                            public void onShow(DialogInterface dialog) {

                                // Looks up the Material sheet container on show, when the dialog's
                                // views exist, to get its BottomSheetBehavior.
                                FrameLayout bottomSheet =
                                        (FrameLayout)
                                                ((BottomSheetDialog) dialog)
                                                        .findViewById(
                                                                R.id.design_bottom_sheet);
                                BottomSheetBehavior behavior =
                                        BottomSheetBehavior.from(bottomSheet);
                                // Expanded on show, and setSkipCollapsed(true) makes a downward
                                // drag hide the sheet instead of stopping at the peek height.
                                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                                behavior.setSkipCollapsed(true);
                            }
                        });
        return dialog;

    }

    /**
     * Marker type with no methods; onDestroy treats a set listener as an ActivityHolder.
     */
    public interface SheetDismissListener {}
}
