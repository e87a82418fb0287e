/*
 * Handles the library screen's get-the-app button by recording an analytics event as the action
 * source, then opening the app by deep link, or else its store page.
 */
package app.ui;

import android.view.View;

public class GetAppClickListener implements View.OnClickListener {
    public final LibraryFragment fragment;

    public GetAppClickListener(LibraryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        AnalyticsEvent event = AnalyticsEventFactory.createEvent("library_screen");
        event.setEntity("Get the App", "get_the_app", "button", "", null);
        SaavnActionHelper.setSource(event);
        SaavnUtils.openAppOrStore(this.fragment.getActivity(), "examplemusic://open/mymusic");
    }
}
