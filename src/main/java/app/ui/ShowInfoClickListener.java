/*
 * Opens a LanguagePickerDialog on the current SaavnActivity, passing the card's listener as its
 * loader; does nothing while that listener is null.
 */
package app.ui;

import android.view.View;

import com.galsavik.media.androidsdk.SaavnActivity;

public class ShowInfoClickListener implements View.OnClickListener {
	public final MediaCardHolder item;

	public ShowInfoClickListener(MediaCardHolder item) {
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		if (item.listener == null) {
		    return;
        }
		LanguagePickerDialog newFragment = new LanguagePickerDialog();
		newFragment.loader = item.listener;
		newFragment.show(((SaavnActivity) SaavnActivity.currentActivity).getSupportFragmentManager(),
				LanguagePickerDialog.class.getName());
	}
}
