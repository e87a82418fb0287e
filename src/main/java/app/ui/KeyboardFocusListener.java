/*
 * Shows the soft keyboard for a view when it gains focus, using the input method service of the
 * fragment's activity; losing focus does nothing, and a missing service is skipped.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardFocusListener implements View.OnFocusChangeListener {
    public final JioTuneSearchFragment fragment;

    public KeyboardFocusListener(JioTuneSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            InputMethodManager imm = (InputMethodManager) this.fragment.activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(view, 0);
            }
        }

    }
}
