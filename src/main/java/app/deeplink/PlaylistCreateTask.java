/*
 * Creates a playlist on the server from the name typed in the dialog and reports the result on the
 * UI thread; it runs on the background thread started by SaveClickListener. With the GRAB flag it
 * copies an existing list through playlist.grab; otherwise it creates a shared list from the
 * bundle's pids. A successful create with ZERO_PLAYLIST opens a song-search screen for the new
 * list and returns early. Other successes load the songs, start a follow-state update on another
 * thread and show a confirmation. Failures take one of three paths, chosen by the response's error
 * object and its message.
 */
package app.deeplink;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.galsavik.media.androidsdk.SaavnActivity;

import java.util.HashMap;

import app.ui.AnalyticsEvent;
import app.ui.ApiClient;
import app.ui.MapUtils2;
import app.ui.Playlist;
import app.ui.SaavnActionExecutor;
import app.ui.SaavnUtils;
import app.ui.StringUtils2;

import org.json.JSONObject;
import com.galsavik.digitalsignageTv.R;

public class PlaylistCreateTask implements Runnable {
    public final SaveClickListener listener;

    public PlaylistCreateTask(SaveClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Resolved before the network call so the UI lambda at the end can capture it as a final
        // local.
        String success = SaavnUtils.getStringResource(R.string.playlistCreated);
        new JSONObject();
        // SaveClickListener has already rejected an empty or whitespace-only name before starting
        // this task.
        String playlistName = listener.input.getText().toString().trim();
        JSONObject responseBody = null;

        // Both the key and a true value are needed; a missing key falls through to the create
        // branch.
        if (listener.args.containsKey("GRAB") && listener.args.getBoolean("GRAB")) {
            String listId = listener.args.getString("listid");
            Activity activity = listener.helper.activity;
            // The grab call sends the source listid along with the new name. Any network or JSON
            // parse failure is printed and leaves responseBody null.
            HashMap params = MapUtils2.of("__call", "playlist.grab", "listname", playlistName);
            params.put("listid", listId);
            try {
                String response = ApiClient.executeApiCall(activity, params, 1, true);
                responseBody = new JSONObject(response);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The pids array is joined into the contents parameter of the create call.
            String[] pids = listener.args.getStringArray("pids");
            Activity activity = listener.helper.activity;
            HashMap params = MapUtils2.of("__call", "playlist.create", "listname", playlistName);
            params.put("share", "true");
            params.put("contents", SaavnUtils.joinArray(pids));
            try {
                responseBody = new JSONObject(ApiClient.executeApiCall(activity, params, 2, false));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (responseBody != null && responseBody.optString("status").equals("ok")) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("playlist_id", responseBody.optJSONObject("details").optString("id"));
                    map.put("playlist_name", responseBody.optJSONObject("details").optString("title"));
                    // Only a create response with status "ok" and ZERO_PLAYLIST in args reaches
                    // here. The new playlist then opens in a SongSearchFragment in place of the
                    // success alert.
                    if (listener.args.getBoolean("ZERO_PLAYLIST", false)) {
                        try {
                            listener.helper.dismiss();
                            Playlist playlist1 = ApiClient.parsePlaylist(responseBody.optJSONObject("details"));
                            AnalyticsEvent event = new AnalyticsEvent();
                            event.setEntity(StringUtils2.stripHtml(playlist1.title), StringUtils2.toSlug(StringUtils2.stripHtml(playlist1.title)), "playlist", "", playlist1);
                            event.priority = 6;
                            SongSearchFragment fragment = new SongSearchFragment();
                            // The static instance is set before the fragment is dispatched through
                            // the executor.
                            SongSearchFragment.instance = fragment;
                            // A newly constructed fragment has no arguments, so the bundle is
                            // created here before the three values are put.
                            if (fragment.getArguments() == null) {
                                fragment.setArguments(new Bundle());
                            }
                            fragment.getArguments().putBoolean("ZERO_PLAYLIST", listener.args.getBoolean("ZERO_PLAYLIST", false));
                            fragment.getArguments().putString("TITLE", StringUtils2.stripHtml(playlist1.title));
                            fragment.getArguments().putString("ID", playlist1.playlistId);
                            event.fragment = fragment;
                            SaavnActionExecutor executor = new SaavnActionExecutor(event);
                            executor.logMemoryAndDispatch();
                            // The return skips the shared result handling below. If any step above
                            // throws, the exception is printed and control falls through to the
                            // generic success path.
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Success is judged only by the absence of an error object, not by status, and this check
        // covers both grab and create responses.
        if (responseBody != null && (responseBody.optJSONObject("error") == null)) {
            Playlist playlist = ApiClient.parsePlaylist(responseBody.optJSONObject("details"));

            String contentIds = playlist.contentIds;
            // Songs are fetched by id on this background thread, and only when the response lists
            // content ids.
            if (contentIds != null && !contentIds.isEmpty()) {
                playlist.songs = ApiClient.getSongsByIds(listener.helper.activity, contentIds);
                playlist.updateSongs();
            }

            if (playlist.playlistId != null && !playlist.playlistId.isEmpty()) {
                // The follow-state update runs on its own thread so the confirmation below is not
                // held up by it.
                Thread t = new Thread(new PlaylistRefresher(this, playlist));
                t.start();
            }
            // The alert uses the typed name as its title and the success string as its message.
            listener.helper.activity.runOnUiThread(() -> ((SaavnActivity) listener.helper.activity).showAlert(playlistName, success));
        } else if (responseBody == null) {
            String noResponse = SaavnUtils.getStringResource(R.string.requestFailed);
            String title = SaavnUtils.getStringResource(R.string.errorTitle);
            listener.helper.activity.runOnUiThread(() -> ((SaavnActivity) listener.helper.activity).showAlert(title, noResponse));
        } else {
            JSONObject jsonObject = responseBody.optJSONObject("error");
            if (jsonObject != null) {
                String error = jsonObject.optString("msg");
                // An empty msg falls back to the generic request-failed text.
                if (error.isEmpty()) {
                    error = SaavnUtils.getStringResource(R.string.requestFailed);
                }
                // Name-related errors, whose message contains "different name" or "characters",
                // allow a retry. In the foreground, ErrorDialogRunnable reopens the name dialog;
                // in the background, ErrorAlertRunnable shows only an OK alert.
                if (error.contains("different name") || error.contains("characters")) {
                    if (!((SaavnActivity) listener.helper.activity).inBackground) {
                        listener.helper.activity.runOnUiThread(new ErrorDialogRunnable(listener.helper, "Error", error, listener.args));
                    } else {
                        new Handler(Looper.getMainLooper()).post(new ErrorAlertRunnable(listener.helper, error));
                    }

                } else {
                    boolean isHandledError = true;
                    try {
                        JSONObject errorObject = responseBody.optJSONObject("error");
                        // An error counts as handled only when status equals "error" (case
                        // ignored) and error.isHandled is true. For example,
                        // {"status":"error","error":{"msg":"x","isHandled":true}} only dismisses
                        // the progress; with isHandled false, an alert shows "x".
                        if (errorObject == null || !responseBody.optString("status").equalsIgnoreCase("error")
                                || !errorObject.optBoolean("isHandled", false)) {
                            isHandledError = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        isHandledError = false;
                    }
                    if (!isHandledError) {
                        String message = error;
                        listener.helper.activity.runOnUiThread(() -> ((SaavnActivity) listener.helper.activity).showAlert(SaavnUtils.getStringResource(R.string.errorTitle), message));
                    } else {
                        listener.helper.dismiss();
                    }
                }
            } else {
                SaavnUtils.getStringResource(R.string.requestFailed);
            }
        }
    }
}
