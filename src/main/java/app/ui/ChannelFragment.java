/*
 * Shows a channel's song list through the inherited list-fragment setup. onCreateView inflates the
 * channel layout, points the inherited section list at a ChannelDetailsTask with a
 * FollowResultHandler listener, runs the base view setup, and starts the channel-details load in
 * the background when an id or slug is set. getChannelAdapter then reads the header item that data
 * source holds.
 */
package app.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.galsavik.media.androidsdk.ui.SaavnDynamicRecyclerView;
import com.galsavik.digitalsignageTv.R;

public class ChannelFragment extends BaseSongListFragment {
    /**
     * The one data source for this fragment; onCreateView makes it the sectionList, and
     * getChannelAdapter reads its headerItem.
     */
    public ChannelDetailsTask dataSource = new ChannelDetailsTask();
    public int page = 1;
    public String screenName = "channel_screen";

    @Override
    public String getScreenName() {
        return this.screenName;
    }

    public ChannelFragment() {
        Bundle bundle = new Bundle();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.inflater = layoutInflater;
        this.rootView = layoutInflater.inflate(R.layout.channelFragment, viewGroup, false);
        this.recyclerView = (SaavnDynamicRecyclerView) this.rootView.findViewById(R.id.channelRecyclerView);
        // sectionList and its listener are set before super.onCreateView runs, so that call
        // already finds them in place.
        FeedSectionList feedSectionList = this.dataSource;
        this.sectionList = feedSectionList;
        feedSectionList.listener = new FollowResultHandler(this);
        super.onCreateView(layoutInflater, viewGroup, bundle);
        ChannelDetailsTask channelDetailsTask = this.dataSource;
        // Loads only if channelId or channelSlug is non-empty; with both empty no request starts.
        // Both fields must be non-null, or equals throws NullPointerException.
        if (!channelDetailsTask.channelId.equals("") || !channelDetailsTask.channelSlug.equals("")) {
            // Runs the data source's inner task on the shared thread pool instead of AsyncTask's
            // serial default executor, with no parameters.
            channelDetailsTask.new ChannelDetailsAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }
        setHasOptionsMenu(true);
        // Re-pointed after the base setup, so sectionList is the data source whatever that call
        // assigned.
        this.sectionList = this.dataSource;
        return this.rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean z) {
        super.onHiddenChanged(z);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The cast throws ClassCastException if the header item is not a Channel.
     */
    public Channel getChannelAdapter() {
        return (Channel) this.dataSource.headerItem;
    }
}
