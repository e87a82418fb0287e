/*
 * Loads one channel page off the main thread and feeds it into the inherited section list. Set
 * channelSlug or channelId and includeVideos before running ChannelDetailsAsyncTask, because
 * doInBackground reads them from the outer object when it runs. The JSON is parsed into a header
 * item and a module list. A non-empty list goes to setItems, while a null or empty result calls
 * the listener with an empty ItemHolder.
 */
package app.ui;

import android.os.AsyncTask;

import java.util.List;

import org.json.JSONObject;
import app.deeplink.JioSaavnSdk;

public class ChannelDetailsTask extends FeedSectionList {

    public String channelId = "";
    public ChannelDetailsTask() {
        super("channel.getDetails");
    }

    public boolean includeVideos;
    public String channelSlug = "";

    public class ChannelDetailsAsyncTask extends AsyncTask<String,List<MediaEntity>,List<MediaEntity>>{


        @Override
        public List<MediaEntity> doInBackground(String... params) {
            try {
                JSONObject results;
                List models;
                // A non-empty slug takes precedence over channelId and uses the token content
                // endpoint, the only path that passes includeVideos.
                if(channelSlug != null && !channelSlug.equals("")){
                    results = ApiClient.getTokenContentJson(JioSaavnSdk.getNonUiAppContext(), channelSlug, "channel", includeVideos);
                    // headerItem is assigned first because parseModules takes it as an argument.
                    headerItem = request.parseChannel(results);
                    models = request.parseModules(results, headerItem);
                }
                else if(channelId == null || channelId.isEmpty()){
                    return null;
                }
                else {
                    results = ApiClient.getChannelDetailsJson(JioSaavnSdk.getNonUiAppContext(), channelId);
                    headerItem = request.parseChannel(results);
                    models = request.parseModules(results, headerItem);
                }

                return models;
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            return null;

        }

        @Override
        public void onPostExecute(List<MediaEntity> items) {
            super.onPostExecute(items);

            if (items == null || items.isEmpty()) {
                ItemHolder handlers = new ItemHolder(null, 6, 0);
                listener.handle(handlers);
            } else {
                setItems((List) items);
            }
        }

    }
}
