/*
 * Manages dismissal of a fragment shown as a bottom sheet. dismiss runs only once: it closes the
 * attached sheet layout, then either pops the back stack to the recorded entry or removes the
 * fragment in a new transaction. The dismissed, shown and hideRequested flags are shared with the
 * ready callback, which dismisses the sheet unless a hide was already requested.
 */
package app.ui;

import androidx.fragment.app.Fragment;

import com.galsavik.media.androidsdk.bottomsheet.BottomSheetLayout;

public final class BottomSheetController implements BottomSheetCallback {

    @Override
    public void onBottomSheetReady(BottomSheetLayout sheetLayout) {
        // While hideRequested is false, the sheet is dismissed as soon as it reports ready.
        if (!hideRequested) dismiss(true);
    }

    /**
     * Rejects any interface that is not also a Fragment, because dismiss needs the fragment's
     * manager.
     */
    public BottomSheetController(BottomSheetFragmentInterface sheetFragmentInterface) {
        if (!(sheetFragmentInterface instanceof Fragment)) {
            throw new IllegalArgumentException("sheetFragmentInterface must be an instance of a Fragment too!");
        }

        this.sheetFragmentInterface = sheetFragmentInterface;
        fragment = (Fragment) sheetFragmentInterface;
    }



    public BottomSheetFragmentInterface sheetFragmentInterface;

    public Fragment fragment;
    /**
     * -1 means no back stack entry was recorded, so dismiss removes the fragment directly.
     */
    public int backStackId = -1;
    public BottomSheetLayout sheetLayout;

    public final void dismiss(boolean animated) {
        // This guard makes repeated calls no-ops.
        if (dismissed) {
            return;
        }
        dismissed = true;
        shown = false;
        if (sheetLayout != null) {
            sheetLayout.dismissSheet(null);
            sheetLayout = null;
        }
        hideRequested = true;
        if (backStackId >= 0) {
            // Flag 1 is POP_BACK_STACK_INCLUSIVE, so the recorded entry itself is popped as well.
            fragment.getFragmentManager().popBackStack(backStackId, 1);
            backStackId = -1;
        } else {
            androidx.fragment.app.FragmentTransaction transaction = fragment.getFragmentManager().beginTransaction();
            transaction.remove(fragment);
            // An animated dismissal commits allowing state loss; the other path uses a plain
            // commit, which throws if state was already saved.
            if (animated) {
                transaction.commitAllowingStateLoss();
            } else {
                transaction.commit();
            }
        }
    }

    public boolean dismissed;
    public boolean shown;
    public boolean cancelable = true;
    public int sheetState = -1;
    public boolean hideRequested;




}
