/*
 * Runs the full-screen player screen. It inflates the layout, gives every control a listener that
 * holds this fragment, and repaints the controls from the shared singletons PlayerQueue,
 * AppPlayerController and ThemeManager. Most repainting goes through updateModeViews, which shows
 * the radio views when AppPlayerController.isPlaying() is true and the queue views otherwise, then
 * refreshes the now-playing text and the play/pause icons. onResume registers playerReceiver for
 * seven broadcast actions and starts progressUpdater, which reposts itself every second on the
 * static uiHandler; onPause unregisters the receiver and removes the runnable again. onCreateView
 * also posts a banner ad setup onto AdTargeting.mainHandler.
 */
package app.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.core.content.ContextCompat;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.galsavik.media.androidsdk.SaavnActivity;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.deeplink.JioSaavnSdk;
import com.galsavik.digitalsignageTv.R;

public class PlayFragment extends BaseFragment {
    public ImageView previousButton;
    public ImageView nextButton;
    public ImageView favoriteButton;
    public ImageView playPauseButton;
    public ImageView repeatButton;
    public ImageView shuffleButton;
    public ImageView loaderView;
    /**
     * Created once per class with the no-argument constructor, so it is bound to the looper of
     * whichever thread first initialises the class, and every instance shares it;
     * removeCallbacks(progressUpdater) still removes only this instance's runnable because removal
     * matches the runnable object.
     */
    public static Handler uiHandler = new Handler();
    public ListView songList;

    /**
     * Stays null until onCreateView assigns it, and can stay null if that step fails, so
     * showOverflowMenu and refreshNowPlaying check it before use.
     */
    public PlayerSongsAdapter queueAdapter;
    public ImageView albumArt;
    public RelativeLayout miniPlayerLayout;
    public ImageView miniPlayPauseButton;
    public ImageView likeButton;
    public ImageView moreButton;
    public SeekBar seekBar;
    public View radioView;
    public View queueView;
    /**
     * Square artwork edge in pixels: display width minus 60dp, e.g. 1080px wide at density 3 gives
     * 1080 - 180 = 900.
     */
    public int artworkSize;
    public BannerAdsHelper bannerAd;
    public final DebugLog2 logger = new DebugLog2();


    /**
     * Broadcast receiver to receive the events to update the UI according to
     * player state.
     */

    public BroadcastReceiver playerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            logger.debug("player", "action : " + action);
            if (action == null) {
                return;
            }

