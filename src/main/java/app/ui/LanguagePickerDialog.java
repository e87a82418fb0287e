/*
 * Shows a centered dialog that lists the user's stored languages, puts a check mark beside the
 * current one, and reloads the owning playlist screen when a different language is picked. The
 * list comes from SaavnUtils.getSelectedLanguages, capitalized for display, and its first entry
 * starts as selectedLanguage, which every row reads and a pick rewrites. A new pick moves that
 * language to the front of the stored list and writes the list into cookie "L". It may then swap
 * the header playlist's id and image from ApiClient.homeData before starting a PlaylistLoadTask on
 * loader.
 */
package app.ui;

import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import com.galsavik.digitalsignageTv.R;
import app.deeplink.JioSaavnSdk;
import app.deeplink.ResourceIdsMain;

public class LanguagePickerDialog extends DialogFragment {
    /**
     * Screen to reload after a pick; it is dereferenced on a row click without a null check, so it
     * must be assigned before any row is tapped.
     */
    public PlaylistFragment loader;
    public String selectedLanguage = "";

    public LanguagePickerDialog() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialogLanguagePicker, container, false);
        ((RelativeLayout) rootView.findViewById(R.id.dialogBackground)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the background around the list closes the dialog; isVisible keeps
                // dismiss from running when the dialog is not showing.
                if (LanguagePickerDialog.this.isVisible()) {
                    LanguagePickerDialog.this.dismiss();
                }
            }
        });
        if (getDialog().getWindow() != null) {
            // Feature 1 is Window.FEATURE_NO_TITLE, and it has to be requested before the dialog's
            // content is set.
            getDialog().getWindow().requestFeature(1);
        }
        ListView listView = (ListView) rootView.findViewById(R.id.languageList);
        ArrayList<String> languages = SaavnUtils.capitalizeList(SaavnUtils.getSelectedLanguages());
        // The first stored language starts as checked, so an empty stored list makes get(0) throw.
        // Lowercasing undoes the display capitalization so that comparisons with lowercased row
        // text match.
        this.selectedLanguage = languages.get(0).toLowerCase();
        listView.setAdapter(new LanguageAdapter(languages));
        if (ThemeManager.INSTANCE.themeEnabled) {
            ThemeManager.INSTANCE.applyThemeRecursive(rootView);
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            Window window = getDialog().getWindow();
            Point displaySize = DisplayUtils.getDisplaySize(JioSaavnSdk.getNonUiAppContext());
            // Width is the display width minus 20 percent in integer math, e.g. 1920 - 1920*20/100
            // = 1536 pixels; -2 is WRAP_CONTENT for the height and gravity 17 is Gravity.CENTER.
            window.setLayout(displaySize.x - ((displaySize.x * 20) / 100), -2);
            window.setGravity(17);
        }
    }

    public class LanguageAdapter extends BaseAdapter {
        public List<String> items = new ArrayList<>();

        public LanguageAdapter(List<String> items2) {
            this.items = items2;
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return (long) position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, so each row's check mark is set from
            // selectedLanguage afresh.
            View vi = View.inflate(parent.getContext(), R.layout.itemLanguageRow, null);
            ((TextView) vi.findViewById(R.id.languageName)).setText(this.items.get(position));
            ImageView imageView = (ImageView) vi.findViewById(R.id.selectedIcon);
            // Visibility 0 is VISIBLE and 8 is GONE; only the row whose lowercased text equals
            // selectedLanguage shows the check mark.
            if (this.items.get(position).toLowerCase().equals(LanguagePickerDialog.this.selectedLanguage)) {
                imageView.setVisibility(0);
                imageView.setImageResource(R.drawable.checkMark);
            } else {
                imageView.setVisibility(8);
            }
            vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageView imageView = (ImageView) v.findViewById(R.id.selectedIcon);
                    // Tapping the row that is already checked only hides its mark;
                    // selectedLanguage and the playlist stay unchanged before the dialog closes.
                    if (LanguageAdapter.this.items.get(position).toLowerCase().equals(LanguagePickerDialog.this.selectedLanguage)) {
                        imageView.setVisibility(8);
                    } else {
                        imageView.setVisibility(0);
                        imageView.setImageResource(R.drawable.checkMark);
                        LanguagePickerDialog.this.selectedLanguage = LanguageAdapter.this.items.get(position).toLowerCase();
                        String initialLanguage = LanguagePickerDialog.this.selectedLanguage;
                        // Move the chosen language to the front and store the list in the language cookie
                        try {
                            // The stored list is re-read here rather than taken from items.
                            // Example: [Hindi, English, Tamil] with "english" picked removes index
                            // 1 and inserts "english" at 0, giving [english, Hindi, Tamil].
                            ArrayList<String> languageList = SaavnUtils.capitalizeList(SaavnUtils.getSelectedLanguages());
                            for (int i = 0; i < languageList.size(); i++) {
                                if (languageList.get(i).toLowerCase().equals(initialLanguage)) {
                                    languageList.remove(i);
                                    languageList.add(0, initialLanguage);
                                }
                            }
                            String langCookieValue = SaavnUtils.joinLowercase(languageList);
                            // The cookie is written only when the joined value is non-empty. Any
                            // exception here is printed, and the playlist reload below still runs.
                            if (langCookieValue != null && !langCookieValue.equals("")) {
                                HttpCookie langCookie = new HttpCookie("L", langCookieValue.toLowerCase());
                                langCookie.setDomain(".saavn.com");
                                UrlBuilder.addCookie(langCookie);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String selectedLanguage = LanguagePickerDialog.this.selectedLanguage;
                        Playlist playlist = (Playlist) LanguagePickerDialog.this.loader.headerItem;
                        int sdkVersion = SaavnUtils.sdkVersion;
                        try {
                            // Only playlists flagged hasExplicitContent get a per-language list:
                            // global_config.weekly_top_songs_listid.<language> supplies the new
                            // playlistId and imageUrl. A missing language key makes getJSONObject
                            // throw, which leaves the playlist as it was.
                            if (playlist.hasExplicitContent) {
                                JSONObject weeklyListids = ApiClient.homeData.getJSONObject("global_config").getJSONObject("weekly_top_songs_listid");
                                String playlistId = weeklyListids.getJSONObject(selectedLanguage.toLowerCase()).getString("listid");
                                String image = weeklyListids.optJSONObject(selectedLanguage.toLowerCase()).optString("image");
                                playlist.playlistId = playlistId;
                                playlist.imageUrl = image;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        PlaylistFragment loader = LanguagePickerDialog.this.loader;
                        Playlist loadedPlaylist = (Playlist) loader.headerItem;
                        if (loadedPlaylist != null) {
                            // The title takes the header playlist's id, which may have just been
                            // replaced above, so the reload fetches the newly chosen language's
                            // list.
                            loader.title = loadedPlaylist.playlistId;
                            loader.isOffline = loadedPlaylist.offlineFirst;
                        }
                        // No reload starts when both title and playlistId are empty.
                        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks
                        // instead of queuing on the serial executor.
                        if (!loader.title.equals("") || !loader.playlistId.equals("")) {
                            loader.loadTask = loader.new PlaylistLoadTask(true);
                            loader.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                        }
                    }
                    // Both a new pick and a tap on the checked row end by closing the dialog.
                    if (LanguagePickerDialog.this.isVisible()) {
                        LanguagePickerDialog.this.dismiss();
                    }
                }
            });
            ThemeManager.INSTANCE.applyThemeRecursive(vi);
            return vi;
        }
    }
}
