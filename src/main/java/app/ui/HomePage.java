/*
 * Holds a show page's feed and loads it off the UI thread with two AsyncTask subclasses.
 * SectionLoadTask fetches either show details by pageId or the show home page by the header show's
 * id, token and stored order. It replaces headerItem with the parsed show and passes the parsed
 * modules to setItems. OrderLoadTask fetches one season's episodes in a given order and writes
 * them into the header show and the section with id "episodes". Both tasks read and write the
 * outer headerItem, pageOrder and episodes fields, and they cast headerItem to ShowModel.
 */
package app.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import app.deeplink.JioSaavnSdk;

public class HomePage extends FeedSectionList {

    /**
     * When pageType and pageId are both empty, loadEpisodes does nothing; a non-empty pageId
     * switches SectionLoadTask to the show-details request.
     */
    public String pageType = "";
    public String pageId = "";
    public String pageParam = "";
    /**
     * Episode sort order; it is re-read from the header show around each section load and set to
     * the order used by the last OrderLoadTask.
     */
    public String pageOrder = "";
    /**
     * Latest fetched episodes; OrderLoadTask keeps the previous list when its fetch throws.
     */
    public List<Media> episodes = new ArrayList<>();

    public HomePage() {
        super("show.getHomePage");
    }

    /**
     * A missing index (-1) falls back to findCurrentIndex, and an empty order lets the task use
     * the order stored for the show.
     */
    public void loadEpisodes(Bundle paramBundle) {
        String s = paramBundle.getString("order", "");
        int i = paramBundle.getInt("index", -1);
        if (i == -1) {
            i = findCurrentIndex();
        }
        // The index lookup above runs before this check, so headerItem must already be a ShowModel
        // whenever the bundle has no index.
        if ((this.pageType.equals("")) && (this.pageId.equals("")))
        {
          return;
        }
        // THREAD_POOL_EXECUTOR runs this task alongside other AsyncTasks instead of queuing it on
        // the serial executor.
        new OrderLoadTask(s, i).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    /**
     * Returns the position of the first season whose language equals the header show's showToken,
     * or 0 when none matches; for season languages [a, b] and token b it returns 1.
     */
    public int findCurrentIndex() {
        int j = -1;
        for (Object album : ((ShowModel) this.headerItem).getAlbumList()) {
            j++;
            if (((ShowModel) this.headerItem).showToken.equals(((ShowSeason) album).language)) {
                return j;
            }
        }
        return 0;
    }

    public class SectionLoadTask extends AsyncTask {

        public SectionLoadTask() {
        }

        @Override
        public Object doInBackground(Object[] params) {
            List localObject = null;
            try {
                Context context = JioSaavnSdk.getNonUiAppContext();
                Object localObject2 = new ArrayList<>();
                MediaEntity headerItem = HomePage.this.headerItem;
                // With no usable header id and a null pageId there is nothing to request, so null
                // is returned and onPostExecute reports an empty page.
                if (((headerItem == null) || (((ShowModel)headerItem).id == null) || (((ShowModel) headerItem).id.isEmpty())) && (HomePage.this.pageId == null)) {
                    return localObject;
                }
                JSONObject localObject1 = null;
                // pageOrder is taken from the header show before the request, so the home page
                // call uses the stored order.
                if (HomePage.this.headerItem != null) {
                    HomePage.this.pageOrder = ((ShowModel) HomePage.this.headerItem).getShowOrder(context);
                } else if (HomePage.this.pageId != null) {
                    HomePage.this.pageOrder = "";
                }
                if ((HomePage.this.pageId != null) && (!HomePage.this.pageId.equals(""))) {
                    localObject1 = ApiClient.getShowDetailsJson(context, HomePage.this.pageId, HomePage.this.pageParam);
                    HomePage.this.headerItem = HomePage.this.request.parseShow(localObject1);
                    localObject2 = HomePage.this.request.parseModules(localObject1, HomePage.this.headerItem);
                } else {
                    localObject1 = ApiClient.getShowHomePageJson(context, ((ShowModel) HomePage.this.headerItem).id, ((ShowModel) HomePage.this.headerItem).showToken, "", HomePage.this.pageOrder);
                    HomePage.this.headerItem=HomePage.this.request.parseShow(localObject1);
                    localObject2 = HomePage.this.request.parseModules(localObject1, HomePage.this.headerItem);
                }
                // Re-read the order from the newly parsed show so that pageOrder matches it.
                if (HomePage.this.headerItem != null) {
                    HomePage.this.pageOrder = ((ShowModel) HomePage.this.headerItem).getShowOrder(context);
                }
                localObject = (List)localObject2;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return localObject;
        }

        @Override
        public void onPostExecute(Object result) {
            List list=(List)result;
            super.onPostExecute(list);
            // A non-empty list replaces the feed; a null or empty list sends the listener an
            // ItemHolder with code 6 instead.
            if ((list != null) && (!list.isEmpty()))
                setItems(list);
            else {
                ItemHolder localItemHolder = new ItemHolder(null, 6, 0);
                HomePage.this.listener.handle(localItemHolder);
            }
        }
    }

    public class OrderLoadTask extends AsyncTask {
        public ShowSeason currentItem;
        public String order;
        public int index;

        public OrderLoadTask(String order, int index) {
            this.currentItem = null;
            this.order = order;
            this.index = index;
        }

        @Override
        public Object doInBackground(Object[] params) {
            try {
                // An index outside the album list throws here and is swallowed, so the task
                // returns the previous episodes.
                this.currentItem = (ShowSeason) ((ShowModel) HomePage.this.headerItem).getAlbumList().get(this.index);

                Context context = JioSaavnSdk.getNonUiAppContext();
                // An empty order falls back to the show's stored order; a given order is saved
                // under the show id in show_order_file, so later loads reuse it.
                if (this.order.isEmpty()) {
                    this.order = ((ShowModel) HomePage.this.headerItem).getShowOrder(context);
                } else {
                    SharedPrefsHelper.putPrefString(context, "show_order_file", ((ShowModel) HomePage.this.headerItem).id, this.order);
                }
                HomePage.this.episodes = ApiClient.getAllEpisodes(context, ((ShowModel) HomePage.this.headerItem).id, this.currentItem.language, 1, 11, this.order, "");
            } catch (Exception ignored) {

            }
            // This is the outer HomePage field, because the task declares no episodes field of its
            // own.
            return episodes;
        }

        @Override
        public void onPostExecute(Object _episodes){
            // Runs on the UI thread; the outer episodes field is applied to the header show and
            // section, even after a failed fetch.
            List episodes=(List)_episodes;
            super.onPostExecute(episodes);

            ((ShowModel) HomePage.this.headerItem).episodes = HomePage.this.episodes;
            HomePage.this.pageOrder = this.order;
            // Only a section with id "episodes" is refreshed, and handleAction is called with code
            // 2 after its items are replaced.
            SectionItem item = HomePage.this.findById("episodes");
            if (item != null) {
                item.items = (List<MediaEntity>) (List) HomePage.this.episodes;
                HomePage.this.handleAction(item, 2);
            }
        }
    }
}
