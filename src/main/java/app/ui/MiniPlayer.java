/*
 * Drives a process-wide mini player bar. A lazily created singleton inflates one layout, wires its
 * click, swipe and play/pause handlers, and keeps its title, subtitle, artwork and play icon in
 * step with the queue. The primary view is held by a weak reference, and the views in
 * attachedViews get the same binding and spinner changes. Player events reach it through
 * playerListener, which rebinds the current song, shows the bar and sends local broadcasts for
 * other screens. attach must run with an Activity context before getMiniPlayer(false) can return a
 * view.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.ReplacementSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsavik.digitalsignageTv.R;
import app.deeplink.JioSaavnSdk;

import com.galsavik.media.androidsdk.SaavnActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class MiniPlayer {
    /**
     * Extra mini player views that mirror the primary one; each update rebinds every entry whose
     * view is still alive and skips cleared ones.
     */
    public ArrayList<WeakReference<ViewGroup>> attachedViews = new ArrayList<>();

    /**
     * Weak so the inflated layout can be collected along with its activity; callers re-create it
     * through attach or getMiniPlayer(true).
     */
    public WeakReference<ViewGroup> miniPlayerView;

    /**
     * Double-checked locking: volatile makes the fully built instance visible to other threads
     * after the locked write.
     */
    public static volatile MiniPlayer instance;
    public static Object lock = new Object();
    public MiniPlayer() {
        // Resource tables are initialised once per instance, which with the singleton means once
        // per process.
        ResourceTables.initAll();
    }
    public static MiniPlayer getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new MiniPlayer();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the live primary view; with forceAttach false it returns null when none exists, with
     * true it first inflates one using the SDK app context.
     */
    public ViewGroup getMiniPlayer(boolean forceAttach) {
        if (miniPlayerView == null ||miniPlayerView.get() == null) {
            if (!forceAttach) {
                return null;
            }
            // attach casts its context to Activity, so this path needs the SDK app context to be
            // an activity.
            attach(JioSaavnSdk.getAppContext());
        }
        return miniPlayerView.get();
    }

    public void attach(Context context) {
        // Reusing a live view skips inflation and listener wiring, yet the song binding, ready
        // callback and theming below still run on every call.
        ViewGroup view = miniPlayerView == null ? null : miniPlayerView.get();
        if (view == null) {
            // Inflated without a parent; placing the bar into a layout is left to whoever receives
            // it.
            view = (ViewGroup) ((Activity)context).getLayoutInflater().inflate(R.layout.mini_player, null);
            miniPlayerView =  new WeakReference<ViewGroup>(view);

            // The local view keeps a strong reference, so the weak reference cannot clear while
            // the listeners are being set.
            getMiniPlayer(false).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Clicks before SDK initialisation are ignored.
                    if (JioSaavnSdk.isInitialized()) {
                        StatsTracker.sendEvent(SaavnActivity.currentActivity,
                                "android:mini_player::click;",
                                null,null);
                        JioSaavnSdk.openSdkActivity("player");
                    }
                }
            });

            getMiniPlayer(false).findViewById(R.id.swipe_area).setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Distances are in the event's pixel units: a swipe longer than 325 changes
                    // track, one shorter than 50 counts as a tap, and anything in between only
                    // snaps back.
                    int THRESHOLD = 325;
                    // A long horizontal swipe skips tracks, a short tap opens the player
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            // The start point is kept in fields of the singleton, shared by every
                            // touch on the swipe area.
                            downX = event.getX();
                            downY = event.getY();
                            return true;
                        }
                        case MotionEvent.ACTION_UP: {
                            upX = event.getX();
                            upY = event.getY();

                            float deltaX = upX - downX;

                            // Example: down at 600 and up at 200 give deltaX -400, past the
                            // threshold and leftward, so the next track plays; down at 200 and up
                            // at 230 give 30, a tap that opens the player.
                            if (Math.abs(deltaX) > THRESHOLD) {
                                if (upX < downX) {
                                    AppPlayerController.getInstance().playNext();
                                    AnalyticsEvent nextEvent = new AnalyticsEvent();
                                    nextEvent.setScreen("mini_player_screen");
                                    nextEvent.setEntity("", "next_button", "button", "", null);
                                    SaavnActionHelper.setSource(nextEvent);
                                } else {
                                    AppPlayerController.getInstance().playPrevious();
                                    AnalyticsEvent prevEvent = new AnalyticsEvent();
                                    prevEvent.setScreen("mini_player_screen");
                                    prevEvent.setEntity("", "previous_button", "button", "", null);
                                    SaavnActionHelper.setSource(prevEvent);
                                }
                            } else if(Math.abs(deltaX) < 50){
                                JioSaavnSdk.openSdkActivity("player");
                            }
                            // Whatever the outcome, the dragged content snaps back to its rest
                            // position.
                            getMiniPlayer(false).findViewById(R.id.swipe_area).scrollTo(0, 0);
                            moveX = event.getX();
                            return true;
                        }
                        case MotionEvent.ACTION_MOVE: {
                            moveX = event.getX();
                            // Scrolling by downX minus moveX makes the content follow the finger:
                            // dragging 80 pixels left scrolls to x 80.
                            getMiniPlayer(false).findViewById(R.id.swipe_area).scrollTo((int) downX - (int) moveX, 0);
                            return true;
                        }
                        default:
                            // Consuming every action keeps the following MOVE and UP events coming
                            // to this listener.
                            return true;
                    }
                }
            });

            getMiniPlayer(false).findViewById(R.id.play_pause_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppPlayerController.getInstance().togglePlayPause();
                    AnalyticsEvent event = new AnalyticsEvent();
                    event.setScreen("mini_player_screen");
                    event.setEntity("", "play_button", "button", "", null);
                    // A failure while building the extra JSON is only logged; the event is still
                    // recorded as the source below, without extraInfo.
                    try {
                        int state = AppPlayerController.getInstance().getPlayerState();
                        JSONObject info = new JSONObject();
                        info.put("songid", PlayerQueue.getInstance().getCurrentSongId());
                        info.put("state", PlayerStates.playerStateName(state));
                        info.put("mode", AppPlayerController.getInstance().isPlaying() ? "radio" : "queue");
                        event.extraInfo = info.toString();
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                    SaavnActionHelper.setSource(event);
                }
            });
        }

        // Runs even for an existing view, so the bar reflects the current song as soon as it is
        // attached.
        updateSong(PlayerQueue.getInstance().getCurrentSong());

        try{
            if (JioSaavnSdk.getListener()!=null){
                // The host app gets the view that was reused or just inflated; exceptions from its
                // callback are logged so theming still runs.
                JioSaavnSdk.getListener().onMiniPlayerReady(view);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        // The theme is applied to the whole view tree after binding and the host callback.
        ThemeManager.INSTANCE.applyThemeRecursive(view);
    }

    /**
     * Coordinates of the current swipe gesture; downX and moveX drive scrolling, and downX and upX
     * decide the action.
     */
    public float downX = 0;
    public float upX = 0;
    public float moveX = 0;
    public float downY = 0;
    public float upY = 0;

    /**
     * Queue and player callbacks; each one that finds a current song rebinds all views, and most
     * announce changes through local broadcasts.
     */
    public ListCallback playerListener = new ListCallback() {

        @Override
        public void onRefresh() {
            try {
                if(JioSaavnSdk.getListener()!=null) {
                    // With shuffle on, the host is told the autoPlay flag instead of the live
                    // isPlaying value.
                    if(AppPlayerController.getInstance().shuffleEnabled) {
                        JioSaavnSdk.getListener().mediaStateChanged(AppPlayerController.getInstance().autoPlay);
                        DebugLog2.info("Callback", "mediaStateChanged invoked with isPlaying: " + AppPlayerController.getInstance().autoPlay);
                    }
                    else {
                        JioSaavnSdk.getListener().mediaStateChanged(AppPlayerController.getInstance().isPlaying());
                        DebugLog2.info("Callback", "mediaStateChanged invoked with isPlaying: " + AppPlayerController.getInstance().isPlaying());
                    }
                }

                Media curSong = PlayerQueue.getInstance().getCurrentSong();
                // The host callback above still fires when the queue has no current song, but the
                // views and the broadcast are skipped.
                if (curSong == null) {
                    return;
                }
                updateSong(curSong);
                DebugLog2.debug("iPlayerUICallBack", "in playerStateChanged playerState : " );

                if (getMiniPlayer(false) != null) {
                    // A refresh with a song reveals the bar whenever it exists.
                    getMiniPlayer(false).setVisibility(View.VISIBLE);
                }
                final Intent intent = new Intent();
                intent.setAction("com.jiosaavnsdk.player_state");
                JioSaavnSdk.getNonUiAppContext().sendBroadcast(intent);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPageChanged(int index) {
            Media curSong = PlayerQueue.getInstance().getCurrentSong();
            if (curSong == null) {
                return;
            }
            updateSong(curSong);
            DebugLog2.debug("iPlayerUICallBack", "in currSongPosChanged playerState : " );
            final Intent intent = new Intent();
            intent.setAction("com.jiosaavnsdk.player_state");
            JioSaavnSdk.getNonUiAppContext().sendBroadcast(intent);
            if (getMiniPlayer(false) != null) {
                getMiniPlayer(false).setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onStateChanged(boolean isLoopOne, boolean isShuffle, boolean isRepeat) {
            DebugLog2.debug("iPlayerUICallBack","updateRepeatAndShuffle   ****");
            // The flags passed in are not forwarded; the broadcast carries only its action.
            final Intent intent = new Intent();
            intent.setAction("com.jiosaavnsdk.player_bar_change");
            JioSaavnSdk.getNonUiAppContext().sendBroadcast(intent);
        }

        @Override
        public void onError() {
            DebugLog2.debug("iPlayerUICallBack","queueEmptied   ****");
            final Intent intent = new Intent();
            // An error reaches other screens as a clear-player broadcast.
            intent.setAction("com.jiosaavnsdk.player_clear");
            JioSaavnSdk.getNonUiAppContext().sendBroadcast(intent);
        }

        @Override
        public void onSongsLoaded(List<Media> list, boolean shuffled) {
            // The list must not be null, since its size is logged first.
            DebugLog2.debug("iPlayerUICallBack","addSongs   **** " + list.size());

            // Unlike onRefresh, the state broadcast goes out before the current-song check, so it
            // is sent even for an empty queue.
            final Intent intent = new Intent();
            intent.setAction("com.jiosaavnsdk.player_state");
            JioSaavnSdk.getNonUiAppContext().sendBroadcast(intent);
            Media curSong = PlayerQueue.getInstance().getCurrentSong();
            if (curSong == null) {
                return;
            }
            updateSong(curSong);
            if (getMiniPlayer(false) != null) {
                getMiniPlayer(false).setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onSongsAppended(List<Media> list, int addIndex) {
            DebugLog2.debug("iPlayerUICallBack","updateSongs   ****");

            // Only an index inside the list is bound: for a three-song list, addIndex 3 or -1 is
            // ignored.
            if(list != null &&  addIndex >= 0 && addIndex < list.size())
                updateSong(list.get(addIndex));
        }
    };

    /**
     * Fills one mini player view from a song: an ad replaces all info, a null song shows
     * placeholders, and otherwise it sets the title, the subtitle with an optional tag, the
     * artwork and the play or pause icon.
     */
    public void bindSong(ViewGroup miniPlayer, Media curSong) {

        if (miniPlayer == null) {
            return;
        }
        // Only Resources.NotFoundException is caught; other exceptions reach the caller, and
        // updateSong logs them.
        try {
            // While an ad plays, the song argument is ignored entirely.
            if (AdAudioPlayer.adPlaying) {
                showRadioInfo(miniPlayer);
                return;
            }
            TextView songTitle = (TextView) miniPlayer.findViewById(R.id.song_title);
            TextView playerStateInfo = (TextView) miniPlayer.findViewById(R.id.song_subtitle);
            ImageView playPauseBtn = (ImageView) miniPlayer.findViewById(R.id.play_pause_button);
            ImageView encodedImage = (ImageView) miniPlayer.findViewById(R.id.song_image);

            TextView jiotuneFlag = (TextView) miniPlayer.findViewById(R.id.jiotune_flag);
            // The tag view is hidden on each bind; the tag is drawn inside the subtitle span
            // instead.
            jiotuneFlag.setVisibility(View.GONE);

            if(ThemeManager.INSTANCE.themeEnabled){
                // Themed mode forces a white tint on the play button.
                playPauseBtn.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            }

            if (curSong == null) {
                songTitle.setText(R.string.no_song_title);
                playerStateInfo.setText("");
                playPauseBtn.setImageResource(R.drawable.ic_play);
                encodedImage.setImageDrawable(JioSaavnSdk.getNonUiAppContext().getResources().getDrawable(R.drawable.default_song_image));
                return;
            }
            String playerSubtitle = curSong.getSubtitle();
            playerStateInfo.setText(playerSubtitle);

            if(JioSaavnSdk.isLoggedIn() && curSong.hasMultipleTunes()) {
                // "JIOTUNE".length()+4 is 11, so the spans cover the two leading spaces, the seven
                // letters and two of the three trailing spaces, leaving one space before the
                // subtitle.
                SpannableString spannableString = new SpannableString("  JIOTUNE   " + playerSubtitle);
                spannableString.setSpan(new RoundedBackgroundSpan(JioSaavnSdk.getNonUiAppContext().getResources().getColor(R.color.jiotune_tag_text), JioSaavnSdk.getNonUiAppContext().getResources().getColor(R.color.jiotune_tag_background), true), 0, "JIOTUNE".length()+4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, "JIOTUNE".length()+4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The 7 is in scaled pixels because the second argument is true.
                spannableString.setSpan(new AbsoluteSizeSpan(7, true), 0, "JIOTUNE".length()+4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new TextAppearanceSpan(JioSaavnSdk.getNonUiAppContext(), R.style.jiotune_tag_text_appearance), 0, "JIOTUNE".length()+4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, "JIOTUNE".length()+4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                playerStateInfo.setText(spannableString);
            }

            SaavnUtils.loadImageWithModule(JioSaavnSdk.getNonUiAppContext(), curSong.getImage(), encodedImage, "Random");
            songTitle.setText(curSong.getTitle2());
            songTitle.setVisibility(View.VISIBLE);

            int playPauseIcon;
            // Flag 1 of the player state selects the pause icon and clears any spinner; any other
            // state shows play.
            if (BitUtils.hasFlag(AppPlayerController.getInstance().getPlayerState(), 1)) {
                hideLoading();
                playPauseIcon = R.drawable.ic_pause;
            } else {
                playPauseIcon = R.drawable.ic_play;
            }
            playPauseBtn.setImageResource(playPauseIcon);

        } catch (Resources.NotFoundException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clears spinners, binds the primary view and each live attached view, then tells the host the
     * song changed unless the queue is still initialising.
     */
    public void updateSong(Media currSong) {
        try {
            // Spinners are cleared on every view before any binding.
            hideLoading();
            bindSong(getMiniPlayer(false), currSong);
            Iterator<WeakReference<ViewGroup>> i = attachedViews.iterator();
            while(i.hasNext()) {
                WeakReference<ViewGroup> viewGroup = i .next();
                if (viewGroup.get() != null) {
                    bindSong(viewGroup.get(), currSong);
                }
            }
            if (JioSaavnSdk.getListener() != null) {
                // Host callbacks are suppressed while the queue initialises.
                if(!PlayerQueue.getInstance().initializing) {
                    JioSaavnSdk.getListener().currentSongChanged(JioSaavnSdk.getPlayerInfo());
                    DebugLog2.info("CallBack", "currentSongChanged invoked with curr song : " + JioSaavnSdk.getPlayerInfo());
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps the play button for the loading indicator and starts its animation when the drawable
     * is animatable; a null view is ignored.
     */
    public final void showLoadingIn(ViewGroup miniPlayer) {
        if (miniPlayer == null) {
            return;
        }
        miniPlayer.findViewById(R.id.play_pause_button).setVisibility(View.GONE);
        ImageView loadingView = (ImageView) miniPlayer.findViewById(R.id.loading_indicator);
        loadingView.setVisibility(View.VISIBLE);
        Drawable drawable = loadingView.getDrawable();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
    }
    /**
     * Reverse of showLoadingIn: restores the play button and stops the animation.
     */
    public final void hideLoadingIn(ViewGroup miniPlayer) {
        if (miniPlayer == null) {
            return;
        }
        miniPlayer.findViewById(R.id.play_pause_button).setVisibility(View.VISIBLE);
        ImageView loadingView = (ImageView) miniPlayer.findViewById(R.id.loading_indicator);
        loadingView.setVisibility(View.GONE);
        Drawable drawable = loadingView.getDrawable();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).stop();
        }
    }
    /**
     * Hand this to the player so its events drive the updates above.
     */
    public ListCallback getListener() {
        return playerListener;
    }

    /**
     * Applies the spinner to the primary view and to every live attached view.
     */
    public void showLoading() {
        showLoadingIn(getMiniPlayer(false));
        Iterator<WeakReference<ViewGroup>> i = attachedViews.iterator();
        while(i.hasNext()) {
            WeakReference<ViewGroup> viewGroup = i .next();
            if (viewGroup.get() != null) {
                showLoadingIn(viewGroup.get());
            }
        }
    }

    public void hideLoading() {
        hideLoadingIn(getMiniPlayer(false));
        Iterator<WeakReference<ViewGroup>> i = attachedViews.iterator();
        while(i.hasNext()) {
            WeakReference<ViewGroup> viewGroup = i .next();
            if (viewGroup.get() != null) {
                hideLoadingIn(viewGroup.get());
            }
        }
    }

    /**
     * Touches only the primary view; attached views change their icon on their next bind.
     */
    public void setPlayingIcon(boolean isPlaying) {
        if (getMiniPlayer(false) == null) {
            return;
        }
        ((ImageView) getMiniPlayer(false).findViewById(R.id.play_pause_button)).setImageResource(
                isPlaying
                        ? R.drawable.ic_pause
                        : R.drawable.ic_play
        );
    }

    /**
     * Ad display: a fixed ad title and subtitle, default artwork, and an icon based on autoPlay.
     * The view is not null-checked here, so callers must pass a live one.
     */
    public void showRadioInfo(ViewGroup miniPlayer) {
        TextView songTitle = (TextView) miniPlayer.findViewById(R.id.song_title);
        TextView playerStateInfo = (TextView) miniPlayer.findViewById(R.id.song_subtitle);
        ImageView playPauseBtn = (ImageView) miniPlayer.findViewById(R.id.play_pause_button);
        ImageView encodedImage = (ImageView) miniPlayer.findViewById(R.id.song_image);
        songTitle.setText(R.string.ad_playing_title);
        StringBuilder builder = new StringBuilder();
        // The subtitle is the ad subtitle resource, a space, then the ad detail text.
        playerStateInfo.setText(StringBuilderUtils.appendText(R.string.ad_playing_subtitle, builder, " ").append(SaavnUtils.getStringResource(R.string.ad_playing_detail)).toString());
        encodedImage.setImageResource(R.drawable.default_song_image);
        // hideLoading clears spinners on all views, not just the one passed in.
        hideLoading();
        playPauseBtn.setImageResource(
                AppPlayerController.getInstance().autoPlay
                        ? R.drawable.ic_pause
                        : R.drawable.ic_play
        );
    }


    /**
     * Draws its text over a rounded rectangle in the given colors; used here for the tag in the
     * subtitle.
     */
    public class RoundedBackgroundSpan extends ReplacementSpan {

        public int backgroundColor;
        public int textColor;

        /**
         * Radius in pixels, passed straight to drawRoundRect.
         */
        public int cornerRadius = 7;
        /**
         * Chooses between the two vertical layouts in draw.
         */
        public boolean padded;


        public RoundedBackgroundSpan(int txtColor, int bgColor, boolean padTopBottom) {

            backgroundColor = bgColor;
            textColor = txtColor;

            padded = padTopBottom;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            // The width equals the plain text width and fm is left untouched, so the tag neither
            // widens nor changes line height.
            return Math.round(paint.measureText(text, start, end));
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {

            RectF rect;
            if (padded) {

                int horPaddingLeft = DisplayUtils.spToPx( 3, JioSaavnSdk.getNonUiAppContext());
                int verPaddingTop = DisplayUtils.spToPx( 2,  JioSaavnSdk.getNonUiAppContext());
                int verPaddingBottom = DisplayUtils.spToPx( 2, JioSaavnSdk.getNonUiAppContext());
                // The rectangle's top sits at 3 sp in pixels minus 2, not at the line top, and its
                // bottom is 2 sp above the line bottom; the baseline is raised by 2 sp.
                rect = new RectF(x, horPaddingLeft - 2, paint.measureText(text, start, end) + x, bottom - verPaddingTop);
                paint.setColor(backgroundColor);
                canvas.drawRoundRect(rect, (float) cornerRadius, (float) cornerRadius, paint);
                paint.setColor(textColor);
                // The paint color is left at textColor after drawing.
                canvas.drawText(text, start, end, x, y - verPaddingBottom, paint);
            } else {

                int margin = DisplayUtils.spToPx( 2,  JioSaavnSdk.getNonUiAppContext());
                int textMargin = DisplayUtils.spToPx( 2, JioSaavnSdk.getNonUiAppContext());
                // The unpadded variant spans from the line top to 2 sp above the bottom and raises
                // the baseline by 2 sp plus 2 pixels.
                rect = new RectF(x, top, paint.measureText(text, start, end) + x, bottom - margin);
                paint.setColor(backgroundColor);
                canvas.drawRoundRect(rect, (float) cornerRadius, (float) cornerRadius, paint);
                paint.setColor(textColor);
                canvas.drawText(text, start, end, x, y - textMargin - 2, paint);
            }
        }
    }
}