            if (action.equals("com.jiosaavnsdk.play_pause_button:state:changed")) {
                // This guard recurs for four actions: the repaint is skipped only when
                // SaavnActivity.D is non-null and its w flag is true.
                if (SaavnActivity.D == null || !((SaavnActivity) SaavnActivity.D).w) {
                    updateModeViews();
                }
            } else if (action.equals("com.jiosaavnsdk.player_state")) {
                if (SaavnActivity.D == null || !((SaavnActivity) SaavnActivity.D).w) {
                    updateModeViews();
                }
            } else if (action.equals("com.jiosaavnsdk.radio_playing")) {
                if (SaavnActivity.D == null || !((SaavnActivity) SaavnActivity.D).w) {
                    updateModeViews();
                }
            } else if (action.equals("com.jiosaavnsdk.radio_stop")) {
                // A radio stop puts the bar back to zero before the repaint; the null check covers
                // a broadcast that arrives before onCreateView has bound the bar.
                if (seekBar != null) {
                    seekBar.setProgress(0);
                }
                if (SaavnActivity.D == null || !((SaavnActivity) SaavnActivity.D).w) {
                    updateModeViews();
                }
            } else if (action.equals("com.jiosaavnsdk.radio_failed")) {
                intent.getStringExtra("mssg");
            } else if (action.equals("com.jiosaavnsdk.player_bar_change")) {
                // Repaints the buttons and swaps the two containers directly instead of calling
                // updateModeViews, so queueView, radioView and the playerMenu visibility are not
                // touched by this action.
                updatePlayButton();
                updateLikeButton();
                View queue_container = rootView.findViewById(R.id.queueContainer);
                View radio_container = rootView.findViewById(R.id.radioContainer);
                // Playing shows the radio container and its like tint; otherwise the queue
                // container is shown and the repeat and shuffle tints are refreshed, because only
                // the queue container holds those buttons' state.
                if (AppPlayerController.getInstance().isPlaying()) {
                    queue_container.setVisibility(View.GONE);
                    radio_container.setVisibility(View.VISIBLE);
                    updateLikeButton();
                } else {
                    queue_container.setVisibility(View.VISIBLE);
                    radio_container.setVisibility(View.GONE);
                    updateRepeatButton();
                    updateShuffleButton();
                }
            } else if (action.equals("com.jiosaavnsdk.player_clear")) {
                // Clearing the player passes null to the mini player; back navigation with false
                // runs only when SaavnActivity.D is non-null.
                MiniPlayer.getInstance().updateSong(null);
                if (SaavnActivity.D != null)
                    BackStackHelper.getInstance().handleBack(false);
            }
        }
    };

    /**
     * Runnable which refreshes the seek bar as per latest state of player.
     */
    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // The bar is updated only when SaavnActivity.D exists and isPlaying2() is true;
            // otherwise this tick changes nothing but still schedules the next one below.
            if (SaavnActivity.D != null) {
                if (AppPlayerController.getInstance().isPlaying2()) {

                    SeekBar seekBar = PlayFragment.this.seekBar;
                    int position = AppPlayerController.getInstance().getPosition();

                    Media current = PlayerQueue.getInstance().getCurrentSong();
                    int duration = 0;
                    if (current != null)
                        duration = current.getDurationMillis();

                    // A zero or negative duration, or no current song, sets the max to 0, and
                    // SeekBar clamps any progress to its range, so the bar stays empty. With a
                    // 215000 ms song at position 30000 the max is 215000 and the progress 30000,
                    // about 14% filled.
                    if (duration <= 0) {
                        seekBar.setMax(0);
                    } else {
                        seekBar.setMax(duration);
                    }

                    seekBar.setProgress(position);
                    // A new PlayerSeekListener is attached on every tick, so the listener for the
                    // bar always matches this fragment.
                    seekBar.setOnSeekBarChangeListener(new PlayerSeekListener(PlayFragment.this));
                }
            }
            // Reschedules itself one second ahead on the uptime clock whatever happened above, so
            // the loop runs until onPause or onDestroy removes it; onResume removes any pending
            // copy before posting, which keeps it to one chain.
            uiHandler.postAtTime(PlayFragment.this.progressUpdater, SystemClock.uptimeMillis() + 1000);
        }
    };

    /**
     * Opens the per-song overflow menu for the queue row at index; it does nothing when there is
     * no song or the adapter was never created.
     */
    public void showOverflowMenu(final Media media, int index) {
        if (media == null || queueAdapter == null) {
            return;
        }
        final Activity activity = SaavnActivity.D;
        SongMenuFragment overflowMenu = new SongMenuFragment();

        // The menu fragment is filled in directly and handed to Launcher inside an AnalyticsEvent
        // with priority 6, with the row index passed both as the menu source and as the event's
        // string position.
        overflowMenu.activity = activity;
        overflowMenu.source = index;
        overflowMenu.item = media;
        overflowMenu.itemType = "type_player";
        AnalyticsEvent event = new AnalyticsEvent();
        event.setEntity("", "cell_overflow", "button",
                "" + index, media);
        event.priority = 6;
        event.fragment = overflowMenu;
        Launcher.show(event);
    }

    /**
     * Refreshes the now playing view.
     */
    public void refreshNowPlaying() {

        // Copies the queue into the adapter first, then, while playing, fills the radio header
        // from the current song and the queue's playerSession. If getCurrentSong() returns null,
        // the getTitle2 call throws and the catch below only prints it, so the header keeps its
        // earlier text while the list has already been refreshed.
        try {
            if (queueAdapter != null) {
                queueAdapter.setSongs(PlayerQueue.getInstance().getSongsCopy(), songList);
            }

            if (AppPlayerController.getInstance().isPlaying()) {
                Media current = PlayerQueue.getInstance().getCurrentSong();

                logger.debug("PlayFragment", "downloading radio image : " + current.getTitle2());
                SaavnUtils.loadImage(JioSaavnSdk.getNonUiAppContext(), current
                                .getImage(), albumArt,
                        R.drawable.defaultArtwork);

                ((TextView) rootView.findViewById(R.id.radioTitle)).setText(current
                        .getTitle2());
                ((TextView) rootView.findViewById(R.id.radioSubtitle)).setText(current
                        .getSubtitle());
                ((TextView) rootView.findViewById(R.id.radioName))
                        .setText(PlayerQueue.getInstance().playerSession.getLink());
                ((TextView) rootView.findViewById(R.id.radioDesc))
                        .setText(PlayerQueue.getInstance().playerSession.getSubtitle());


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks three repeat states in order: loop-all first, then loopOne, then off, so loop-all
     * wins if both flags are set. Both active states get the same fixed colour filter; the off
     * state depends on the theme flag. The icon resource is set last, after the branch has picked
     * it.
     */
    public final void updateRepeatButton() {
        int repeatIcon;
        if (PlayerQueue.getInstance().isLoopAll()) {
            repeatIcon = R.drawable.repeatIcon;
            repeatButton.setAlpha((float) 1.0);
            repeatButton.setColorFilter(Color.parseColor("#ff2bc5b4"));
            repeatButton.setContentDescription(getString(R.string.repeatAllDescription));
        } else if (PlayerQueue.getInstance().loopOne) //LoopOne
        {
            repeatIcon = R.drawable.repeatOneIcon;
            repeatButton.setColorFilter(Color.parseColor("#ff2bc5b4"));
            repeatButton.setContentDescription(getString(R.string.repeatOneDescription));
            repeatButton.setAlpha(1f);

        } else {
            repeatIcon = R.drawable.repeatIcon;
            repeatButton.setAlpha((float) 1.0);

            // With the theme on, the off state is tinted white; without it the filter receives
            // R.color.defaultIconColor as given.
            if (ThemeManager.INSTANCE.themeEnabled) {
                repeatButton.setColorFilter(Color.parseColor("#ffffffff"));
            } else {
                repeatButton.setColorFilter(R.color.defaultIconColor);
            }

            repeatButton.setContentDescription(getString(R.string.repeatOffDescription));

        }
        repeatButton.setImageResource(repeatIcon);
    }

    /**
     * The icon is the same in both branches; only the tint changes, by
     * playerSession.likeInProgress, and a null session is treated as not in progress.
     */
    public final void updateLikeButton() {
        if (PlayerQueue.getInstance().playerSession != null
                && PlayerQueue.getInstance().playerSession.likeInProgress) {
            likeButton.setImageResource(R.drawable.likeIcon);
            likeButton.setColorFilter(Color.parseColor("#ff2bc5b4"));

        } else {
            likeButton.setImageResource(R.drawable.likeIcon);
            if (ThemeManager.INSTANCE.themeEnabled) {
                likeButton.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            } else {
                likeButton.setColorFilter(R.color.defaultIconColor);
            }
        }
    }

    /**
     * Both branches pick the same icon and alpha and differ only in tint. The description set in
     * the on branch is replaced at the end, so shuffleDescription is what remains either way.
     */
    public final void updateShuffleButton() {
        int shuffleIcon;
        if (PlayerQueue.getInstance().shuffle) {
            shuffleButton.setContentDescription(getString(R.string.shuffleOnDescription));
            shuffleIcon = R.drawable.shuffleIcon;
            shuffleButton.setColorFilter(Color.parseColor("#ff2bc5b4"));
            shuffleButton.setAlpha(1f);
        } else {
            shuffleIcon = R.drawable.shuffleIcon;
            if (ThemeManager.INSTANCE.themeEnabled) {
                shuffleButton.setColorFilter(Color.parseColor("#ffffffff"));
            } else {
                shuffleButton.setColorFilter(R.color.defaultIconColor);
            }
            shuffleButton.setAlpha(1f);
        }
        shuffleButton.setContentDescription(getString(R.string.shuffleDescription));
        shuffleButton.setImageResource(shuffleIcon);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // rootView is assigned before super.onCreateView is called, and every later lookup in this
        // class goes through it.
        rootView = inflater.inflate(R.layout.playFragmentLayout, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        songList = (ListView) rootView.findViewById(R.id.songList);

        playPauseButton = (ImageView) rootView.findViewById(R.id.playPauseButton);
        miniPlayPauseButton = (ImageView) rootView.findViewById(R.id.miniPlayPauseButton);
        favoriteButton = (ImageView) rootView.findViewById(R.id.favoriteButton);
        loaderView = (ImageView) rootView.findViewById(R.id.loaderView);
        previousButton = (ImageView) rootView.findViewById(R.id.previousButton);
        nextButton = (ImageView) rootView.findViewById(R.id.nextButton);
        albumArt = (ImageView) rootView.findViewById(R.id.albumArt);
        radioView = rootView.findViewById(R.id.radioView);
        queueView = (View) rootView.findViewById(R.id.queueView);
        miniPlayerLayout = (RelativeLayout) rootView.findViewById(R.id.miniPlayerLayout);
        repeatButton = (ImageView) rootView.findViewById(R.id.repeatButton);
        shuffleButton = (ImageView) rootView.findViewById(R.id.shuffleButton);
        likeButton = (ImageView) rootView.findViewById(R.id.likeButton);
        moreButton = (ImageView) rootView.findViewById(R.id.moreButton);

        // Hides the host toolbar when SaavnActivity.D is set; onPrepareOptionsMenu repeats this
        // each time the menu is prepared.
        Activity saavnActivity = SaavnActivity.D;
        if (saavnActivity != null) {
            Toolbar toolbar = (Toolbar) saavnActivity.findViewById(R.id.toolbar);
            toolbar.setVisibility(View.GONE);
        }

        seekBar = (SeekBar) rootView.findViewById(R.id.seekBar);
        ImageView placeholderView = (ImageView) rootView.findViewById(R.id.placeholder);
        Media currentSong = PlayerQueue.getInstance().getCurrentSong();


        if (rootView != null) {
            rootView.findViewById(R.id.playerMenu).setOnClickListener(new PlayerQueueDeleteListener(PlayFragment.this));
            rootView.findViewById(R.id.closeButton).setOnClickListener(new ClosePlayerClickListener(PlayFragment.this));
            if (ThemeManager.INSTANCE.themeEnabled) {
                ((ImageView) rootView.findViewById(R.id.closeButton)).setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            }
        }


        // Reuses an existing adapter with a fresh copy of the queue when the queue has songs;
        // otherwise it builds a new adapter, but only when the app context is non-null. That
        // context is cast to Activity, and any exception here skips the rest of the block: artwork
        // sizing, the list item listeners and the initial selection.
        try {
            if (queueAdapter != null && PlayerQueue.getInstance().getSongCount() > 0) {

                logger.debug("PlayFragment", "setListViewSongsAndRefreshAdapters");
                if (queueAdapter != null) {
                    queueAdapter.songs = PlayerQueue.getInstance().getSongsCopy();
                    queueAdapter.notifyDataSetChanged();
                    songList.setAdapter(queueAdapter);
                }

            } else {
                if (JioSaavnSdk.getAppContext() != null) {
                    queueAdapter = new PlayerSongsAdapter((Activity) JioSaavnSdk.getAppContext(), R.id.songList, false, PlayFragment.this);

                    songList.setAdapter(queueAdapter);
                }
            }


            // The artwork is forced square at the width computed here, as traced at the
            // artworkSize field.
            artworkSize = DisplayUtils.getDisplaySize(SaavnActivity.D).x - DisplayUtils.dpToPx(60, JioSaavnSdk.getNonUiAppContext());
            albumArt.getLayoutParams().height = artworkSize;
            albumArt.getLayoutParams().width = artworkSize;

            songList.setOnItemClickListener(new SongItemClickListener(PlayFragment.this));
            songList.setOnItemLongClickListener(new ListItemLongClickListener(PlayFragment.this));

            // A negative current index leaves the list position as it is; otherwise it is scrolled
            // to the current song.
            if (PlayerQueue.getInstance().currentIndex >= 0) {
                songList.setSelection(PlayerQueue.getInstance().currentIndex);
            }

        } catch (Exception ignored) {

        }


        // Each control is wired only if its id exists in the inflated layout, since findViewById
        // returns null for a missing id; every listener receives this fragment.
        if (previousButton != null) {
            previousButton.setOnClickListener(new NextClickListener(PlayFragment.this));
        }

        if (nextButton != null) {
            nextButton.setOnClickListener(new NextButtonListener(PlayFragment.this));
        }

        if (favoriteButton != null) {
            favoriteButton.setOnClickListener(new PreviousButtonListener(PlayFragment.this));
        }

        if (loaderView != null) {
            loaderView.setOnClickListener(new ClickListenerAdapter(PlayFragment.this));
        }


        if (likeButton != null) {
            likeButton.setOnClickListener(new LikeClickListener(PlayFragment.this));
        }

        if (moreButton != null) {
            moreButton.setOnClickListener(new DislikeClickListener(PlayFragment.this));
        }

        if (miniPlayPauseButton != null) {
            miniPlayPauseButton.setOnClickListener(new MiniPlayButtonListener(PlayFragment.this));
        }



        if (playPauseButton != null) {
            playPauseButton.setOnClickListener(new PlayButtonListener(PlayFragment.this));
        }

        if (albumArt != null) {
            // Turned off here, but setOnClickListener makes a view clickable again, so the artwork
            // still takes clicks.
            albumArt.setClickable(false);
            albumArt.setOnClickListener(new PlayerClickListener(PlayFragment.this));
        }

        if (miniPlayerLayout != null) {
            miniPlayerLayout.setOnClickListener(new BackToQueueClickListener(PlayFragment.this));
        }

        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(new ShuffleClickListener(PlayFragment.this));
        }

        if (repeatButton != null) {
            repeatButton.setOnClickListener(new LoopButtonListener(PlayFragment.this));
        }


        // Performs the first repaint. Shuffle and repeat are painted separately afterwards because
        // updateModeViews never touches them.
        updateModeViews();

        setHasOptionsMenu(true);

        updateShuffleButton();
        updateRepeatButton();

        seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressDrawable));

        // Only when nothing is playing and the queue is empty does it ask PlayerQueue to load
        // weekly top songs.
        if (!AppPlayerController.getInstance().isPlaying() && PlayerQueue.getInstance().isEmpty()) {

            PlayerQueue.getInstance().loadWeeklyTopSongs(true);
        }
        logger.debug("PlayFragment", "OnCreate");
        // The banner container is made visible at once; the posted runnable below then keeps it,
        // hides it, or loads an ad.
        bannerAd = new BannerAdsHelper(rootView, activity);
        View adContainer=rootView.findViewById(R.id.bannerContainer);
        if(adContainer!=null){
            adContainer.setVisibility(View.VISIBLE);
        }
        // Calls initBanner and returns with a log line when there is no ad unit id, leaving the
        // container visible. When ads are allowed it shows the container, and the initialized flag
        // makes only the first run load an ad. If the view or unit id is missing, initBanner is
        // tried once more before giving up. Targeting is built from ApiClient's ad config, or an
        // empty map, plus pos and env, then passed to AdMob as network extras. When ads are not
        // allowed the container is hidden.
        AdTargeting.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Shows the player banner and requests an ad, or hides it when ads are off.
                BannerAdsHelper banner = PlayFragment.this.bannerAd;
                logger.info("banner", "Banner : rotateAd");
                banner.initBanner();
                String message;
                if (banner.adUnitId == null) {
                    message = "rotate ad : return ";
                } else {
                    View bannerContainer = (LinearLayout) banner.rootView.findViewById(R.id.bannerContainer);
                    if (AdTargeting.shouldShowAds()) {
                        logger.info("banner", "showing player banner again");
                        if (bannerContainer != null) {
                            bannerContainer.setVisibility(View.VISIBLE);
                            if (banner.initialized) {
                                return;
                            }
                            // The flag is set before the load attempt, so later runs return early
                            // even if the checks just below stop this one.
                            banner.initialized = true;
                            if (banner.adView == null || banner.adUnitId == null) {
                                banner.initBanner();
                                if (banner.adView == null || banner.adUnitId == null) {
                                    return;
                                }
                            }
                            Map<String, Object> params = ApiClient.addAdConfigParams(new HashMap<>());
                            // Falls back to a fresh map so the pos and env keys can still be added
                            // when ApiClient returns null.
                            if (params == null) {
                                params = new HashMap<>();
                            }
                            params.put("pos", "banner");
                            params.put("env", "sdk-prod");
                            Map<String, Object> targeting = AdTargeting.addTargeting(params);
                            AdTargeting.addSlotParams(targeting, "Banner");
                            Bundle extras = AdTargeting.toBundle(targeting);
                            AdManagerAdRequest request = new AdManagerAdRequest.Builder()
                                    .addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                            banner.adView.loadAd(request);
                            logger.info("banner", "Setting banner rotation time");
                            Calendar.getInstance().getTimeInMillis();
                        }
                        return;
                    }
                    if (bannerContainer != null) {
                        bannerContainer.setVisibility(View.GONE);
                    }
                    message = "pro user so returning from rotate ad";
                }
                logger.info("banner", message);
            }
        });
        // Adds 52dp of bottom padding to the song list (156px at density 3) only when ads are
        // shown, and requests a new layout so it takes effect.
        if(AdTargeting.shouldShowAds()){
            if(songList!=null){
                songList.setPadding(0,0,0, DisplayUtils.dpToPx(52,JioSaavnSdk.getNonUiAppContext()));
                songList.requestLayout();
            }

        }
        return rootView;
    }

    @Override
    public String getScreenName() {
        return "player_screen";
    }

    /**
     * Looks the button up by id rather than using the nextButton field. Passing true makes it
     * unclickable at 0.25 alpha; passing false makes it clickable at full alpha. updateModeViews
     * always passes false.
     */
    public void setNextButtonEnabled(boolean value) {
        ImageView button = (ImageView) rootView.findViewById(R.id.nextButton);
        logger.info("nextbutton", "to disable button " + value);
        if (value) {
            button.setClickable(false);
            button.setAlpha(0.25f);
        } else {
            button.setClickable(true);
            button.setAlpha(1f);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppViewModel appViewModel = ViewModelProviders.of(PlayFragment.this).get(AppViewModel.class);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            uiHandler.removeCallbacks(progressUpdater);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            // Wrapped in try because unregistering a receiver that is not registered throws, for
            // example when registration in onResume failed.
            SaavnActivity.D.unregisterReceiver(playerReceiver);

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            uiHandler.removeCallbacks(progressUpdater);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clears every menu item each time the menu is prepared, so this screen shows no options
        // items.
        menu.clear();
        logger.debug("PlayFragment", "onPrepareOptionsMenu of playfragment");

        Activity saavnActivity = SaavnActivity.D;
        if (saavnActivity != null) {
            Toolbar toolbar = (Toolbar) saavnActivity.findViewById(R.id.toolbar);
            toolbar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Subscribes to the same seven actions that playerReceiver handles.
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
            IntentFilter filter = new IntentFilter(
                    "com.jiosaavnsdk.player_state");
            filter.addAction("com.jiosaavnsdk.play_pause_button:state:changed");
            filter.addAction("com.jiosaavnsdk.radio_playing");
            filter.addAction("com.jiosaavnsdk.radio_stop");
            filter.addAction("com.jiosaavnsdk.radio_failed");
            filter.addAction("com.jiosaavnsdk.player_bar_change");
            filter.addAction("com.jiosaavnsdk.player_clear");
            ContextCompat.registerReceiver(SaavnActivity.D, playerReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Repaints right away, because broadcasts sent while paused were missed, and then restarts
        // the progress loop with no delay.
        updateModeViews();

        uiHandler.removeCallbacks(progressUpdater);
        uiHandler.postDelayed(progressUpdater, 0);

        // The intent extra asks this screen to open the dialog after resume. Any existing dialog
        // with the tag is dismissed first, and the decision is posted 200 ms later on the main
        // looper.
        boolean showJioTune = activity.getIntent().getBooleanExtra(SaavnUtils.showJioTuneAction, false);
        if (showJioTune) {
            try {
                Fragment spreadScreenFragment = ((SaavnActivity) SaavnActivity.D).N().findFragmentByTag("jioTuneDialogFragment");
                if (spreadScreenFragment instanceof JioTuneDialogFragment) {
                    ((JioTuneDialogFragment) spreadScreenFragment).dismiss();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // With remaining limit or plus access, a logged-out user gets a toast
                        // whose text depends on loginInProgress. It uses showToast when
                        // SaavnActivity.D is set and showCustomToast only when the app context
                        // exists. A logged-in user gets the dialog for the current song. Without
                        // either allowance, the queue dialog is shown with a rate-cap event.
                        if (JioTuneManager.remainingLimit > 0 || SubscriptionManager.getInstance().hasPlusAccess()) {
                            AnalyticsEvent event = new AnalyticsEvent();
                            Media media = PlayerQueue.getInstance().getCurrentSong();
                            event.setEntity("Set JioTune", StringUtils2.toIdentifier("jiotune_avail_icon"), "button",
                                    "", null);
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("notification_player", "1");
                                event.extraInfo = jsonObject.toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            event.setScreen("player_screen");
                            if (!JioSaavnSdk.isLoggedIn()) {
                                if (SaavnActivity.D != null) {
                                    if (JioSaavnSdk.loginInProgress) {
                                        SaavnUtils.showToast("", "Please wait while we are processing your login...", Toast.LENGTH_LONG, 0);
                                    } else {
                                        SaavnUtils.showToast("", "Please log in via Jio 4G to access this feature", Toast.LENGTH_LONG, 0);
                                    }
                                } else if (JioSaavnSdk.getAppContext() != null) {
                                    if (JioSaavnSdk.loginInProgress) {
                                        SaavnUtils.showCustomToast(SaavnActivity.D, "", "Please wait while we are processing your login...", Toast.LENGTH_LONG, 0);
                                    } else {
                                        SaavnUtils.showCustomToast(SaavnActivity.D, "", "Please log in via Jio 4G to access this feature", Toast.LENGTH_LONG, 0);
                                    }
                                }
                            } else {
                                JioTuneDialogFragment jioTuneDialogFragment = JioTuneDialogFragment.getInstance(media);
                                jioTuneDialogFragment.showDialog(jioTuneDialogFragment);
                                SaavnActionHelper.setSource(event);
                            }

                        } else {
                            AnalyticsEvent event = new AnalyticsEvent();
                            event.setScreen("jiotune_ratecap_modal");
                            event.eventType = "android:click";
                            event.setEntity("Go Plus", StringUtils2.toIdentifier("Go Plus"), "button", "", null);
                            SaavnUtils.showQueueDialog(getActivity(), "Player Page", null, event, 3, PlayFragment.this, true, PlayerQueue.getInstance().getCurrentSong());
                        }

                        // The extra is cleared once the delayed runnable has run, so a later
                        // onResume on the same intent does not open the dialog again.
                        activity.getIntent().removeExtra(SaavnUtils.showJioTuneAction);
                    }
                }, 200);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Synchronized on this fragment, so the receiver, lifecycle callbacks and onCreateView cannot
     * interleave repaints. If any lookup fails, the catch prints it and the remaining steps,
     * including the play button update, are skipped.
     */
    public synchronized void updateModeViews() {

        try {
            View queueContainer = rootView.findViewById(R.id.queueContainer);
            View radioContainer = rootView.findViewById(R.id.radioContainer);
            // Playing shows the radio views and hides the queue views and playerMenu; otherwise
            // the reverse, with playerMenu shown.
            if (AppPlayerController.getInstance().isPlaying()) {
                logger.debug("repaint", "painting radio mode");
                queueView.setVisibility(View.GONE);
                radioView.setVisibility(View.VISIBLE);

                // ImageView image alpha runs from 0 to 255, so 200 leaves the loader about 78%
                // opaque.
                loaderView.setImageAlpha(200);

                radioContainer.setVisibility(View.VISIBLE);
                queueContainer.setVisibility(View.GONE);
                updateLikeButton();

                rootView.findViewById(R.id.playerMenu).setVisibility(View.GONE);
            } else {
                logger.debug("repaint", "painting queue mode");

                queueView.setVisibility(View.VISIBLE);
                radioView.setVisibility(View.GONE);

                radioContainer.setVisibility(View.GONE);
                queueContainer.setVisibility(View.VISIBLE);

                rootView.findViewById(R.id.playerMenu).setVisibility(View.VISIBLE);
            }
            // Every repaint makes the next button clickable at full alpha again.
            setNextButtonEnabled(false);

            refreshNowPlaying();

            updatePlayButton();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Player state 1 is the only value that shows the pause icons; any other state shows the play
     * icons. Both icons are swapped after a 100 ms delay on the main looper, while the mini player
     * gets the current song at once, so the mini player updates before the icons change.
     */
    public void updatePlayButton() {
        int state = AppPlayerController.getInstance().getPlayerState();

        logger.debug("PlayFragment", "in updatePlayButton playerState : " + PlayerStates.playerStateNameOrNull(state));

        if (state == 1) {

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    playPauseButton.setImageResource(R.drawable.pauseIcon);
                    miniPlayPauseButton.setImageResource(R.drawable.pauseIcon);
                }
            }, 100);

        } else {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    playPauseButton.setImageResource(R.drawable.playIcon);
                    miniPlayPauseButton.setImageResource(R.drawable.playIcon);
                }
            }, 100);

        }
        MiniPlayer.getInstance().updateSong(PlayerQueue.getInstance().getCurrentSong());
    }
}
