/*
 * Click listener created for JioTuneDialogFragment that reads its static play button and takes no
 * further action.
 */
package app.ui;

import android.view.View;
import android.widget.ImageButton;

public class ImageButtonClickListener implements View.OnClickListener {

    public ImageButtonClickListener(JioTuneDialogFragment provider) {

    }

    @Override
    public void onClick(View view) {
        ImageButton playButton = JioTuneDialogFragment.playButton;
    }
}
