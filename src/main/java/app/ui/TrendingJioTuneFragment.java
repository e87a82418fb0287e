/*
 * Shows a song list that grows page by page. onCreateView starts the first SongFetchTask, which
 * fetches a page in the background, keeps the entries that parse as Media, and marks the last page
 * when fewer than ten arrive. onPostExecute appends them to songs, building the adapter and scroll
 * listener on page 1 and only notifying the adapter afterwards. EndlessScrollListener advances
 * pageNumber when the row count grows and starts the next fetch near the end of the list.
 * pageNumber and lastPageNumber together keep a page from being requested twice, and isAttached
 * drops results after detach.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.galsavik.media.androidsdk.SaavnActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.deeplink.JioSaavnSdk;
import com.galsavik.digitalsignageTv.R;

public class TrendingJioTuneFragment extends BaseFragment {

    /**
     * Returned by getScreenName.
     */
    public String screenName = "requested_jio_tune_screen";
    public List<Media> songs;
    public SongListAdapter adapter;
    public View rootView2;
    public Activity activity2;
    /**
     * Its listener is set in onCreateView; no other use of it appears here.
     */
    public JioTuneViewModel loader = new JioTuneViewModel();
    /**
     * Next page to request; the scroll listener increments it when new rows arrive.
     */
    public int pageNumber = 1;
    /**
     * Set once a page returns fewer than ten songs; after that the scroll listener removes the
     * footer and stops fetching.
     */
    public boolean isLastPage = false;
    /**
     * Only written into a log line; the last-page test uses its own count of ten.
     */
    public int songsPerPage = 10;
    /**
     * Page most recently requested; a fetch starts only when pageNumber differs from it.
     */
    public int lastPageNumber = 0;
    public View footerView;
    public ListView listView;
    /**
     * Set in onActivityCreated and cleared in onDetach; while it is false, fetched pages are not
     * applied.
     */
    public Boolean isAttached = true;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        activity2 = getActivity();
        rootView2 = inflater.inflate(R.layout.trendingJioTuneFragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        // Top padding equal to the action bar height keeps the list below the bar.
        rootView2.setPadding(0, ((SaavnActivity) activity2).getActionBarHelper().getHeight(), 0, 0);
        footerView = inflater.inflate(R.layout.listFooter, null);

        loader.listener = new TrendingJioTuneListener(this);

        // Get list of songs and append to already loaded songs list
        if (null == songs) {
            songs = new ArrayList<>();

            songs.clear();
            pageNumber = 1;
            lastPageNumber = 0;
        }
        // On first creation pageNumber 1 differs from lastPageNumber 0, so page 1 is fetched. A
        // recreated view whose page has already been requested does not fetch again.
        if (pageNumber != lastPageNumber) {
            new SongFetchTask()
                    .execute();
        }
        setHasOptionsMenu(true);
        TextView subTitle = (TextView) rootView2.findViewById(R.id.subtitle);
        try {
            ThemeManager.INSTANCE.applyThemeRecursive(subTitle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        listView = (ListView) rootView2.findViewById(R.id.songList);
        // The adapter outlives the view, so on recreation the existing songs are reattached
        // without a fetch; before the first page arrives, adapter is null and onPostExecute does
        // the setup.
        if (null != adapter) {
            if (!isLastPage) {
                showLoadingFooter();
            }
            // The rows already loaded count as seen, so only a page that lands later moves the
            // page number on.
            EndlessScrollListener scrollListener = new EndlessScrollListener(4);
            scrollListener.previousTotal = songs.size() + listView.getFooterViewsCount();
            listView.setOnScrollListener(scrollListener);
            listView.setAdapter(adapter);
        }
        return rootView2;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        DebugLog2.info("TrendingJioTuneFragment", "onPrepare option trending, " + menu);
        try {
            ((SaavnActivity) activity2).getActionBarHelper();
        } catch (Exception e) {
            e.printStackTrace();
        }
        menu.clear();

        if (adapter != null) {

            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public String getScreenName() {
        return screenName;
    }

    public class SongFetchTask extends AsyncTask<String, Void, List> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A progress dialog is shown only for the first page; later pages rely on the footer
            // loader.
            if (pageNumber == 1) {
                ((SaavnActivity) activity2).showProgressDialog(SaavnUtils.getStringResource(R.string.loadingMessage));

            }
        }

        @Override
        protected List doInBackground(String... params) {
            DebugLog2.info("song", "calling api");
            LogHelper.logWithValue(new StringBuilder().append("songresultpage: ").append(pageNumber)
                    .append(", lastpagenumber: ").append(lastPageNumber).append(",  numberOfSongsToFetch: "),
                    songsPerPage, "TrendingJioTuneFragment");
            // Recorded when the request starts, so a scroll during the request does not start the
            // same page again.
            lastPageNumber = pageNumber;
            Activity activity = activity2;
            int pageNumberToFetch = pageNumber;


            List<Media> arrayList = new ArrayList<>();

            try {

                JSONObject jsonObject = ApiClient.getJioTuneStatus(activity, pageNumberToFetch);

                // The "data" field is read as a string and parsed as a JSON array. Entries that
                // fail to parse, or that are not Media, are skipped.
                JSONArray data = new JSONArray(jsonObject.optString("data"));

                MediaFactory factory = MediaFactory.getInstance();
                List<Media> parsed = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    try {
                        MediaEntity item = factory.parseMiniObject(data.getJSONObject(i));
                        if (item instanceof Media) {
                            parsed.add((Media) item);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                arrayList = parsed;

                // Fewer than ten songs marks the last page. On any exception the list returned is
                // empty and isLastPage is left unchanged.
                if (arrayList.size() < 10) {
                    isLastPage = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Forward the response
            return arrayList;
        }

        @Override
        protected void onPostExecute(final List jioTuneObjects) {
            super.onPostExecute(jioTuneObjects);
            // Update fragment
            TrendingJioTuneFragment secondFragment = TrendingJioTuneFragment.this;
            // Empty results and a detached fragment are ignored; the progress dialog is dismissed
            // in every case.
            if (null != jioTuneObjects && !jioTuneObjects.isEmpty() && secondFragment.isAttached) {
                // Re-syncs lastPageNumber with the page counter once results are applied.
                secondFragment.lastPageNumber = secondFragment.pageNumber;
                LogHelper.logWithValue(new StringBuilder().append("lastSongResultPageNumber : ").append(lastPageNumber)
                        .append(" songResultsPageNumber ").append(pageNumber).append("songssize, "),
                        !jioTuneObjects.isEmpty() ? jioTuneObjects.size() : 0, "order_all");
                songs.addAll(jioTuneObjects);

                DebugLog2.info("TrendingJioTuneFragment", "jioTuneObjects, " + songs.size());
                // The first page creates the adapter over the shared songs list, with the last
                // constructor flag false under low bandwidth and true otherwise. Later pages only
                // notify, since the adapter already holds the same list that was appended to.
                if (secondFragment.lastPageNumber == 1) {

                    if (!secondFragment.isLastPage) {
                        secondFragment.showLoadingFooter();
                    }
                    LogHelper.logWithValue(new StringBuilder().append("lastSongResultPageNumber : 1 "),
                            secondFragment.lastPageNumber, "order_all");
                    // A fresh listener starts with previousTotal 0 and isLoading true, so its
                    // first onScroll with rows present raises pageNumber to 2.
                    secondFragment.listView.setOnScrollListener(new EndlessScrollListener(4));
                    if (SaavnUtils.isLowBandwidth(JioSaavnSdk.getNonUiAppContext())) {
                        secondFragment.adapter = new SongListAdapter(secondFragment.activity2, R.id.songList, songs, false, false);
                    } else {
                        secondFragment.adapter = new SongListAdapter(secondFragment.activity2, R.id.songList, songs, false, true);
                    }
                    secondFragment.listView.setAdapter(secondFragment.adapter);
                } else {
                    secondFragment.adapter.notifyDataSetChanged();
                }
                if (jioTuneObjects.size() == 0) {
                    if (secondFragment.listView != null && secondFragment.listView.getFooterViewsCount() > 0) {
                        secondFragment.listView.removeFooterView(secondFragment.footerView);
                    }
                }
            }
            ((SaavnActivity) activity2).progressDialog.dismiss();
        }
    }

    /**
     * Adds the footer at most once and makes its loader visible; nothing happens before listView
     * is set.
     */
    public void showLoadingFooter() {

        if (listView != null) {
            DebugLog2.info("TrendingJioTuneFragment", "footerCount," + listView.getFooterViewsCount());
            if (listView.getFooterViewsCount() == 0) {
                listView.addFooterView(footerView);
            }
            DebugLog2.info("TrendingJioTuneFragment", "footerCount bottom," + listView.getFooterViewsCount());

            footerView.findViewById(R.id.footerLoader).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Turns scroll positions into page requests: isLoading waits for the row count to grow, then
     * the listener watches for the last rows coming within visibleThreshold of the screen.
     */
    public class EndlessScrollListener implements AbsListView.OnScrollListener {

        public int visibleThreshold;
        public int previousTotal = 0;
        public boolean isLoading = true;

        public EndlessScrollListener(int threshold) {
            visibleThreshold = threshold;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            DebugLog2.info("TrendingJioTuneFragment", "firstVisibleItem, " + firstVisibleItem + "visibleItemCount, " + visibleItemCount + "totalItemCount, " + totalItemCount);
            LogHelper.logWithValue(new StringBuilder().append("endless loading, ").append(isLoading)
                    .append(" firstVisibleItem, ").append(firstVisibleItem).append(" visibleItemCount, ")
                    .append(visibleItemCount).append(" total, ").append(totalItemCount).append("perviousTotal"),
                    previousTotal, "TrendingJioTuneFragment");
            // Worked example with threshold 4: 10 songs plus footer give 11 rows with 5 visible.
            // Growth past previousTotal 0 sets previousTotal 11 and pageNumber 2. Once
            // firstVisibleItem reaches 2 (11 - 5 <= 2 + 4), page 2 is fetched.
            if (isLoading && (totalItemCount > previousTotal)) {
                isLoading = false;
                previousTotal = totalItemCount;
                pageNumber++;
            }
            if (!isLoading && (totalItemCount - visibleItemCount)
                    <= (firstVisibleItem + visibleThreshold)) {
                DebugLog2.info("TrendingJioTuneFragment", "firstVisibleItem isLastPage, " + isLastPage);
                // On the last page the footer is removed and no fetch starts; isLoading stays
                // false, so this check repeats on later scrolls.
                if (isLastPage) {
                    if (listView != null && listView.getFooterViewsCount() > 0) {
                        listView.removeFooterView(footerView);
                    }
                    return;
                }
                showLoadingFooter();

                // Skips the fetch when this page has already been requested.
                if (pageNumber != lastPageNumber) {
                    new SongFetchTask()
                            .execute();
                }
                // No further fetch starts until the row count grows past previousTotal again.
                isLoading = true;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isAttached = true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Marks the fragment detached so a fetch that finishes later does not touch its views or
        // adapter.
        isAttached = false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        DebugLog2.info("TrendingJioTuneFragment", "hidden trending, " + hidden);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
