/*
 * Checked-change listener whose constructor ignores the SongAdapter it is given and whose callback
 * does nothing.
 */
package app.ui;

import android.widget.CompoundButton;

// A dummy listener
public class NoopCheckedListener implements CompoundButton.OnCheckedChangeListener {

    public NoopCheckedListener(SongAdapter songAdapter) {
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        //No op
    }
}
