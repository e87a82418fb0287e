/*
 * Shows one playlist in a recycler list and lets the user reorder its songs. setPlaylist fills
 * playlistState, and onCreateView makes it the section list before the base class adds the header.
 * A load then starts when there is a playlist id or title. toggleReorder swaps in a drag list on
 * its first call; on the second it either restores the list or starts the save task below, which
 * merges the new order into the stored songs on success.
 */
package app.ui;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.galsavik.media.androidsdk.SaavnActivity;
import com.galsavik.media.androidsdk.thirdparty.DynamicListView;
import com.galsavik.media.androidsdk.ui.SaavnDynamicRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.deeplink.JioSaavnSdk;
import com.galsavik.digitalsignageTv.R;
import app.ui.SongAdapter;

public class PlaylistScreenFragment extends BaseSongListFragment {

    public String screenName = "playlist_screen";

    /**
     * Holds the header playlist, its id, items and load task; onCreateView installs it as
     * sectionList.
     */
    public PlaylistFragment playlistState = new PlaylistFragment();

    public int pageNumber = 1;
    public boolean footerAdded;
    public LayoutInflater inflater;

    public PlaylistScreenFragment() {
        new Bundle();
    }

    @Override
    public String getScreenName() {
        return screenName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView, recyclerView and sectionList must be set before super.onCreateView, which uses
        // them and returns rootView.
        rootView = inflater.inflate(R.layout.ab_mainlist_layout, container, false);
        this.inflater = inflater;
        recyclerView = (SaavnDynamicRecyclerView) rootView.findViewById(R.id.recycler_view);
        sectionList = playlistState;
        playlistState.listener = new ShowResultHandler(this);
        Playlist listInfo = (Playlist) playlistState.headerItem;
        // Mixes are reported under the mix_screen name instead.
        if (listInfo != null && listInfo.isMix()) {
            screenName = "mix_screen";
        }
        super.onCreateView(inflater, container, savedInstanceState);

        playlistState.connectionState = SaavnUtils.getConnectionDescription(JioSaavnSdk.getNonUiAppContext());

        // load only when there is an id or a title to load by
        if ((playlistState.playlistId != null && !playlistState.playlistId.equals(""))
                || (playlistState.title != null && !playlistState.title.equals(""))) {
            // This is the list's own loader from PlaylistFragment, not the save task declared in
            // this class.
            playlistState.loadTask = playlistState.new PlaylistLoadTask(false);
            playlistState.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        // Enables the options menu callbacks; the base class uses the prepare step to rebuild the
        // menu.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false leaves menu selections to other handlers.
        return false;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // Cancelling before super.onDestroy stops a running load; a cancelled AsyncTask does not
        // run onPostExecute.
        if (playlistState.loadTask != null) {
            playlistState.loadTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Must be called before onCreateView, which reads headerItem and playlistId; the argument must
     * be a Playlist or the cast fails.
     */
    public void setPlaylist(MediaEntity playlist) {
        playlistState.headerItem = (Playlist) playlist;
        playlistState.playlistId = ((Playlist) playlist).playlistId;
        playlistState.isOffline = ((Playlist) playlist).offlineFirst;
        playlistState.headerItem = playlist;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //Toggle Song Reorder Mode:
    //if entering reorder mode, display dynamiclistview with loader as placeholder,
    //while in reorder mode show reorderpanel
    //if leaving reorder mode, parse displayed song list, do the server request

    public DynamicListView songListView;
    public SongAdapter songAdapter;
    public View loadingView;
    /**
     * True from entering reorder mode until a save succeeds or the list is restored; toggleReorder
     * uses it to tell entering from leaving.
     */
    public boolean isLoading = false;

    public void toggleReorder(boolean isCancel) {
        //only works on android 4 and above
        if (SaavnUtils.sdkVersion < 14) return;

        final Playlist listInfo = (Playlist) playlistState.headerItem;

        // Views and button handlers are set up once. Save calls toggleReorder(false) and cancel
        // calls toggleReorder(true); both take the leaving branch while isLoading is true.
        if (songListView == null) {
            songListView = (DynamicListView) rootView.findViewById(R.id.reorder_list);
            loadingView = rootView.findViewById(R.id.reorder_panel);

            rootView.findViewById(R.id.reorder_save_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleReorder(false);
                }
            });

            rootView.findViewById(R.id.reorder_cancel_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleReorder(true);
                }
            });
        }

        // On entering, the recycler is hidden, the reorder panel shown, and the drag list bound to
        // the songs from copySongs, with drag_handle as the grip.
        if (!isLoading) {
            isLoading = true;
            recyclerView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            ((SaavnActivity) activity).refreshBottomPanel();
            //--bind songlist to dynamiclistview, initialize adapter
            List<Media> songList = listInfo.copySongs();

            songListView.setDragHandleId(R.id.drag_handle);
            songListView.setSongsList(songList);
            songAdapter = new SongAdapter(activity, R.id.songListView, songList, false, false);
            songListView.setAdapter(songAdapter);
        } else {
            // True if either songListView.t or songAdapter.orderChanged is true; the server is
            // called only when this holds and the call is not a cancel.
            boolean hasChanged = songListView.t || songAdapter.orderChanged;
            //do server request only if list has actually changed
            if (!isCancel && hasChanged) {
                Bundle args = new Bundle();
                List<Media> newSongs = songAdapter.songs;
                // Ids follow the adapter's current order; with three songs reordered to C, A, B,
                // pids holds those three ids in that order and range is 3.
                String[] pids = new String[newSongs.size()];
                for (int i = 0; i < newSongs.size();i++) {
                    pids[i] = newSongs.get(i).getId2();
                }
                args.putStringArray("pids", pids);
                args.putString("listid", listInfo.playlistId);
                args.putInt("range", songAdapter.songs.size());
                // isLoading stays true here; the task's success branch clears it and restores the
                // views.
                new PlaylistLoadTask().execute(args);
            } else {
                //restore list
                recyclerView.setVisibility(View.VISIBLE);
                // A cancel or an unchanged list restores the list; saving with no change also
                // shows the reorder message.
                loadingView.setVisibility(View.GONE);
                isLoading = false;
                if (!hasChanged && !isCancel) SaavnUtils.showToast("", SaavnUtils.getStringResource(R.string.playlist_reorder_message), 0, SaavnUtils.toastDuration);
            }
            ((SaavnActivity) activity).refreshBottomPanel();
        }
    }


