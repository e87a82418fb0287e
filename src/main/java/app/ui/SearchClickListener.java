/*
 * Click listener built with a CallerTuneFragment that only writes a debug log line when clicked.
 */
package app.ui;

import android.view.View;

public class SearchClickListener implements View.OnClickListener {

    public SearchClickListener(CallerTuneFragment provider) {

    }

    @Override
    public void onClick(View view) {
        DebugLog2.info("JioTunePageFragment", "searchview called");
    }
}
