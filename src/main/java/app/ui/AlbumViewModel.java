/*
 * Loads one album off the UI thread. AlbumLoadTask fetches the album JSON, builds an Album as the
 * inherited headerItem and turns the response into section items through request.parseModules. It
 * then either hands them to setItems or sends a failure event to listener. albumId, albumToken and
 * includeExplicit must be set before the task runs. cancelled is read at three points across both
 * threads.
 */
package app.ui;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import app.deeplink.JioSaavnSdk;

public class AlbumViewModel extends FeedSectionList {
    public String albumId = "";
    public String albumToken = "";
    public boolean includeExplicit = false;
    public boolean cancelled;

    public AlbumViewModel() {
        super("");
    }

    /**
     * A non-static inner class, so it reads and writes the view model's fields directly.
     */
    public class AlbumLoadTask extends AsyncTask<Void, Void, List<SectionItem>> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public List<SectionItem> doInBackground(Void[] params) {
            Context context;
            context = JioSaavnSdk.getNonUiAppContext();

            List<SectionItem> listVal = new ArrayList<SectionItem>();

            JSONObject jsonVal = null;
            if (!cancelled) {
                // A non-empty token wins over albumId. With both null or empty, no request is
                // made, jsonVal stays null and an empty list is returned.
                if (albumToken != null && !albumToken.equals("")) {
                    jsonVal = ApiClient.getTokenContentJson(context, albumToken, "album", includeExplicit);
                } else if (albumId != null && !albumId.equals("")) {
                    jsonVal = ApiClient.getAlbumDetailsJson(context, albumId);
                }
            }

            if (!cancelled) {

                if (jsonVal != null) {
                    Album album = null;
                    // id and title use getString, which throws when either key is missing. The
                    // catch then leaves album null, yet parseModules below still runs and
                    // onPostExecute takes the failure path. The other keys use opt calls and fall
                    // back to defaults.
                    try {
                        String id = jsonVal.getString("id");
                        String title = jsonVal.getString("title");
                        String permaUrl = jsonVal.optString("perma_url");
                        String image = jsonVal.optString("image");
                        String language = jsonVal.optString("language");
                        String year = jsonVal.optString("year");
                        int playCount = SaavnUtils.parseIntSafe(jsonVal.optString("play_count"));
                        // Only the exact string "1" marks the album explicit.
                        boolean explicitContent = jsonVal.optString("explicit_content").equals("1");
                        int listCount = SaavnUtils.parseIntSafe(jsonVal.optString("list_count"));
                        String listType = jsonVal.optString("list_type");
                        List songs = SaavnUtils.parseMediaList(jsonVal.optJSONArray("list"));
                        JSONObject moreInfo = new JSONObject();
                        // A missing more_info becomes an empty object, so the reads below get
                        // their defaults instead of a null dereference.
                        if (jsonVal.optJSONObject("more_info") != null) {
                            moreInfo = jsonVal.optJSONObject("more_info");
                        }
                        int songCount = SaavnUtils.parseIntSafe(moreInfo.optString("song_count"));
                        String releaseDate = moreInfo.optString("release_date");
                        String copyrightText = moreInfo.optString("copyright_text", "");
                        JSONObject emptyArtistMap = new JSONObject();
                        JSONObject artistMap = moreInfo.optJSONObject("artistMap") != null
                                ? moreInfo.optJSONObject("artistMap") : emptyArtistMap;
                        album = new Album(id, title, permaUrl, image, language, year, playCount, explicitContent,
                                listCount, listType, songs, songCount, releaseDate, artistMap, copyrightText);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    headerItem = album;
                    listVal = request.parseModules(jsonVal, headerItem);
                }
            }

            return listVal;
        }

        @Override
        public void onPostExecute(List<SectionItem> listVal) {
            super.onPostExecute(listVal);
            // Success needs a non-empty list and a header. A cancel set before parsing leaves the
            // list empty, so fromCache is true only when cancelled turned true after
            // doInBackground's second check.
            if (listVal != null && !listVal.isEmpty() && headerItem != null) {
                ((Album) headerItem).fromCache = cancelled;
                setItems(listVal);
            } else {
                // Sent when the list is null or empty or no Album was built.
                ItemHolder event = new ItemHolder(null, 6, 0);
                listener.handle(event);
            }
        }

    }

}
