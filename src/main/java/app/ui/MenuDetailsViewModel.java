/*
 * Loads a paged list of sections and starts searches for a menu details screen. PageLoadTask
 * fetches one page of 20 entries from baseUrl with the current filter and moves nextPage forward
 * only when a response arrives. It keeps the sections that have items or are pinned and renumbers
 * the whole list from 1. With a search query set, the list is cut down to its first section;
 * otherwise an item holder goes to the listener. MenuLoadTask sends the query over the shared web
 * socket, or saves it in retryQuery and connects, and always yields an empty list.
 */
package app.ui;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import app.deeplink.JioSaavnSdk;

public class MenuDetailsViewModel extends FeedSectionList
{

    public PageLoadTask pageLoadTask;
    public AsyncTask<String, Void, List<SectionItem>>      menuLoadTask;
    public String  searchQuery = "";
    public String  lastQuery = "";
    public String entityId;
    public double scrollPosition = 0;
    public int nextPage = 1;
    public int sortOrder = 1;
    public int retryCount = 0;
    public String retryQuery;
    public String filter = "";
    public String subtitle;
    public Boolean isLastPage = false;
    public Boolean isRefreshing=false;
    public double pageScrollOffset;
    public String baseUrl;
    public String logTag = "__MenuDetailsViewModel__";

    /**
     * Holds the sections taken out by removeFirstItem; while it is non-empty, later calls do
     * nothing.
     */
    public List<SectionItem> removedItems = new ArrayList<SectionItem>();

    /**
     * Sets 1-based positions in place and returns the same list; three items get positions 1, 2
     * and 3.
     */
    public List<SectionItem> numberItems(List<SectionItem> list){
        for(int itemCount=0; itemCount<list.size() ; ++itemCount){
            list.get(itemCount).position = itemCount + 1;
        }
        return list;
    }

    public class MenuLoadTask extends AsyncTask<String, Void, List<SectionItem>>
    {
        @Override
        public void onPreExecute(){
            super.onPreExecute();
        }

        @Override
        public List<SectionItem> doInBackground(String... params){

            List<SectionItem> p = new ArrayList<SectionItem>();
            // A null or empty query skips the network and returns the empty list; a query of only
            // spaces still counts as a query here.
            if (searchQuery != null && !searchQuery.equals("")){
                WebSocketManager mgr = WebSocketManager.getInstance();
                JioSaavnSdk.getNonUiAppContext();
                okhttp3.WebSocket pstate = mgr.getSocket();
                String entityId =  MenuDetailsViewModel.this.entityId;
                try {
                    // The request goes out only when the socket is connected and not reconnecting.
                    if(WebSocketManager.getInstance().connected && !WebSocketManager.getInstance().reconnecting){
                        String temp = searchQuery;
                        ApiClient.sendSearchRequest(entityId, JioSaavnSdk.getNonUiAppContext(), temp, pstate,"MenuDetailsFragment", sortOrder, MenuDetailsViewModel.this.filter);
                    }
                    else
                    {
                        // Not connected: keep the query and connect.
                        retryQuery = searchQuery;

                        WebSocketManager.getInstance().connect();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            else{
                p = new ArrayList<SectionItem>();
            }
            return p;
        }

        @Override
        public void onPostExecute(List<SectionItem> pr){
            super.onPostExecute(pr);

            // Runs after either branch, including the empty-query case.
            WebSocketManager.getInstance().startPingTimer();
        }

        /**
         * Stores the query in both searchQuery and lastQuery when the task is built, before
         * doInBackground reads it.
         */
        public MenuLoadTask(String query){
            setQuery(MenuDetailsViewModel.this, query);
        }
    }

    public MenuDetailsViewModel(){
        super("");
    }

    public class PageLoadTask extends AsyncTask<Void, Void, JSONObject>
    {
        @Override
        public void onPreExecute(){
            super.onPreExecute();
        }

        @Override
        public JSONObject doInBackground(Void ... params){
            JSONObject ret = null;
            try {
                ret = ApiClient.fetchLibraryPage(MenuDetailsViewModel.this.baseUrl, nextPage, 20, filter);
            }catch(Exception e){
                e.printStackTrace();
            }
            return ret;
        }

        @Override
        public void onPostExecute(JSONObject pr){
            if (pr != null){
                // nextPage advances only on a non-null response, so a failed fetch asks for the
                // same page again next time.
                nextPage += 1;
                DebugLog2.info(logTag, "on internalpage " + pr.toString() );
                // A response without last_page is treated as the last page.
                isLastPage = pr.optBoolean("last_page",true);
                DebugLog2.debug(logTag,"isLastPage: "+isLastPage);
                List<SectionItem> pageItems = request.parseModules(pr, null);
                // These positions restart at 1 for each page; renumbering the full list below
                // makes them continuous, so a second page's items 1 and 2 become 5 and 6 after
                // four kept sections.
                pageItems = numberItems(pageItems);
                for(int itemCount=0; itemCount<pageItems.size() ; ++itemCount){
                    SectionItem i = pageItems.get(itemCount);
                    if ( i != null  && (( i.items !=null && !i.items.isEmpty()) || i.isPinned))
                    {
                        i.position = i.position;
                        i.renderer = MenuDetailsViewModel.this;
                        items.add(i);
                        DebugLog2.info(logTag, "internalpage section listsize module i,"+i.getTitleText());
                    }
                }
                numberItems(items);

                // Unlike doInBackground, a whitespace-only query counts as no query here.
                if(searchQuery==null || searchQuery.trim().equals(""))
                {
                    ItemHolder h = new ItemHolder(null, 2, -1);
                    if (listener != null)
                    {
                        h.enabled = true;
                        listener.handle(h);
                    }
                }
                else
                    removeFirstItem();
            }
            super.onPostExecute(pr);
        }



    }

    public static void setQuery(MenuDetailsViewModel viewModel, String query)
    {
        viewModel.searchQuery = query;
        viewModel.lastQuery = query;
    }

    /**
     * Keeps only the first section: every later one moves into removedItems, so five sections
     * become one with four stored.
     */
    public void removeFirstItem()
    {
        if (removedItems.size() > 0)
        {
            DebugLog2.debug(logTag, "Already removed!");
            return;
        }

        if (items != null && items.size() > 0)
        {
            removedItems.clear();

            int i = 0;
            for (SectionItem s : items) {
                if (i == 0) {
                    i++;
                    continue;
                }

                removedItems.add(s);
            }

            // Removal is done in a separate pass over removedItems rather than inside the loop
            // over items, which is still being iterated.
            for(SectionItem s : removedItems)
                items.remove(s);
        }
    }
}
