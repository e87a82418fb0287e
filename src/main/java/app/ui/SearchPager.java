/*
 * Fetches search results one page at a time from one of two API calls and parses them into Media
 * items. loadPage picks the songs call or the general search call based on useSongsEndpoint. Each
 * fetch records the requested page, and a successful parse records the reported total, which
 * isLastPage compares against. Both calls send the stored params string with a page size of 20.
 */
package app.ui;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchPager {

    public boolean useSongsEndpoint = false;
    public int page = 1;
    public int totalCount = 0;
    public String params;

    public SearchPager(String params) {
        this.params = params;
    }

    public SearchPager(String params,boolean useSongsEndpoint) {
        this.params = params;
        this.useSongsEndpoint = useSongsEndpoint;
    }

    /**
     * Divides totalCount by 10 and rounds up. Example: a total of 25 gives ceil(2.5) = 3, so page
     * 3 or later counts as last; a total of 0 makes every page last.
     */
    public boolean isLastPage() {
        return page >= Math.ceil((float) totalCount / 10);
    }

    /**
     * A null query returns an empty list without any request. Any failure, including an empty or
     * unparsable response, is printed, and the items parsed before it are returned, so callers get
     * a partial or empty list rather than an exception.
     */
    public List<Media> loadPage(Context context,String query, int page) {
        ArrayList<Media> items = new ArrayList<>();
        if (query == null) {
            return items;
        }
        try {
            String response;
            if(useSongsEndpoint)
                response = fetchMoreSongs(context,query, page);
            else
                response= fetchSearchPage(context,query, page);

            JSONObject jsonObject = new JSONObject(response);
            // Updated only when the response parses, so a failed page leaves the previous total in
            // place for isLastPage.
            totalCount = jsonObject.getInt("total");
            JSONArray data = jsonObject.getJSONArray("results");
            for (int i = 0; i < data.length(); i++) {

                // Each result is turned back into a string and parsed by Media.fromJsonString.
                Media currentSong = Media.fromJsonString(data.get(i).toString(),true);
                items.add(currentSong);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    public final String fetchMoreSongs(Context context,String query, int currentPage) {
        // page is set before the request, so it holds the requested page even when the request
        // fails.
        page = currentPage;
        String params =this.params;
        HashMap<String, String> paramsMap =
                MapUtils2.of("__call", "jiotunepage.getMoreSongs", "query", query);
        paramsMap.put("p", Integer.toString(currentPage));
        paramsMap.put("n", Integer.toString(20));
        paramsMap.put("params", params);
        String response;
        try {
            // A failure yields an empty string, which the JSON parse in loadPage then rejects.
            response = ApiClient.fetchApiResponse(context,paramsMap, false);
        } catch (Exception e) {
            e.printStackTrace();
            response = "";
        }
        return response;
    }

    /**
     * Differs from fetchMoreSongs only in the __call name sent.
     */
    public final String fetchSearchPage(Context context,String query, int currentPage) {
        page = currentPage;
        String params =this.params;
        HashMap<String, String> paramsMap =
                MapUtils2.of("__call", "search.getMoreResults", "query", query);
        paramsMap.put("p", Integer.toString(currentPage));
        paramsMap.put("n", Integer.toString(20));
        paramsMap.put("params", params);
        String response;
        try {
            response = ApiClient.fetchApiResponse(context,paramsMap, false);
        } catch (Exception e) {
            e.printStackTrace();
            response = "";
        }
        return response;
    }
}
