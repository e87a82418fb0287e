/*
 * Handles the open-app button on the tune dialog. It logs an analytics click and, for a Media item
 * with a perma URL, routes that URL through DeepLinkHandler.matchUrl; otherwise it tags the
 * event's source and passes a fixed app URI to SaavnUtils.openAppOrStore.
 */
package app.ui;

import android.view.View;

import app.deeplink.DeepLinkHandler;

public class OpenTunesClickListener implements android.view.View.OnClickListener {

    public final TuneDialogFragment fragment;

    public OpenTunesClickListener(TuneDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent();
        analyticsEvent.setScreen(this.fragment.eventName);
        analyticsEvent.eventType = "android:click";
        analyticsEvent.setEntity("Open JioSaavn", StringUtils2.toIdentifier("Open JioSaavn"), "button", "", this.fragment.item);
        if (this.fragment.item instanceof Media) {
            String media = ((Media) this.fragment.item).getPermaUrl();
            // A null URL becomes an empty string, so the equals check below cannot throw.
            if (media == null || media.equals("")) {
                media = "";
            }
            if (media.equals("")) {
                this.fragment.getClass();
                SaavnActionHelper.setSource(analyticsEvent);
                SaavnUtils.openAppOrStore(this.fragment.getActivity(), "jiosaavn://open/jiotune");
                return;
            }
            // This path hands the event to matchUrl without calling setSource.
            DeepLinkHandler.matchUrl(media, analyticsEvent, Boolean.valueOf(true));
            return;
        }
        SaavnActionHelper.setSource(analyticsEvent);
        SaavnUtils.openAppOrStore(this.fragment.getActivity(), "jiosaavn://open/jiotune");
    }
}
