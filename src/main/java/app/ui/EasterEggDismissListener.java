/*
 * A dialog dismiss listener that ignores the fragment passed to its constructor and only logs each
 * dismissal.
 */
package app.ui;

import android.content.DialogInterface;

public class EasterEggDismissListener implements DialogInterface.OnDismissListener {
    public EasterEggDismissListener (SearchFragment searchFragment) {
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        DebugLog2.info("EasterEggTag", "Dialog dismissed");
    }
}
