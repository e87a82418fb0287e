/*
 * Shows a bottom-anchored dialog listing the user's library playlists, so content described by the
 * static args bundle can be saved to one or to a new playlist. onCreateView inflates the layout,
 * wires the create button and starts LoadPlaylistsTask on the thread pool. That task fills
 * playlists in the background, and onPostExecute attaches a PlaylistAdapter. The static args,
 * activity and instance fields have to be set before showing, since the click handler,
 * dismissDialog and the adapter read them. With a TransActivity host, destroying the dialog also
 * finishes the current activity unless the user moved on to creating a playlist.
 */
package app.ui;

import android.app.Activity;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;

import app.deeplink.JioSaavnSdk;
import com.galsavik.digitalsignageTv.R;

import com.galsavik.media.androidsdk.SaavnActivity;
import com.galsavik.media.androidsdk.TransActivity;

import java.util.ArrayList;
import java.util.List;

public class SavePlaylistDialogFragment extends DialogFragment {

    public static Bundle args = null;
    public static Activity activity;
    public ListView playlistList;
    public List<Playlist> playlists = new ArrayList<>();
    public static SavePlaylistDialogFragment instance;
    public AsyncTask loadTask;
    /**
     * Cleared when the create button hands off to the create-playlist dialog, so onDestroy leaves
     * the host activity running.
     */
    public boolean finishOnDestroy = true;

    /**
     * Dismiss the dialog and cancel the playlist loading task
     */
    public void dismissDialog() {
        // Nothing happens while the host activity is in the background, so the loading task keeps
        // running then. activity has to be a SaavnActivity for this cast.
        if(instance != null && !((SaavnActivity) activity).isInBackground) {
            instance.dismiss();
            if(loadTask != null){
                loadTask.cancel(true);
            }
        }
    }

    /**
     * Raw AsyncTask whose result is the fragment's own playlists list.
     */
    public class LoadPlaylistsTask extends AsyncTask{

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Object doInBackground(Object[] params) {
            try {
                UserSessionManager sessionManager = UserSessionManager.getInstance();
                JioSaavnSdk.getNonUiAppContext();
                // Runs off the main thread and appends to the shared list. A failure is printed
                // and the list is returned as it stands, possibly empty.
                playlists.addAll(sessionManager.getLibraryPlaylists());
                DebugLog2.info("DlgSavePlaylistFrag", "onCreateView : Loaded playlists = " + playlists.size());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return playlists;
        }

        @Override
        public void onPostExecute(Object result) {
            boolean okay = false;
            // A cancelled task or an empty result only logs a message and leaves the list view
            // without an adapter.
            if(isCancelled())
                okay = false;
            else
                okay = true;

            List list = (List) result;
            String msg = "";
            if(!okay)
                msg = "Fragment is not Ready: MYLibraryListFragment";
            else if(list == null || list.isEmpty())
                msg = "list is empty";

            if(msg.length() != 0){
                DebugLog2.debug("DlgSavePlaylistFrag", msg);
                return;
            }

            // Built from the field rather than result, which refers to the same list.
            PlaylistAdapter adapter = new PlaylistAdapter(activity, playlists, true, args);
            playlistList.setAdapter(adapter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = null;

        root = inflater.inflate(R.layout.dialogSavePlaylist, container, false);

        RelativeLayout newPlaylistButton = (RelativeLayout) root.findViewById(R.id.createNewPlaylist);
        newPlaylistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before dismissDialog so that the onDestroy which follows does not finish a
                // TransActivity host while the create dialog opens.
                finishOnDestroy = false;
                DebugLog2.info("DlgSavePlaylistFrag", "onCreateView : showCreateNewPlaylistDialog mode = "+args.getString("contentMode"));
                AnalyticsEvent event = new AnalyticsEvent();
                event.setScreen("add_to_playlist_screen");
                event.setEntity("New Playlist", StringUtils2.toSlug("New Playlist"), "button", "", null);
                SaavnActionHelper.setSource(event);
                SaavnActivity saavnActivity = (SaavnActivity) activity;
                DebugLog2.info("SaavnActivity", "showCreateNewPlaylistDialog mode = " + args.getString("contentMode"));
                // The same args bundle, including contentMode, goes on to the create-playlist
                // dialog.
                saavnActivity.playlistDialogHelper.showCreatePlaylistDialog(args);
                dismissDialog();
            }
        });
        // Called during view creation, before the dialog window gets its content, as
        // requestFeature requires.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        playlistList = (ListView) root.findViewById(R.id.playlistList);

        loadTask = new LoadPlaylistsTask();
        // The thread pool executor runs this load alongside other AsyncTasks instead of queuing it
        // on the serial default executor.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        AnalyticsEvent event = new AnalyticsEvent();
        event.eventType = "android:view";
        event.setScreen("add_to_playlist_screen");
        SaavnActionHelper.setSource(event);

        ThemeManager.INSTANCE.applyThemeRecursive(root);
        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The activity finished is SaavnActivity.currentActivity, not necessarily the stored
        // activity field.
        if (activity instanceof TransActivity && finishOnDestroy) {
            DebugLog2.info("Tomas", "Destroy dialogue with TransActivity");
            SaavnActivity.currentActivity.finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Without a dialog there is no window to size.
        if (getDialog() == null)
            return;

        Window window = getDialog().getWindow();

        Point display = DisplayUtils.getDisplaySize(activity);
        int screenWidth = display.x;
        int screenHeight = display.y;

        // The window is 80% of the screen height and sits at the bottom; on a screen 1080 pixels
        // high, 216 pixels stay free at the top and the window is 864 tall.
        int titleBarHeight = 20 * screenHeight / 100;

        window.setLayout(screenWidth, screenHeight - titleBarHeight);
        window.setGravity(Gravity.BOTTOM);
    }
}
