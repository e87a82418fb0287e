/*
 * Holds a content item's title, subtitle, image URL and action URL; building one also runs init,
 * which queries the connection type using the SDK's application context.
 */
package app.ui;

import app.deeplink.JioSaavnSdk;

public class ContentInfo {
    public String title, subtitle, imageUrl, actionUrl;


    public ContentInfo(String title, String subtitle, String imageUrl, String actionUrl, String pushAction, String isBanner, String expandable) {
        this.title = title;
        this.subtitle = subtitle;
        this.imageUrl = imageUrl;
        this.actionUrl = actionUrl;
        init();
    }

    public void init() {

        SaavnUtils.getConnectionType(JioSaavnSdk.getAppContext());
    }


}
