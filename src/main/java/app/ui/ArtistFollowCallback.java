/*
 * Reacts to an event on an artist screen. The event first goes to the screen's handleEvent, and
 * nothing further happens unless the event is enabled. When BitUtils.hasFlag reports flag 2 on
 * pageNumber and the header artist is flagged, it builds a title item from the header artist and
 * runs a deeplink action for it. When flag 3 is set instead and a header artist exists whose
 * hasMore is true, it shows a toast. In every enabled case the activity's UI is then refreshed and
 * the screen's paging starts over.
 */
package app.ui;

import com.galsavik.media.androidsdk.SaavnActivity;

public class ArtistFollowCallback implements EventHandler {
    public final ArtistScreen artist;
    public ArtistFollowCallback(ArtistScreen artist) {
        this.artist = artist;
    }

    @Override
    public void handle(ItemHolder event) {
        // A null event does nothing, not even the screen's own handling.
        if (event == null) {
            return;
        }
        artist.handleEvent(event);
        if(event.enabled){
            if (BitUtils.hasFlag(artist.pageNumber, 2)) {
                Artist artistObj=(Artist) artist.artistModel.headerItem;
                if (artistObj.flagged) {

                    Artist currentArtist = (Artist) artist.artistModel.headerItem;
                    DisplayTitleItem displayTitleItem = new DisplayTitleItem(StringUtils2.stripHtml(artistObj.title), currentArtist.image, "", StringUtils2.stripHtml(currentArtist.title), "", 5, ((Artist) artist.artistModel.headerItem).entityId);
                    AnalyticsEvent deeplinkEvent = ComponentFactory.create("", "deeplink", "", "", null);
                    deeplinkEvent.priority = 4;
                    new SaavnActionExecutor(deeplinkEvent).executeAction(displayTitleItem, artist.activity, true, true, (Artist) artist.artistModel.headerItem);
                }
            } else if (!((Artist) artist.artistModel.headerItem == null)&& BitUtils.hasFlag(artist.pageNumber, 3)) {
                if (((Artist) artist.artistModel.headerItem).hasMore) {
                    artist.activity.getApplicationContext();
                    SaavnUtils.showToast("", "Hey! Looks like you're already following this artist.", 0, 0);
                } else {
                    new SaavnActionExecutor(null);
                }
            }

            ((SaavnActivity) artist.activity).updateUi();
            // Page 1 with no token and no sections, so the next load rebuilds the screen from the
            // beginning.
            artist.pageNumber = 1;
            artist.token = null;
            artist.sectionList.clear();
        }
    }
}
