/*
 * Bottom sheet that tells the user to download the app to set a tune for the given item, which
 * must be set before the view is created. onCreateView builds an analytics screen name from the
 * item's kind and picks the message from the home data's global_config, with built-in defaults. It
 * then wires the two buttons, and onStart sizes the dialog window.
 */
package app.ui;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import app.deeplink.ResourceIdsMain;
import com.galsavik.digitalsignageTv.R;

public class TuneDialogFragment extends SaavnBottomSheet {
	public MediaEntity item;
	public View rootView;
	public String eventName = "open_jiosaavn_model";
	public Activity activity = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.jiotuneDialog, container, false);
		activity = getActivity();
		// Media adds "_songTune"; an ArtistItem adds "_artistTune" or "_nameTune" according to its
		// tuneType, and any other tuneType keeps the base name.
		if (item instanceof Media) {
			eventName = eventName + "_songTune";
		} else if (item instanceof ArtistItem) {
			ArtistItem tempist = (ArtistItem) item;
			if (tempist.tuneType.equals("artistTune")) {
				eventName = eventName + "_artistTune";
			} else if (tempist.tuneType.equals("nameTune")) {
				eventName = eventName + "_nameTune";
			}
		}
		AnalyticsEvent event = new AnalyticsEvent();
		event.eventType = "android:view";
		event.setScreen(eventName);
		SaavnActionHelper.setSource(event);
		TextView subTxt = (TextView) rootView.findViewById(R.id.tuneTitle);
		String msg = "Download the app to set this as Jiotune.";
		// If homeData or global_config is missing, the exception is caught and the earlier default
		// stays; a missing key falls back to optString's own default text.
		if (item instanceof Media) {
			try {
				msg = ApiClient.homeData.optJSONObject("global_config").optString("multiple_tune_title", "Download the app to set custom JioTunes.");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (item instanceof ArtistItem) {
			ArtistItem tempist = (ArtistItem) item;
			if (tempist.tuneType.equals("artistTune")) {
				try {
					msg = ApiClient.homeData.optJSONObject("global_config").optString("artist_tune_title", "Download the app to set Artist JioTunes.");
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (tempist.tuneType.equals("nameTune")) {
				try {
					msg = ApiClient.homeData.optJSONObject("global_config").optString("name_tune_title", "Download the app to set Name JioTunes.");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		subTxt.setText(msg);
		rootView.findViewById(R.id.jiotuneButton).setOnClickListener(new OpenTunesClickListener(this));
		rootView.findViewById(R.id.cancelButton).setOnClickListener(new DialogCancelListener(this));
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// getDialog returns null when the fragment is not shown as a dialog, and then there is no
		// window to size.
		if (getDialog() == null) {
			return;
		}
		Window window = getDialog().getWindow();


		// wpos is 90 percent of size.y in integer math, for example 1080 - (1080 * 10 / 100) =
		// 972, and it becomes the window height, while -1 (MATCH_PARENT) fills the width.
		Point size = DisplayUtils.getDisplaySize(activity);
		int width = size.y;
		int max_width = 10;
		double wpos = width - (width * max_width / 100);


		if (window != null) {
			window.setLayout((int) -1, (int) wpos);

			window.setGravity(Gravity.BOTTOM);
		}
	}
}
