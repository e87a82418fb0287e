/*
 * Screen for choosing music languages. onCreateView inflates the layout and fills the list with a
 * LanguageAdapter. onPrepareOptionsMenu sets the title, clears the menu, hides the search, menu
 * and profile toolbar items and shows a Done button. Done requires at least one selected language,
 * then stores the selection in a cookie, refetches launch data, sends a stats event and finishes
 * the current activity.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galsavik.media.androidsdk.SaavnActivity;

import java.net.HttpCookie;
import com.galsavik.digitalsignageTv.R;

public class LanguageFragment extends BaseFragment {
    public ListView languageList;
    /**
     * Set to "language_screen" by the initializer below and returned by getScreenName.
     */
    public String screenName;

    @Override
    public String getScreenName() {
        return screenName;
    }

    {
        screenName = "language_screen";
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // activity is cast to SaavnActivity; the cast throws for any other activity type.
        androidx.appcompat.app.ActionBar actionBar = ((SaavnActivity) activity).getAppActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Music Languages");
        }
        menu.clear();
        // The toolbar views are looked up on the activity, and each call needs that ID to exist in
        // its layout.
        activity.findViewById(R.id.toolbarSearchId).setVisibility(View.GONE);
        activity.findViewById(R.id.toolbarMenuId).setVisibility(View.GONE);
        activity.findViewById(R.id.toolbarProfileId).setVisibility(View.GONE);
        activity.findViewById(R.id.doneButtonId).setVisibility(View.VISIBLE);
        // The listener is set again each time the menu is prepared, replacing the previous one.
        activity.findViewById(R.id.doneButtonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String languages;
                try {
                    // selectedLanguages is static on LanguageAdapter, so it holds the choices made
                    // through the adapter created in onCreateView.
                    if (!LanguageAdapter.selectedLanguages.isEmpty()) {
                        final Context context = activity;
                        languages = LanguageAdapter.joinSelectedLanguages();
                        int sdkVersion = SaavnUtils.sdkVersion;
                        try {
                            // The cookie named L holds the joined languages lower-cased; for
                            // example, a value of "Hindi" is stored as "hindi".
                            HttpCookie cookie = new HttpCookie("L", languages.toLowerCase());
                            cookie.setDomain(".tunora.example");
                            UrlBuilder.addCookie(cookie);
                            // The cookie is added before launch data is refetched with the reason
                            // "langChanges".
                            SaavnUtils.fetchLaunchData(context.getApplicationContext(), false, "langChanges");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        StatsTracker.sendEvent(activity, "android:language_select:done::click;", null, "lang:" + SaavnUtils.getSelectedLanguages());
                        SaavnActivity.current.finish();
                    } else SaavnUtils.showToast("", "Please select at least one language", 1, 0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false leaves menu item handling to others.
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        rootView = inflater.inflate(R.layout.languageLayout, container, false);

        // activity and rootView are assigned before super.onCreateView runs.
        super.onCreateView(inflater, container, savedInstanceState);
        languageList = (ListView) rootView.findViewById(R.id.languageListId);
        LanguageAdapter languageAdapter = new LanguageAdapter(activity, Boolean.TRUE);
        languageList.setAdapter(languageAdapter);
        // Without this, onPrepareOptionsMenu is not called and the Done button is never wired.
        setHasOptionsMenu(true);

        return rootView;
    }
}
