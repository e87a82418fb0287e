/*
 * Runs a search screen. A custom action-bar search box sends each keystroke through runSearch,
 * which searches at once only over a connected web socket and otherwise parks the text in
 * searchController.currentQuery. search() either restores the empty state of recent searches,
 * trending items and suggestions, or waits 350 ms on a Timer before asking searchController for
 * results, reusing non-empty cached results. searchState records which screen is showing so a
 * rebuilt menu can refill the query. Voice input returns through onActivityResult, and submitted
 * text starting with ">>" runs debug commands instead of a search.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.speech.RecognizerIntent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galsavik.media.androidsdk.SDKActivity;
import com.galsavik.media.androidsdk.SaavnActivity;

import java.io.File;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import com.galsavik.digitalsignageTv.R;
import app.deeplink.JioSaavnSdk;
import app.deeplink.ResourceIds;
import app.deeplink.ResourceIdsMain;

public class SearchFragment extends ListFragment {
    /**
     * Holds the alternative voice transcripts, ranked second and third by confidence, as objects
     * with "query" and a stringified "score". It is rebuilt on every accepted voice result.
     */
    public JSONArray voiceResults = null;
    public String screenName = "search_screen";
    /**
     * Holds the results list, the per-query cache and the pending and current query fields that
     * search() and runSearch() read and write.
     */
    public SearchViewModel searchController = new SearchViewModel();
    /**
     * Each scheduled search gets a fresh Timer, because search() cancels this one first and a
     * cancelled Timer can no longer schedule tasks.
     */
    public Timer debounceTimer = new Timer();
    /**
     * Points at the static RecentSearches.recentSearches list, so clearing or adding through
     * either reference changes the same list.
     */
    public List<JSONObject> recentSearches;
    public LinearLayout topLayout, noResultsLayout;
    /**
     * Tracks whether the progress bar was last shown for a pending search.
     */
    public boolean loading = false;
    public ProgressBar progressBar;
    /**
     * Is 0 while the empty state (recents, trending, suggestions) is shown, and 1 once search()
     * has switched to the results list.
     */
    public int searchState;

    public ListView listView;
    /**
     * headerView is the recent ListView's header holding the empty state, trending shelf and
     * suggestions. voiceSearchButton is the mic in the custom action bar.
     */
    public View headerView, voiceSearchButton;
    public SearchView searchView;
    public EntityListAdapter recentAdapter;
    /**
     * Is the text field inside searchView, repointed on each menu preparation. Voice transcripts
     * are written into it.
     */
    public EditText searchEditText;
    public RelativeLayout emptyStateLayout, resultsLayout;
    public TextView surpriseMeButton, clearRecentButton;
    public LinearLayout suggestionsLayout;
    /**
     * Is filled by loadTopSearches and stays null until then, which onCreateView and the mic
     * prompt both check for.
     */
    public List<JSONObject> topSearches;
    /**
     * Holds the last text passed to search(). The retry button reads it, the debounced task checks
     * it before showing the spinner, and onPrepareOptionsMenu puts it back into a rebuilt search
     * box.
     */
    public String query;
    public LinearLayout adContainer;

    /**
     * Copies the "top_searches" array from the cached home data into topSearches. With no home
     * data or no such key, the list ends up empty rather than null.
     */
    public void loadTopSearches(Bundle savedInstanceState) {
        topSearches = new ArrayList<>();
        try {
            MediaFactory.getInstance();
            JSONArray topSearchArray = ApiClient.homeData != null ? ApiClient.homeData.optJSONArray("top_searches") : null;
            ArrayList<JSONObject> list = new ArrayList<>();
            if (topSearchArray != null) {
                try {
                    int length = topSearchArray.length();
                    for (int i = 0; i < length; i++) {
                        list.add(topSearchArray.getJSONObject(i));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            topSearches = list;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 0 until the options menu was prepared once; afterwards the query is restored in the search view
    public int initialized;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 matches the mic button's startActivityForResult call. Results with
        // other codes, cancelled results and missing intents are ignored.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            hideKeyboard();
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            float[] confidences = data.getFloatArrayExtra(RecognizerIntent.EXTRA_CONFIDENCE_SCORES);
            // Without confidence scores every entry counts as 0, so the sort below moves nothing
            // and the recognizer's own order is kept.
            if (confidences == null) {
                confidences = new float[matches.size()];
            }
            // sort the matches by confidence, highest first
            for (int i = 0; i < matches.size() - 1; i++) {
                // Runs a selection sort over both lists at once: each pass finds the highest
                // remaining score and swaps that transcript and its score into slot i. For scores
                // [0.2, 0.9, 0.5] the order becomes 0.9, 0.5, 0.2.
                int highestIndex = i;
                for (int j = i + 1; j < matches.size(); j++) {
                    if (confidences[j] > confidences[highestIndex]) {
                        highestIndex = j;
                    }
                }
                // The swap removes and reinserts at the same index, so the list size never changes
                // and both i and highestIndex stay valid between the two steps.
                if (highestIndex != i) {
                    String tempSpeech = matches.get(i);
                    String tempScore = matches.get(highestIndex);
                    float tempConfidence = confidences[i];
                    matches.remove(i);
                    matches.add(i, tempScore);
                    confidences[i] = confidences[highestIndex];
                    matches.remove(highestIndex);
                    matches.add(highestIndex, tempSpeech);
                    confidences[highestIndex] = tempConfidence;
                }
            }
            voiceResults = new JSONArray();
            // Keeps at most the top three transcripts. The loop starts at 1 because the best
            // transcript goes into the search box, so with five matches only entries 1 and 2
            // become voiceResults.
            int num = matches.size() > 3 ? 3 : matches.size();
            for (int i = 1; i < num; i++) {
                JSONObject item = new JSONObject();
                try {
                    item.put("query", matches.get(i));
                    item.put("score", "" + confidences[i]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                voiceResults.put(item);
            }
            // setText fires the SearchView query listener synchronously, and its onQueryTextChange
            // sets the search type to false. The voice flag therefore has to be set after setText
            // to survive.
            if (matches.get(0) != null && !matches.get(0).trim().isEmpty()) {
                searchEditText.setText(matches.get(0).trim());
                SearchViewModel.setSearchType(true);
            }
        }
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        // Results go to recyclerView, while the recent searches use a ListView whose header
        // carries the empty state, trending shelf and suggestions. Header views are therefore
        // looked up in headerView, not rootView.
        activity = getActivity();
        rootView = inflater.inflate(R.layout.searchFragment, container, false);
        recyclerView = rootView.findViewById(R.id.searchRecyclerView);
        sectionList = searchController;
        searchController.listener = new SearchStateHandler(this);
        super.onCreateView(inflater, container, savedInstanceState);
        // Creates a fresh cache each time the view is created, so results cached by an earlier
        // view of this fragment are dropped.
        searchController.searchCache = new HashMap<>();
        recyclerView.setAdapter(adapter);
        listView = rootView.findViewById(R.id.recentSearchList);
        // Is inflated without a parent; setupRecentSearches attaches it as the ListView header.
        headerView = inflater.inflate(R.layout.searchHeader, null, false);
        topLayout = rootView.findViewById(R.id.topLayout);
		noResultsLayout = rootView.findViewById(R.id.noResultsLayout);
		progressBar = rootView.findViewById(R.id.searchProgressBar);
		TextView pastSearchTextView = rootView.findViewById(R.id.pastSearchText);
        emptyStateLayout = headerView.findViewById(R.id.emptyStateLayout);
        resultsLayout = headerView.findViewById(R.id.resultsLayout);
        surpriseMeButton = headerView.findViewById(R.id.surpriseMeButton);
        suggestionsLayout = headerView.findViewById(R.id.suggestionsLayout);

      // Builds a full-width, horizontally centred vertical container for the search ad slot.
      adContainer = new LinearLayout(activity);
      adContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
      adContainer.setOrientation(LinearLayout.VERTICAL);
      adContainer.setGravity(Gravity.CENTER_HORIZONTAL);

      // Inserts the ad section only when ClientUtils allows it and the adapter doesn't already
      // hold that module, so recreating the view doesn't add it twice. Its view holder is
      // registered under the same section position.
      int sectionPosition = getNextPosition();
      SectionItem config = new SectionItem(ClientUtils.clientKey("search_spot_ad"), SectionItem.SectionType.CUSTOM_VIEW, null, 0, sectionPosition);
		        if(ClientUtils.getInstance().isPlayable(config) && !adapter.hasModule(config.moduleName)){
                  ItemViewHolder2 store = new ItemViewHolder2(adContainer, config);
                  searchController.insertItem(config);
                  adapter.customViewHolders.put(sectionPosition, store);
                }

        // Has to run after headerView and its layouts are found, because it reads emptyStateLayout
        // and attaches the header to the list.
        setupRecentSearches();
        RelativeLayout trendingLayout = headerView.findViewById(R.id.trendingLayout);
        if(trendingLayout != null){
            if (DisplayUtils.isSmallScreen()) {
                trendingLayout.setLayoutAnimation(null);
            }
            if (topSearches != null && !topSearches.isEmpty()) {
                ArrayList<MediaEntity> trendingItems = new ArrayList<>();
                // Shows at most 12 trending entries, so with 20 top searches only the first 12
                // become items.
                for (int i = 0; i < Math.min(topSearches.size(), 12); ++i) {
                    trendingItems.add(new EntityItem(topSearches.get(i)));
                }
                ShelfHolder holder = new ShelfHolder(trendingLayout, SectionItem.SectionType.SS_MULTIPLEITEM, SearchFragment.class.toString());
                holder.setSection(new SectionItem("Top Trending", SectionItem.SectionType.SS_MULTIPLEITEM, trendingItems, 0));
                trendingLayout.addView(holder.rootView);
                holder.refresh();
                ThemeManager.INSTANCE.applyThemeRecursive(holder.rootView);
            } else {
                trendingLayout.setVisibility(View.GONE);
            }
        }

		// Enables the options menu so that onPrepareOptionsMenu runs and installs the custom
		// search bar.
		setHasOptionsMenu(true);
        surpriseMeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Picks one of the user's selected languages at random and reads its playlist id
                // from global_config.random_songs_listid, keyed by the lowercased language name.
                SaavnUtils.hideKeyboard(SearchFragment.this.activity);
                AnalyticsEvent evt = new AnalyticsEvent();
                evt.setEntity("", "search_surprise_me", "button", "", null);
                evt.priority = 5;
                evt.setModule(SaavnUtils.getStringResource(R.string.searchModule), "", "", "2");
                evt.setScreen("search_screen");
                Activity activity = SearchFragment.this.activity;
                String playlistId = "";
                try {
                    Random random = new Random();
                    JSONObject rootObject = ApiClient.homeData.getJSONObject("global_config").getJSONObject("random_songs_listid");
                    ArrayList<String> languages = SaavnUtils.capitalizeList(SaavnUtils.getSelectedLanguages());
                    playlistId = rootObject.getJSONObject(languages.get(random.nextInt(languages.size())).toLowerCase()).getString("listid");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                new SaavnUtils.FeaturedPlaylistTask(activity, "search:surprise_me", evt).execute(new String[]{playlistId});
                StatsTracker.sendEvent(SearchFragment.this.activity, "android:empty_search:surpriseme::click;", null, null);
            }
        });
        rootView.findViewById(R.id.retrySearchButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries the last query passed to search(); nothing happens if no search has been
                // made yet.
                String q = SearchFragment.this.query;
                if(q != null){
                    runSearch(SearchFragment.this, q);
                }
            }
        });
        // Hides the keyboard on any change of scroll state in the results list.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                SaavnUtils.hideKeyboard(activity);
            }
        });
        ThemeManager tm = ThemeManager.INSTANCE;
		tm.applyThemeRecursive(headerView);
		tm.applyThemeRecursive(rootView);
        return rootView;
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
        // Sends the up arrow back through the shared back stack helper and leaves other items
        // unhandled.
        switch (item.getItemId()) {
		case android.R.id.home:
			BackStackHelper.getInstance().handleBack(true);
			return true;
		default:
			return false;
		}
	}

	/**
	 * Sets up the search bar in the action bar
	 */
    @Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Runs on every menu preparation, so the menu is cleared and a newly inflated search bar
		// replaces the custom action bar view each time. The searchView, voiceSearchButton and
		// searchEditText fields are repointed to the new views.
		menu.clear();
		Toolbar toolbar = activity.findViewById(R.id.toolbar);
		// Hides the regular toolbar content so only the custom search bar shows.
		toolbar.findViewById(R.id.toolbarContent).setVisibility(View.GONE);
		// Everything below needs the fragment attached, because it uses getResources and the host
		// activity's action bar.
		if (isAdded()) {
			ActionBar actionBar = ((SaavnActivity) activity).getSupportActionBar();
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setDisplayShowCustomEnabled(true);
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.searchActionBar, null);
			// The search, back, mic buttons
			ImageView backButton = view.findViewById(R.id.backButton);
			ImageView micButton = view.findViewById(R.id.micButton);
			SearchView searchBox = view.findViewById(R.id.searchView);
			ThemeManager tm = ThemeManager.INSTANCE;
			// Tints the back and mic icons with the themed or default color; only the themed
			// branch also replaces the search box background.
			if (tm.themeEnabled) {
				backButton.setColorFilter(androidx.core.content.ContextCompat.getColor(activity, R.color.iconTintThemed),
						PorterDuff.Mode.SRC_IN);
				micButton.setColorFilter(androidx.core.content.ContextCompat.getColor(activity, R.color.iconTintThemed),
						PorterDuff.Mode.SRC_IN);
				searchBox.setBackground(getResources().getDrawable(R.drawable.searchViewBackground));
			} else {
				backButton.setColorFilter(androidx.core.content.ContextCompat.getColor(activity, R.color.iconTintDefault),
						PorterDuff.Mode.SRC_IN);
				micButton.setColorFilter(androidx.core.content.ContextCompat.getColor(activity, R.color.iconTintDefault),
						PorterDuff.Mode.SRC_IN);
			}
			// Pan mode shifts the window so the focused search box stays visible when the keyboard
			// opens, instead of resizing the layout.
			activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			actionBar.setCustomView(view);
			tm.applyThemeRecursive(view);
			searchView = view.findViewById(R.id.searchView);
			voiceSearchButton = view.findViewById(R.id.micButton);
			// On Back button click
			view.findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Hiding the keyboard is best effort: a failure is only printed, and the
					// analytics and back navigation below still run.
					try{
						if(activity == null)
							return;
						InputMethodManager imm = (InputMethodManager) JioSaavnSdk.getNonUiAppContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
						if (imm != null)
						{
							if (activity.getCurrentFocus() != null) {
								imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
							}
						}
					}catch (Exception e){
						e.printStackTrace();
					}
					// Takes the back-click event's screen name from whichever fragment is current,
					// when it is a BaseFragment, before navigating back.
					AnalyticsEvent evt = new AnalyticsEvent();
					Fragment fragment = SaavnUtils.getCurrentFragment(SaavnActivity.currentActivity);
					if (fragment instanceof BaseFragment){
						evt.setScreen(((BaseFragment) fragment).getScreenName());
					}
					evt.setEntity("", "toolbar_back", "button","", null);
					SaavnActionHelper.setSource(evt);
					BackStackHelper.getInstance().handleBack(false);
				}
			});
			// Show or hide voice search button
			if (!isVoiceSearchAvailable()) {
				// Shows the mic only when some activity can handle speech recognition.
				voiceSearchButton.setVisibility(View.GONE);
			} else {
				voiceSearchButton.setVisibility(View.VISIBLE);
			}
			voiceSearchButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideKeyboard();
					StatsTracker.sendEvent(JioSaavnSdk.getNonUiAppContext(), "android:search:voice_button::click;", null, null);
					// Requests free-form en-IN recognition with a prompt naming the first top
					// search, or empty quotes when there is none. The result comes back to
					// onActivityResult with request code 100.
					Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
					intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
							RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
					intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-IN");
					intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
							"Try saying \""
									+ (topSearches != null && topSearches.size() >= 1
											? topSearches.get(0).optString("entity_name") : "")
                                            + "\"");
                    searchController.searchEnabled = true;
					startActivityForResult(intent, 100);
				}
			});
			searchView.setImeOptions(3);
			searchEditText = searchView.findViewById(R.id.search_src_text);
			searchEditText.setTextSize(16);
			Typeface type = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
			searchEditText.setTypeface(type);
			// An unlimited max width and a non-iconified box make the search field fill the action
			// bar and stay open.
			searchView.setMaxWidth(Integer.MAX_VALUE);
			searchView.setIconifiedByDefault(false);
			// Expands and focuses the box only when this fragment is on top of the back stack, so
			// a search screen lying underneath doesn't take focus.
			if (activity != null && activity instanceof SDKActivity) {
				if (BackStackHelper.getInstance().getTopFragment((SaavnActivity) activity) instanceof SearchFragment) {
					searchView.onActionViewExpanded();
					searchView.requestFocus();
				}
			}
			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				@Override
				public boolean onQueryTextSubmit(String query) {
					// queries starting with ">>" are debug commands
					if (query.startsWith(">>")) {
						// Splitting on whitespace makes the command word parts[1] only when ">>"
						// is followed by a space. For example, ">> ser dev" gives [">>", "ser",
						// "dev"], while ">>ser dev" gives [">>ser", "dev"].
						String[] parts = query.split("\\s+");
						String geo = "";
						// A lone ">>" only shows a toast. Unknown command words match no branch
						// and just close the keyboard below.
						if (parts.length < 2) {
							SaavnUtils.showToast("", "Invalid command", 0, SaavnUtils.toastDuration);
						} else if (parts[1].equals("fullev")) {
							// fullev turns on debugging and final tracking and persists both event
							// flags as true. testev below enables debugging too but switches the
							// all-parameters flag off.
							SaavnUtils.EventLogger settings = SaavnUtils.eventLogger;
							Context context = JioSaavnSdk.getNonUiAppContext();
							settings.finalTracking = true;
							settings.debugEnabled = true;
							SharedPrefsHelper.putPrefBoolean(context, "sdk_app_state", "ev_all_params", true);
							SharedPrefsHelper.putPrefBoolean(context, "sdk_app_state", "event_test", true);
							SaavnUtils.showToast("", "Aye aye, printing all event params", 0, SaavnUtils.toastDuration);
						} else if (parts[1].equals("testev")) {
							SaavnUtils.EventLogger settings = SaavnUtils.eventLogger;
							Context context = JioSaavnSdk.getNonUiAppContext();
							settings.debugEnabled = true;
							SharedPrefsHelper.putPrefBoolean(context, "sdk_app_state", "event_test", true);
							settings.finalTracking = false;
							SharedPrefsHelper.putPrefBoolean(context, "sdk_app_state", "ev_all_params", false);
							SaavnUtils.showToast("", "Enabling event testing. Have fun!!", 0, SaavnUtils.toastDuration);
						} else if (parts[1].equals("ser") || parts[1].equals("pser") || parts[1].equals("lang")
								|| parts[1].equals("dfp") || parts[1].equals("disp") || parts[1].equals("cookie")
								|| parts[1].equals("madme")) {
							// These seven commands share a check that a third word, the value, is
							// present.
							if (parts.length < 3) {
								SaavnUtils.showToast("", "Missing a parameter. Please use the correct command.", 0, SaavnUtils.toastDuration);
							} else if (parts[1].equals("ser")) {
								if (!parts[2].contains(".")) {
									parts[2] = parts[2] + ".streaming.example";
								}
								String server;
								if (parts[2].startsWith("http")) {
									server = parts[2];
								} else {
									server = StringBuilderUtil.create("http://").append(parts[2]).toString();
								}
								SaavnUtils.eventLogger.appVersion = server;
								String message = StringBuilderUtil.create("The api server has been set to ").append(SaavnUtils.eventLogger.appVersion).toString();
								((SaavnActivity) activity).showAlert("Success", message);
							} else if (parts[1].equals("pser")) {
								if (!parts[2].contains(".")) {
									parts[2] = parts[2] + ".streaming.example";
								}
								String server;
								if (parts[2].startsWith("http")) {
									server = parts[2];
								} else {
									server = StringBuilderUtil.create("https://").append(parts[2]).toString();
								}
								SaavnUtils.eventLogger.appVersion = server;
								String message = StringBuilderUtil.create("The persistent api server has been set to ").append(SaavnUtils.eventLogger.appVersion)
										.toString();
								((SaavnActivity) activity).showAlert("Success", message);
								SharedPrefsHelper.putPrefString(activity, "sdk_app_state", "persistentServer", SaavnUtils.eventLogger.appVersion);
							} else if (parts[1].equals("lang")) {
								try {
									// Sets the language through an "L" cookie on the fixed domain.
									// A cookie error is only printed, and the success alert is
									// still shown.
									HttpCookie cookie = new HttpCookie("L", parts[2]);
									cookie.setDomain(".streaming.example");
									UrlBuilder.addCookie(cookie);
								} catch (Exception e) {
									e.printStackTrace();
								}
								((SaavnActivity) activity).showAlert("success", StringBuilderUtil.create("Language has been set to: ").append(parts[2]).toString());
							} else if (parts[1].equals("dfp")) {
								// Only stores the targeting string in eventLogger.dfpParams.
								SaavnUtils.eventLogger.dfpParams = parts[2];
								SaavnUtils.showToast("", "Resetting the current Slot and fetching new slot based on the new targetting params", 0, SaavnUtils.toastDuration);
							} else if (parts[1].equals("disp")) {
								// Checks device_id and geo separately; any other value shows
								// nothing.
								if (parts[2].equals("device_id")) {
									String deviceId = SaavnUtils.getDeviceId(activity);
									((SaavnActivity) activity).showAlert("Device ID", deviceId);
								}
								if (parts[2].equals("geo")) {
									List<HttpCookie> cookies = UrlBuilder.getCookies2();
									// If several cookies are named "geo", the last one wins; with
									// none, the alert shows an empty value.
									for (int i = 0; i < cookies.size(); i++) {
										HttpCookie cookie = cookies.get(i);
										if (cookie.getName().contentEquals("geo")) {
											geo = cookie.getValue();
										}
									}
									((SaavnActivity) activity).showAlert("Geo", geo);
								}
							} else if (parts[1].equals("cookie")) {
								// Needs both a name and a value: ">> cookie foo bar" sets cookie
								// foo to bar, while three words only produce a toast.
								if (parts.length >= 4) {
									try {
										HttpCookie cookie = new HttpCookie(parts[2], parts[3]);
										cookie.setDomain(".streaming.example");
										UrlBuilder.addCookie(cookie);
									} catch (Exception e) {
										e.printStackTrace();
									}
									((SaavnActivity) activity).showAlert("success", parts[2] + " has been set to: " + parts[3]);
								} else {
									SaavnUtils.showToast("", "Please use the correct command.", 0, SaavnUtils.toastDuration);
								}
							}
						} else if (parts[1].equals("enable")) {
							// Builds a new device id from "dummy" plus 20 random lowercase
							// letters, 25 characters in all, saves it and stores "none" as the old
							// id.
							if (parts.length > 2 && parts[2].equals("prorow")) {
								char[] letters = "abcdefghijklmnopqrstuvwxyz".toCharArray();
								StringBuilder builder = new StringBuilder();
								Random random = new Random();
								for (int i = 0; i < 20; i++) {
									builder.append(letters[random.nextInt(letters.length)]);
								}
								builder.insert(0, "dummy");
								SaavnUtils.saveDeviceId(builder.toString(), activity);
								SharedPrefsHelper.putPrefString(activity, "sdk_app_state", "old_device_id", "none");
								((SaavnActivity) activity).showAlert("success", "New device id generated.");
							}
						} else if (parts[1].equals("reload")) {
							// Finishes the current activity and starts SDKActivity again with the
							// flags set below.
							SearchFragment.this.getActivity().finish();
							Intent intent = new Intent(activity, SDKActivity.class);
							intent.addFlags(537001984);
							intent.setFlags(32768);
							activity.startActivity(intent);
						} else if (parts[1].equals("ccookies")) {
							ConcurrentHashMap<Long, HttpURLConnection> connections = UrlBuilder.activeConnections;
							DebugLog2.info("l_cookie", "clearing cookies");
							// Empties the whole cookie store when a cookie manager exists; the
							// alert is shown either way.
							if (UrlBuilder.cookieManager != null) {
								UrlBuilder.cookieManager.getCookieStore().removeAll();
							}
							((SaavnActivity) activity).showAlert("success", "You have been rehabilitated");
						} else if (parts[1].equals("gen")) {
							// Works like "enable prorow", but the new id is also added as a
							// device_id cookie before being saved.
							if (parts.length > 2 && parts[2].equals("deviceid")) {
								char[] letters = "abcdefghijklmnopqrstuvwxyz".toCharArray();
								StringBuilder builder = new StringBuilder();
								Random random = new Random();
								for (int i = 0; i < 20; i++) {
									builder.append(letters[random.nextInt(letters.length)]);
								}
								builder.insert(0, "dummy");
								String deviceId = builder.toString();
								HttpCookie cookie = new HttpCookie("device_id", deviceId);
								cookie.setDomain(".streaming.example");
								UrlBuilder.addCookie(cookie);
								SaavnUtils.saveDeviceId(deviceId, activity);
								SharedPrefsHelper.putPrefString(activity, "sdk_app_state", "old_device_id", "none");
								((SaavnActivity) activity).showAlert("success", "New device id generated.");
							}
						} else if (parts[1].equals("server")) {
							SaavnUtils.showToast("", StringBuilderUtil.create("Api server is ").append(SaavnUtils.getServerUrl(activity)).toString(), 1, SaavnUtils.toastDuration);
						} else if (parts[1].equals("logText")) {
							// Writes empty data.txt and eventlog.txt files through the application
							// context.
							SaavnUtils.writeFile(activity.getApplicationContext(), "data.txt", "");
							SaavnUtils.writeFile(activity.getApplicationContext(), "eventlog.txt", "");
							SaavnUtils.showToast("", "Files Created", 1, SaavnUtils.toastDuration);
						} else if (parts[1].equals("logD")) {
							boolean enable;
							// "logD" alone enables file logging; a following word is parsed as the
							// flag instead. The config object is created on first use, and the
							// setting is stored under "fileLoggingEnabled".
							if (parts.length > 2 && parts[2] != null) {
								enable = SaavnUtils.parseBooleanFlag(parts[2]);
							} else {
								enable = true;
							}
							if (FileLoggingConfig.instance == null) {
								FileLoggingConfig.instance = new FileLoggingConfig(activity);
							}
							SharedPrefsHelper.putPrefBoolean(FileLoggingConfig.instance.context, "app_state", "fileLoggingEnabled", enable);
							SaavnUtils.showToast("", (enable ? "Enabling" : "Disabling") + " file logger", 1, SaavnUtils.toastDuration);
						} else if (parts[1].equals("murl")) {
							// Shows the current song's media URL and extra info in a dialog when
							// the host is the expected activity type, and otherwise as a toast.
							Media song = PlayerQueue.getInstance().getCurrentSong();
							if (song != null) {
								DialogHelper.DialogConfig config = new DialogHelper.DialogConfig(R.layout.dialogLayout, song.getTitle2(),
										StringBuilderUtil.create("URL: ").append(song.getMediaUrl()).append(" \nExtra info :   ")
												.append(SaavnUtils.toReadableString(PlayerQueue.getInstance().getCurrentSong().getExtraInfo())).toString(), null);
								String buttonText = SaavnUtils.getStringResource(R.string.mediaUrlButton);
								config.listener = new NoOpCallback(SearchFragment.this);
								config.prefix = buttonText;
								if (activity instanceof SaavnActivity) {
									((SaavnActivity) activity).showDialog(config);
								} else {
									SaavnUtils.showToast("", SaavnUtils.toReadableString(PlayerQueue.getInstance().getCurrentSong().getExtraInfo()), 1, SaavnUtils.toastDuration);
								}
							} else {
								SaavnUtils.showToast("", SaavnUtils.toReadableString(PlayerQueue.getInstance().getCurrentSong().getExtraInfo()), 1, SaavnUtils.toastDuration);
							}
						} else if (parts[1].equals("showapitime")) {
							// showapitime and dontshowapitime only flip the persisted
							// "showapitime" preference.
							SharedPrefsHelper.putPrefBoolean(JioSaavnSdk.getNonUiAppContext(), "sdk_app_state", "showapitime", true);
							SaavnUtils.showToast("", "Will show api time", 1, SaavnUtils.toastDuration);
						} else if (parts[1].equals("dontshowapitime")) {
							SharedPrefsHelper.putPrefBoolean(JioSaavnSdk.getNonUiAppContext(), "sdk_app_state", "showapitime", false);
							SaavnUtils.showToast("", "Wont show api time", 1, SaavnUtils.toastDuration);
						} else if (parts[1].equals("crashit")) {
							// Throwing null raises a NullPointerException here on the UI thread.
							throw null;
						} else if (parts[1].equals("relL")) {
							// Turns on release logging both now, through the static flag, and for
							// later runs, through the stored preference.
							DebugLog2.enabled = true;
							SharedPrefsHelper.putPrefBoolean(JioSaavnSdk.getNonUiAppContext(), "sdk_app_state", "enableReleaseLog", true);
							SaavnUtils.showToast("", "Enable release Log", 1, SaavnUtils.toastDuration);
						} else if (parts[1].equals("eggs")) {
							// Lists the command names, sorted case-insensitively, in a dialog;
							// picking one is handled by PromptChoiceListener.
							ArrayAdapter<String> adapter = new ArrayAdapter<>(activity,
									android.R.layout.simple_list_item_1);
							ArrayList<String> commands = new ArrayList<>();
							commands.add("ser <api server>");
							commands.add("pser <api server>");
							commands.add("lang <language>");
							commands.add("dfp <dfp>");
							commands.add("disp device_id");
							commands.add("disp geo");
							commands.add("cookie <cookie_name> <cookie>");
							commands.add("enable prorow");
							commands.add("display deviceid_cookies");
							commands.add("display cookies");
							commands.add("display");
							commands.add("userdetails");
							commands.add("reload");
							commands.add("ccookies");
							commands.add("gen deviceid");
							commands.add("server");
							commands.add("logText");
							commands.add("logD");
							commands.add("murl");
							commands.add("crashit");
							commands.add("showapitime");
							commands.add("dontshowapitime");
							commands.add("relL");
							commands.add("copyCacheLog");
							Collections.sort(commands, new CaseInsensitiveComparator(SearchFragment.this));
							adapter.addAll(commands);
							new AlertDialog.Builder(activity)
									.setAdapter(adapter, new PromptChoiceListener(SearchFragment.this, adapter))
									.setOnDismissListener(new EasterEggDismissListener(SearchFragment.this))
									.setNegativeButton("Close", new DismissClickListener(SearchFragment.this)).show();
						} else if (parts[1].equals("copyCacheLog")) {
							try {
								// Creates a logs folder in external storage and copies log files
								// there under time-stamped names. The toast reports only the first
								// copy's result.
								String absolutePath = Environment.getExternalStorageDirectory()
										.getAbsolutePath();
								File file = new File(absolutePath + "/logs");
								if (!file.exists()) {
									file.mkdirs();
								}
								boolean copied = SaavnUtils.copyFile(new StringBuilder().append((String) null)
										.append("/logs/data.txt").toString(),
										absolutePath + "/logs/",
										System.currentTimeMillis() + "_data.txt");
								SaavnUtils.copyFile(new StringBuilder().append((String) null)
										.append("/logs/data.txt").toString(),
										absolutePath + "/logs/",
										System.currentTimeMillis() + "_eventlog1.txt");
								SaavnUtils.showToast("",
										copied ? "Log file copy at: " + absolutePath + "/logs/"
												: "Unable to copy log file. Please check \"Storage\" permission",
										1, SaavnUtils.toastDuration);
							} catch (Exception e) {
								e.printStackTrace();
								SaavnUtils.showToast("", "Unable to copy log file", 1, 0);
							}
						}
					}
					// Every submit, command or not, ends by dropping focus and hiding the
					// keyboard, and returning true marks it as handled. Ordinary queries are
					// already searched as they are typed.
					searchView.clearFocus();
					SaavnUtils.hideKeyboard(activity);
					return true;
				}

				@Override
				public boolean onQueryTextChange(String search) {
				    // Each keystroke records the text as searchId, routes it through runSearch and
				    // marks the search as typed rather than spoken.
				    searchController.searchId = search;
				    runSearch(SearchFragment.this, search);
					SearchViewModel.setSearchType(false);
					return true;
				}
			});
			searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View view, boolean b) {
					// Gaining focus opens the keyboard for the search field, and losing focus
					// closes it.
					if (b) {
						InputMethodManager imm = (InputMethodManager) JioSaavnSdk.getNonUiAppContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
						if (imm != null) {
							imm.showSoftInput(view, 0);
						}
					} else {
						hideKeyboard();
					}
				}
			});
			// The first preparation only records that it happened. Later ones refill the new
			// search box with query, without submitting it, when results were showing.
			if (initialized == 0){
                initialized = 1;
            }else if (searchState == 1){
                searchView.setQuery(query, false);
            }
		}
	}

	/**
	 * Either resets to the empty state for null or blank text, or schedules a search. For example,
	 * typing "ab" cancels any pending timer and, if "ab" isn't cached, fetches it 350 ms later
	 * unless another keystroke cancels that timer first.
	 */
	public void search(final String search) {
        query = search;
        if(search == null || search.trim().equals("")){
            // Blank text cancels any running search and redraws the recent list, creating it if it
            // was never set up.
            searchController.cancelSearch();
            if (recentAdapter != null) {
                recentAdapter.notifyDataSetChanged();
            } else {
                setupRecentSearches();
            }
            headerView.findViewById(R.id.trendingLayout).setVisibility(View.VISIBLE);
            headerView.findViewById(R.id.trendingTitle).setVisibility(View.VISIBLE);
            headerView.findViewById(R.id.resultsLayout).setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);

            // Shows the clear button only when the recent adapter has entries; otherwise the
            // empty-state layout takes its place.
            if (recentAdapter != null && recentAdapter.getCount() > 0) {
                emptyStateLayout.setVisibility(View.GONE);
                clearRecentButton.setVisibility(View.VISIBLE);
            } else {
                emptyStateLayout.setVisibility(View.VISIBLE);
                clearRecentButton.setVisibility(View.GONE);
            }

            suggestionsLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            loading = false;
            searchState = 0;
            if (voiceSearchButton != null) {
                if (isVoiceSearchAvailable()) {
                    voiceSearchButton.setVisibility(View.VISIBLE);
                } else {
                    voiceSearchButton.setVisibility(View.GONE);
                }
            }
            // Empties the results and, when a listener is set, hands it an enabled ItemHolder
            // event.
            searchController.items = new ArrayList<>();
            ItemHolder event = new ItemHolder(null, 2, -1);
            EventHandler handler = searchController.listener;
            if (handler != null) {
                event.enabled = true;
                handler.handle(event);
            }
        } else {
            // Cancels any search scheduled by an earlier keystroke, so only the last text typed
            // within 350 ms is fetched.
            debounceTimer.cancel();
            debounceTimer.purge();
            // A cached query is served from the cache unless its cached list is empty, in which
            // case it is fetched again after the delay.
            if(searchController.searchCache.containsKey(search)){
                searchController.cancelSearch();
                if(progressBar != null){
                    progressBar.setVisibility(View.GONE);
                    loading = false;
                }
                // Sets pendingQuery and lastQuery to this text even when cached results are
                // reused.
                searchController.pendingQuery = search;
                SearchViewModel.lastQuery = search;
                if(searchController.searchCache.get(search) != null && searchController.searchCache.get(search).size() == 0) {
                    topLayout.setVisibility(View.GONE);
                    debounceTimer = new Timer();
                    // The task runs on the Timer's background thread, so spinner changes are
                    // posted to the UI thread, while searchController.search is called from the
                    // timer thread itself.
                    debounceTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // query may have changed or been cleared during the 350
                                        // ms, so the spinner is shown only if non-blank text is
                                        // still set.
                                        if(query != null && !query.equals("")) {
                                            progressBar.setVisibility(View.VISIBLE);
                                            loading = true;
                                        }
                                    }
                                });
                            }
                            searchController.search(search);
                            LogBuilder.appendAndLog(new StringBuilder().append("Getting search : "), search, "search123");
                        }
                    }, 350);
                } else {
                    topLayout.setVisibility(View.GONE);
                    // Shows a non-empty cached result at once through sendEmptyEvent, with no new
                    // fetch.
                    searchController.items = searchController.searchCache.get(search);
                    searchController.sendEmptyEvent();
                }
                if(progressBar != null){
                    progressBar.setVisibility(View.GONE);
                    loading = false;
                }
            } else {
                debounceTimer = new Timer();
                debounceTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if(activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(query != null && !query.equals("")) {
                                        progressBar.setVisibility(View.VISIBLE);
                                        loading = true;
                                    }
                                }
                            });
                        }
                        searchController.search(search);
                        LogBuilder.appendAndLog(new StringBuilder().append("Getting search : "), search, "search123");
                    }
                }, 350);
            }
            // Switches from the empty state to the results list only on the first non-blank text;
            // later keystrokes leave the views as they are.
            if(searchState == 0){
                hideResultViews();
                listView.setVisibility(View.GONE);
                resultsLayout.setVisibility(View.GONE);
                emptyStateLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                DebugLog2.info("search123","setting dynamicRecycView visible");
                suggestionsLayout.setVisibility(View.GONE);
                searchState = 1;
            }
        }
        // Drops any query parked by runSearch once search has run.
        if(searchController.currentQuery != null){
            searchController.currentQuery = null;
        }
    }

    /**
     * Binds the recent-search ListView to the shared static list. Calling it again is harmless for
     * the header and adapter, which are added only once, but the click listeners are replaced each
     * time.
     */
    public final void setupRecentSearches() {
        RecentSearches recentSearchesManager = new RecentSearches(activity);
        activity.getApplicationContext();
        // Creates the static list empty on first use, so the fragment and the adapter share one
        // non-null list.
        if (RecentSearches.recentSearches == null) {
            RecentSearches.recentSearches = new ArrayList<>();
        }
        recentSearches = RecentSearches.recentSearches;
        clearRecentButton = headerView.findViewById(R.id.clearRecentButton);
        if (listView.getHeaderViewsCount() == 0) {
            listView.addHeaderView(headerView);
        }
        if (recentSearches != null && !recentSearches.isEmpty()) {
            emptyStateLayout.setVisibility(View.GONE);
            clearRecentButton.setVisibility(View.VISIBLE);
        } else {
            emptyStateLayout.setVisibility(View.VISIBLE);
            clearRecentButton.setVisibility(View.GONE);
        }
        // Creates an adapter only for a ListView that has none; on later calls recentAdapter keeps
        // its earlier value.
        if (listView.getAdapter() == null) {
            recentAdapter = new EntityListAdapter(activity, recentSearches);
            listView.setAdapter(recentAdapter);
        }
        listView.setVisibility(View.VISIBLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SaavnUtils.hideKeyboard(activity);
                // Only rows tagged with a JSONObject react; the header and untagged rows are
                // ignored.
                if (view != null && view.getTag() != null && view.getTag() instanceof JSONObject) {
                    JSONObject recent = (JSONObject) view.getTag();
                    String positionText = TextBuilder.appendSumAndText(position, 1, new StringBuilder(), "");
                    String recentTitle = recent.optString("entity_name");
                    String recentType = recent.optString("entity_type");
                    String recentId = recent.optString("entity_id");
                    String recentImageUrl = recent.optString("entity_img");
                    boolean explicit = recent.optBoolean("entity_explicit");
                    String language = recent.optString("entity_language");
                    AnalyticsEvent evt = new AnalyticsEvent();
                    ScreenHistory.push("search:recent:"+position, recentType, recentId);
                    evt.setModule(SaavnUtils.getStringResource(R.string.searchModule), "", "", "2");
                    // Opens the entity by its entity_type: artist, album, playlist, mix, show,
                    // song, radio_station or channel. Any other type opens nothing but is still
                    // saved and logged below.
                    if (recentType.equals("artist")) {
                        ArtistScreen fragment = new ArtistScreen();
                        Activity currentActivity = SaavnActivity.currentActivity;
                        new JSONObject();
                        String strippedTitle = StringUtils2.stripHtml(recentTitle);
                        MediaFactory.getInstance();
                        Artist artist = new Artist(recentId, StringUtils2.stripHtml(strippedTitle), "", recentImageUrl);
                        fragment.setArtistData(artist);
                        evt.setEntity(StringUtils2.stripHtml(artist.title), artist.entityId, "artist", positionText, artist);
                        evt.priority = 6;
                        // The artist branch is the only one that hands a fragment to the launcher;
                        // the others pass just the model in the event.
                        evt.fragment = fragment;
                        Launcher.show(evt);
                    } else if (recentType.equals("album")) {
                        Activity currentActivity = SaavnActivity.currentActivity;
                        new JSONObject();
                        String strippedTitle = StringUtils2.stripHtml(recentTitle);
                        MediaFactory.getInstance();
                        Album album = new Album(recentId, StringUtils2.stripHtml(strippedTitle), recentImageUrl, "", "", null);
                        evt.setEntity(StringUtils2.stripHtml(album.albumName), album.listId, "album", positionText, album);
                        evt.priority = 1;
                        Launcher.show(evt);
                    } else if (recentType.equals("playlist")) {
                        Playlist playlist = new Playlist(recentId, recentTitle, recentImageUrl, "", 0, 0, 2, 0);
                        evt.setEntity(StringUtils2.stripHtml(playlist.title), playlist.playlistId, "playlist", positionText, playlist);
                        evt.priority = 1;
                        Launcher.show(evt);
                    } else if (recentType.equals("mix")) {
                        // Builds a mix as a Playlist with a different type argument, but logs it
                        // as "playlist".
                        Playlist mix = new Playlist(recentId, recentTitle, recentImageUrl, "", 0, 0, 6, 0);
                        evt.setEntity(StringUtils2.stripHtml(mix.title), mix.playlistId, "playlist", positionText, mix);
                        evt.priority = 1;
                        Launcher.show(evt);
                    } else if (recentType.equals("show")) {
                        ShowModel show = new ShowModel(recentId, recentTitle, recentImageUrl, "", "", "", "");
                        evt.setEntity(show.title, show.id, "show", positionText, show);
                        evt.priority = 1;
                        Launcher.show(evt);
                    } else if (recentType.equals("song")) {
                        Media recentSong = Media.fromFields(recentId, recentTitle, null, recentImageUrl, language, "song");
                        evt.setEntity(recentSong.getTitle2(), recentSong.getId2(), recentSong.getType2(), positionText, recentSong);
                        evt.priority = 1;
                        Launcher.show(evt);
                    } else if (recentType.equals("radio_station")) {
                        DisplayTitleItem station = new DisplayTitleItem(recentId, recentImageUrl, "", recentTitle, language, null, 4);
                        evt.setEntity(station.id, station.seedId, StationTypes.stationTypeName(station.type), positionText, station);
                        evt.priority = 1;
                        Launcher.show(evt);
                    } else if (recentType.equals("channel")) {
                        Channel channel = new Channel(recentId, recentTitle, recentImageUrl, "", "",true, false);
                        evt.setEntity(channel.name, channel.channelId, "channel", positionText, channel);
                        evt.priority = 1;
                        Launcher.show(evt);
                    }
                    // Saves the tapped entry again with the same six fields, through a new
                    // RecentSearches bound to the current activity.
                    try {
                        JSONObject item = new JSONObject();
                        item.put("entity_id", recentId);
                        item.put("entity_img", recentImageUrl);
                        item.put("entity_name", recentTitle);
                        item.put("entity_type", recentType);
                        item.put("entity_explicit", explicit);
                        item.put("entity_language", language);
                        new RecentSearches(SaavnActivity.currentActivity).addRecent(item, SaavnActivity.currentActivity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Builds extra event parameters such as "type:song;id:123".
                    String extraEventParameters = "type:" + recentType + ";" + "id:" + recentId;
                    StatsTracker.sendEvent(activity, "android:empty_search:recent_search::click;", null, extraEventParameters);
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Scrolling the recents hides the keyboard and moves focus to the list.
                SaavnUtils.hideKeyboard(activity);
                listView.requestFocus();
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i2, int i3) {
            }
        });
        // Set up clear recent searches button
        clearRecentButton.setOnClickListener(new ClearSearchClickListener(SearchFragment.this, recentSearchesManager));
    }

	/**
	 * Run search
	 */
	public static void runSearch(SearchFragment activity, String search) {
		// Hides both status layouts before any branch, so even a parked query clears a previous
		// no-results view.
		activity.noResultsLayout.setVisibility(View.GONE);
		activity.topLayout.setVisibility(View.GONE);
		// Searches at once only when the socket is connected and not connecting. While it is only
		// connecting, the text is parked in currentQuery to wait.
		if (WebSocketManager.getInstance().connected && !WebSocketManager.getInstance().connecting) {
			DebugLog2.info("websocket", "typed and is connected");
			activity.search(search);
			activity.searchController.currentQuery = null;
		} else if (WebSocketManager.getInstance().connecting && !WebSocketManager.getInstance().connected) {
		    DebugLog2.info("websocket", "web socket connecting, lets wait.");
            activity.searchController.currentQuery = search;
        } else {
			// In any other state, meaning neither flag set or both set, the text is parked. A
			// connection still in progress is closed and logged with reason query_change, and a
			// new connection is started.
			DebugLog2.info("websocket", "typed and is not connected");
			activity.searchController.currentQuery = search;
			if(WebSocketManager.getInstance().connecting) {
                WebSocketManager.getInstance().close();
				StatsTracker.sendEvent(SaavnActivity.currentActivity, "android:search:socket:close;", null, "reason:query_change");
            }
            WebSocketManager.getInstance().connect();
		}
	}

	@Override
	public String getScreenName() {
		return screenName;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	}

	@Override
	public void onDestroyOptionsMenu() {
		// Returns the action bar to showing home and title, removing the custom search bar that
		// onPrepareOptionsMenu installed.
		ActionBar actionBar = ((SaavnActivity) activity).getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(false);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
		super.onDestroyOptionsMenu();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen starts the socket timeout timer. onResume stops it and closes the
		// socket, so the next keystroke reconnects through runSearch.
		WebSocketManager.getInstance().startTimeoutTimer();
	}

    @Override
    public void onResume() {
        super.onResume();
        WebSocketManager.getInstance().stopTimeoutTimer();
        WebSocketManager.getInstance().close();
	}

    /**
     * Check whether the mic button for voice search should be made visible or not based on
     * whether an activity for speech recognition is available
     *
     * @return true if speech recognition is available, false otherwise
     */
    public final boolean isVoiceSearchAvailable() {
        // check if search intent can be resolved, if not then hide the voice search button
        Intent voiceIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // Any resolving activity counts. Each call also sends an enabled or disabled stats event,
        // so the event fires on every menu preparation and on each blank search while the mic
        // exists.
        PackageManager pm = activity.getPackageManager();
        List<android.content.pm.ResolveInfo> list = pm.queryIntentActivities(voiceIntent, 0);
        if (list.size() == 0) {
            StatsTracker.sendEvent(SaavnActivity.currentActivity, "android:search:google_now_disabled::;", null, null);
            return false;
        } else {
            StatsTracker.sendEvent(SaavnActivity.currentActivity, "android:search:google_now_enabled::;", null, null);
            return true;
        }
    }

    public final void hideKeyboard() {
        // Any failure, including a null activity, is swallowed, and nothing happens when no view
        // has focus.
        try {
            InputMethodManager imm = (InputMethodManager) JioSaavnSdk.getNonUiAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (activity.getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {

        }
    }

    public final void hideResultViews(){
        // Hides the trending area, its title and the results layout in the header while results
        // are shown; search() brings them back on blank text.
        headerView.findViewById(R.id.trendingLayout).setVisibility(View.GONE);
        headerView.findViewById(R.id.trendingTitle).setVisibility(View.GONE);
        headerView.findViewById(R.id.resultsLayout).setVisibility(View.GONE);
    }

    /**
     * Declares no members of its own; implementing EventHandler is left to subclasses.
     */
    public abstract class SearchStateListener implements EventHandler {
    }
}