    //Saves the reordered playlist
    public class PlaylistLoadTask extends AsyncTask {

        /**
         * Kept so onPostExecute can read the range and list id the task was started with.
         */
        public Bundle args;

        @Override
        public Object doInBackground(Object[] params) {
            args = (Bundle) params[0];
            String listId = args.getString("listid");
            int range = args.getInt("range");
            // Runs off the main thread; the returned map of strings is read in onPostExecute.
            return ApiClient.savePlaylist(activity, listId,
                    args.getStringArray("pids"), range);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onPostExecute(Object result) {
            Playlist listInfo;
            HashMap<String, String> result2 = (HashMap<String, String>) result;
            super.onPostExecute(result2);

            ((SaavnActivity) activity).refreshBottomPanel();

            SaavnUtils.getStringResource(R.string.playlist_reorder_message);
            try {
                // The progress dialog is dismissed whether or not the save succeeded; errors while
                // dismissing are only logged.
                Dialog progressDialog = PlaylistScreenFragment.this.progressDialog;
                if (progressDialog != null && progressDialog.isShowing()) {
                    PlaylistScreenFragment.this.progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A null result, or one with an error key, skips every update below.
            if (result2 != null && !result2.containsKey("error")) {
                //update the stored playlist if save was successful
                JioSaavnSdk.getNonUiAppContext();
                // The stored playlist is updated from the returned list id, contents, song count,
                // image and last modified values.
                UserSessionManager.getInstance().notifyPlaylistUpdate(result2.get("listid"), result2.get("contents"),
                        Integer.parseInt(result2.get("song_count")), result2.get("image"), result2.get("last_modified"), null);

                //notify and refresh playlist song list view
                SaavnUtils.showToast("", SaavnUtils.getStringResource(R.string.playlist_reorder_message), 0, SaavnUtils.toastDuration);

                List<Media> songRange = null;
                List<Media> playlistSongs = null;
                // The reordered range comes first, then the stored songs from offset on. Five
                // stored songs A to E with range 3 reordered to C, A, B give C, A, B, D, E; if
                // offset is not below the stored size, only the range is used.
                List<Media> newSongs = new ArrayList<Media>();
                try{
                    System.currentTimeMillis();
                    songRange = songAdapter.songs;
                    int offset = args.getInt("range");
                    playlistSongs = ((Playlist) playlistState.headerItem).getSongsOrEmpty();
                    newSongs.addAll(songRange);
                    if (playlistSongs != null && playlistSongs.size() > 0 && (offset < playlistSongs.size())) {
                        newSongs.addAll(playlistSongs.subList(offset, playlistSongs.size()));
                    }

                    String listId = args.getString("listid");


                    // Any exception in this block is only logged, and the playlist is still
                    // updated with whatever newSongs holds by then.
                    PlaylistUpdater.getInstance(getContext()).insertIntoPlaylist(songRange, offset, listId);
                }catch (Exception e){
                    e.printStackTrace();
                }

                // The header playlist takes the merged list and its count, then the views are
                // restored and the cells refreshed.
                listInfo = (Playlist) playlistState.headerItem;
                listInfo.songs = (ArrayList<Media>) newSongs;
                listInfo.updateSongs();
                playlistState.sendEmptyEvent();
                listInfo.listCount = newSongs.size();
                isLoading = false;

                recyclerView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                playlistState.refreshListCells(true);
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Shows the progress dialog before the background save; onPostExecute dismisses it.
            showProgressDialog(SaavnUtils.getStringResource(R.string.progress_message));
        }
    }


    /**
     * Must run after onCreateView, since it uses the inflater saved there. A footer is added only
     * for playlists owned by the current user, and only once, guarded by footerAdded.
     */
    public void updateFooter() {
        Playlist playlistInfo = (Playlist)playlistState.headerItem;
        if ((playlistInfo != null) && playlistInfo.isOwnedByCurrentUser()) {
            if (!footerAdded) {
                int position = getNextPosition();
                SectionItem footerItem = ((FeedSectionList) sectionList).createFooter();
                footerItem.priority = position;
                addHolder(new InflatedItemHolder(recyclerView, footerItem));
                footerAdded = true;
            }
        }

        // Skipped when headerItem is null, as the owner check above also allows.
        if (playlistInfo != null && !playlistInfo.isFullyLoaded()) {
            int position = getNextPosition();
            View customView = inflater.inflate(R.layout.view_reorder_song_info_panel, null);
            customView.findViewById(R.id.footer_text).setVisibility(View.GONE);
            // The loading placeholder's count is one more than the current items; if ClientUtils
            // reports it playable, the adapter item with its module name is removed.
            SectionItem placeholderItem = new SectionItem(
                    ClientUtils.clientKey("loading_footer"),
                    SectionItem.SectionType.CUSTOM_VIEW,
                    null,
                    playlistState.items.size() + 1,
                    position);
            if (ClientUtils.getInstance().isPlayable(placeholderItem)) {
                adapter.removeItem(placeholderItem.moduleName);
            }
        }

        // Listeners are notified even when no card was added or removed.
        sectionList.sendEmptyEvent();
    }
}
