/*
 * Loads an artist page as a list of feed sections. DetailsLoader fetches JSON off the main thread,
 * either by artistId (optionally with songs) or by artistUrl, and parses a header item and then
 * its modules through request. Back on the UI thread it either hands the sections to setItems or,
 * when nothing came back, reports an ItemHolder to listener.
 */
package app.ui;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

import org.json.JSONObject;
import app.deeplink.JioSaavnSdk;

public class ArtistDetails extends FeedSectionList {

    /**
     * artistUrl is used only when artistId is null or empty.
     */
    public String artistUrl = "";
    public String artistId = "";
    /**
     * Passed to the token content request so songs come back along with the artist.
     */
    public boolean withSongs = false;


    public ArtistDetails() {
        // "artist.getDetails" is passed to the FeedSectionList constructor.
        super("artist.getDetails");
    }

    public class DetailsLoader extends AsyncTask {

        @Override
        public List<SectionItem> doInBackground(Object[] ri) {
            List<SectionItem> result = null;
            JSONObject jobject = null;
            Context context = JioSaavnSdk.getNonUiAppContext();
            if (artistId != null && !artistId.isEmpty()) {
                try {
                    jobject = ApiClient.getTokenContentJson(context, artistId, "artist", withSongs);
                    headerItem = request.parseArtist(jobject);
                    result = request.parseModules(jobject, headerItem);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (artistUrl != null && !artistUrl.isEmpty()){
                try {
                    String jsonString = ApiClient.getArtistPageJson(context, artistUrl);
                    jobject = new JSONObject(jsonString);
                    headerItem = request.parseArtist(jobject);
                    result = request.parseModules(jobject, headerItem);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        @Override
        public void onPostExecute(Object sis) {

            super.onPostExecute(sis);
            List<SectionItem> itemList = (List<SectionItem>)sis;
            if(itemList != null && !itemList.isEmpty()) {
                setItems(itemList);
            } else {
                ItemHolder result = new ItemHolder(null, 6, 0);
                listener.handle(result);
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

    }
}
