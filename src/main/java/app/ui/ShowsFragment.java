/*
 * Shows the shows of one channel as a paged vertical list. The static channel must be set before
 * the fragment is displayed; onCreateView resets the paging state and starts a ShowsLoadTask,
 * which fetches up to 10 shows for the current page in the background. Results are converted into
 * SongInfo items of type "type_show" and appended to showItems. The first completed load builds
 * the adapter, layout manager and a ChannelScrollListener bound to the task, and later loads only
 * notify the adapter. An empty or failed page marks the end of the list.
 */
package app.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsavik.media.androidsdk.SaavnActivity;

import java.util.ArrayList;
import java.util.List;
import com.galsavik.digitalsignageTv.R;

public class ShowsFragment extends BaseFragment {
    public String screenName = "songs_list_screen";

    public Boolean isAttached = true;

    public RecyclerView recyclerView;
    /**
     * This same list object is handed to the adapter, so appending to it and calling
     * notifyDataSetChanged is enough to update the screen.
     */
    public List<SongInfo> showItems = new ArrayList<>();
    public int page = 1;
    public ShowsAdapter adapter = null;
    public boolean isEndReached = false;
    /**
     * Static, so it is shared by every instance; a null channel or a null or empty channelId makes
     * each load return nothing.
     */
    public static Channel channel;
    public View footerView;

    /**
     * Sets the action bar title to the channel name followed by " Shows"; nothing happens when
     * there is no action bar or no channel.
     */
    public void updateTitle() {
        androidx.appcompat.app.ActionBar ab = ((SaavnActivity) activity).Y();
        if (ab != null && channel != null)
            ab.setTitle(channel.name + " Shows");
    }

    public View progressView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        activity = getActivity();
        rootView = inflater
                .inflate(R.layout.o,
                        container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        progressView = rootView.findViewById(R.id.s4);
        footerView = rootView.findViewById(R.id.F0);

        DebugLog2.info("footer top", "footer " + footerView);
        DebugLog2.info("footer top", "hide");
        if (footerView != null)
            footerView.setVisibility(View.GONE);


        // Loading starts on every view creation and always restarts from page 1 with a fresh
        // list and adapter.
        showItems.clear();
        // Clearing the adapter makes the next onPostExecute build a new adapter for the
        // RecyclerView of the newly inflated rootView.
        adapter = null;
        page = 1;
        isEndReached = false;
        ShowsLoadTask topShowsLoaderTask = new ShowsLoadTask();
        topShowsLoaderTask.execute(new String[0]);
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public String getScreenName() {
        return screenName;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isAttached = true;
        updateTitle();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns false for every item, leaving menu handling to other handlers.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            default:
                break;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        updateTitle();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateTitle();
    }

    public class ShowsLoadTask extends AsyncTask {
        public final ShowsFragment outer = ShowsFragment.this;

        /**
         * Changed only through setRunning.
         */
        public boolean running = false;

        @Override
        public Object doInBackground(Object[] params) {
            List<ShowModel> showItems = null;
            try {
                // The result stays null when the fragment is not marked attached, when the channel
                // or its id is missing or empty, or when the request throws, since exceptions are
                // swallowed; onPostExecute treats null like an empty page.
                if (isAttached && channel != null && channel.channelId != null && !channel.channelId.isEmpty())
                    showItems = (List<ShowModel>) ApiClient.getChannelShows(activity, channel.channelId, page, 10);
            } catch (Exception e1) {
            }
            return showItems;
        }

        @Override
        public void onPostExecute(Object showItemsTemp) {
            List<ShowModel> showItemsTemp1 = (List<ShowModel>) showItemsTemp;
            super.onPostExecute(showItemsTemp1);
            final SaavnActivity sactivity = (SaavnActivity) activity;
            // The progress dialog is hidden after every load, whichever page was requested.
            sactivity.progressDialog.hide();
            progressView.setVisibility(View.GONE);

            DebugLog2.info("footer top", "hide");
            if (footerView != null)
                footerView.setVisibility(View.GONE);

            if (isAttached) {

                // A null or empty page sets isEndReached; the adapter is still created below on
                // the first load even if no shows arrived.
                if (showItemsTemp1 == null || showItemsTemp1.isEmpty()) {
                    isEndReached = true;
                }

                int startIndex = page;
                if (showItemsTemp1 != null) {
                    SongInfo showInfo = null;
                    for (ShowModel showItem : showItemsTemp1) {
                        showInfo = new SongInfo("type_show", showItem.id, showItem.permalink, showItem.extraNote);
                        showInfo.extra = showItem.imageUrl;
                        showInfo.description = showItem.description;
                        showInfo.label = showItem.title;
                        ShowsFragment.this.showItems.add(showInfo);
                    }
                }

                if (ShowsFragment.this.adapter == null) {
                    recyclerView = (RecyclerView) ShowsFragment.this.rootView.findViewById(R.id.da);
                    // 70 dp converted to pixels for the item size, for example 210 px at a display
                    // density of 3.0.
                    int candidateSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, activity.getResources().getDisplayMetrics());

                    // The cast assumes SaavnUtils.createLayoutManager returns a
                    // LinearLayoutManager.
                    LinearLayoutManager layoutManager1 = (LinearLayoutManager) SaavnUtils.createLayoutManager(ShowsFragment.this.activity, 1);
                    recyclerView.setLayoutManager(layoutManager1);
                    Activity acitivity = ShowsFragment.this.activity;
                    List<SongInfo> channelItems = ShowsFragment.this.showItems;
                    ShowsFragment.this.adapter = new ShowsAdapter(acitivity, channelItems, candidateSize);
                    recyclerView.setAdapter(ShowsFragment.this.adapter);

                    recyclerView.addOnScrollListener(new ChannelScrollListener(ShowsLoadTask.this, layoutManager1, layoutManager1));

                } else {
                    DebugLog2.info("bug 7503", page + " ");

                    // The adapter is notified only when this page actually added items.
                    if (showItemsTemp1 != null && showItemsTemp1.size() != 0) {
                        ShowsFragment.this.adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        public void onPreExecute() {
            // The progress view is shown before every load and hidden again in onPostExecute.
            progressView.setVisibility(View.VISIBLE);
            super.onPreExecute();
            // Page 1 shows a blocking progress dialog; later pages show the footer at the bottom
            // of the list instead.
            if (page == 1) {
                ((SaavnActivity) activity).showProgressDialog(SaavnUtils.getStringResource(R.string.stringIdUpperG0));
            } else {
                DebugLog2.info("footer top", "show");
                if (footerView != null)
                    footerView.setVisibility(View.VISIBLE);
            }
        }

        // Sets the task's running flag and returns the value that was set
        public static boolean setRunning(ShowsLoadTask task, boolean running) {
            task.running = running;
            return running;
        }
    }

}
