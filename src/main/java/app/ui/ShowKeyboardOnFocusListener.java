/*
 * Shows the soft keyboard for whichever view gains focus, reaching the input method service
 * through the host fragment's activity.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class ShowKeyboardOnFocusListener implements View.OnFocusChangeListener {
    public final CallerTuneFragment host;
    public ShowKeyboardOnFocusListener(CallerTuneFragment host)
    {
        super();
        this.host = host;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus does nothing here, so this listener never hides the keyboard; flag 0 asks
        // for a normal show.
        if (hasFocus) {
            InputMethodManager imm = (InputMethodManager) host.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(v, 0);
            }
        }
    }
}
