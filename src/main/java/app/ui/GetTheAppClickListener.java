/*
 * On tap, records a "Get the App" event and opens a deep link from the callback's art URL when the
 * callback is a Media with a non-blank URL; otherwise opens the jiotune app link or store.
 */
package app.ui;

import android.view.View;

import app.deeplink.DeepLinkHandler;

public class GetTheAppClickListener implements View.OnClickListener {

    public final JioTuneDialogAdapter item;

    public GetTheAppClickListener(JioTuneDialogAdapter item) {
        this.item = item;
    }

    public void onClick(View view) {
        AnalyticsEvent event = AnalyticsEventFactory.createEvent("jio_tune_dialog_screen");
        event.setEntity("Get the App", "get_the_app", "button", "", null);
        SaavnActionHelper.setSource(event);
        MediaEntity model = item.callback;
        // Non-Media callbacks and blank URLs both fall through to openAppOrStore.
        if(model instanceof Media){
            String url = model.getArtUrl();
            if(StringUtils2.isNotBlank(url)){
                DeepLinkHandler.matchUrl(url, event, Boolean.TRUE);
                return;
            }
        }
        SaavnUtils.openAppOrStore(item.activity, "jiosaavn://open/jiotune");
    }
}
