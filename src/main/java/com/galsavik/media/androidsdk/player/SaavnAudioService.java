/*
 * Owns the media player and the playback notification, and answers both binds and start commands.
 * onCreate sets up the shared singletons: AppPlayerController, a ServiceBinder that binds back to
 * this service, and PlayerQueue. It also enables MusicIntentReceiver. onStartCommand dispatches
 * PlayerActions intents for play, pause, reset, seek, resume, volume and notification changes, and
 * forwards media-button actions to AppPlayerController. The foreground notification uses id 11.
 * updatePlayerCard posts it at once and reposts when the artwork has loaded. onTaskRemoved saves
 * the queue, tears everything down and kills the process.
 */
package com.galsavik.media.androidsdk.player;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;

import com.galsavik.media.androidsdk.SaavnActivity;
import com.galsavik.media.androidsdk.player.remoteControlClient.MusicIntentReceiver;

import java.util.HashMap;

import app.ui.AdTargeting;
import app.ui.AppPlayerController;
import app.ui.RemoteControlClientWrapper;
import app.ui.DebugLog2;
import app.ui.DownloadTracker;
import app.ui.PlayerObserver;
import app.ui.Media;
import app.ui.MediaPlayerManager;
import app.ui.OfflineUtil;
import app.ui.PlaybackAnalytics;
import app.ui.PlayerActions;
import app.ui.PlayerBinder;
import app.ui.PlayerQueue;
import app.ui.PlayerStates;
import app.ui.SaavnUtils;
import app.ui.SdkConfig;
import app.ui.SharedPrefsHelper;
import app.ui.SongDownloader;
import app.ui.StatsTracker;
import app.ui.WakeLockManager;

import org.json.JSONObject;

import app.deeplink.JioSaavnSdk;

public class SaavnAudioService extends Service {

	public static RemoteControlClientWrapper playerInstance;
	/**
	 * Fetched lazily from context by onTaskRemoved and cancelNotification while still null.
	 */
	public static NotificationManager notificationManager;

	/**
	 * Points at MusicIntentReceiver. It is built once in onCreate to enable the receiver and
	 * reused in onTaskRemoved to disable it.
	 */
	public static ComponentName componentName;
	
	public final IBinder binder = new LocalBinder();

	/**
	 * Created by onCreate or by checkSetExoPlayer, whichever runs first; onCreate also hands it to
	 * AppPlayerController as audioHelper.
	 */
	public MediaPlayerManager playerController;

	public Context context;
	public Notification notification;

	/**
	 * Last playing state passed to updatePlayerCard, or cleared by pausePlayback. ArtworkLoadTask
	 * reads it to skip stale reposts.
	 */
	private boolean playerCardPlaying;

	/**
	 * Pauses the controller and reports a mediapaused event with pause_reason manual. Analytics
	 * failures are printed and ignored, so the pause itself still takes effect. The play/pause
	 * broadcast is sent even without a controller and relies on context having been set in
	 * onCreate.
	 */
	public void pausePlayback() {
		playerCardPlaying = false;
		if(playerController!=null){
			playerController.pausePlayback();
			try {
				JSONObject params = new JSONObject();
				// Song info is refreshed before the current song is read for the event.
				PlayerQueue.updateCurrentSongInfo();
				params.put("pause_reason", "manual");
				Media song = PlayerQueue.getInstance().getCurrentSong();
				HashMap<String,String> playerEventParams = PlaybackAnalytics.buildEventParams(params, false);
				StatsTracker.instance.sendPlayerEvent(
						"android:player:mediapaused;", playerEventParams, song,"");

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		Intent i = new Intent();
		i.setAction("com.jiosaavnsdk.play_pause_button:state:changed");
		context.sendBroadcast(i);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * ServiceBinder calls handleCommand once connected. It makes sure a controller exists before
	 * setting the observer as that controller's listener.
	 */
	public class LocalBinder extends PlayerBinder {
		public final SaavnAudioService service = SaavnAudioService.this;

		@Override
		public void handleCommand(PlayerObserver cmd) {
			checkSetExoPlayer();
			playerController.listener = cmd;
		}
	}

	private void checkSetExoPlayer(){
		if (playerController == null) {
			playerController = new MediaPlayerManager(SaavnAudioService.this);
		}
	}

	@Override
	public void onCreate() {
		PlayerActions.resolvePackageNames(this);
		// The application-id placeholder is replaced with the real package name; after the first
		// call the placeholder is gone, so later calls change nothing.
		SdkConfig.sdkPackage = SdkConfig.sdkPackage.replace("application-id", getPackageName());

		JioSaavnSdk.setNonUiContext(getApplicationContext());

		if(AppPlayerController.instance == null)
			AppPlayerController.instance = new AppPlayerController();
		
		// The first instance creates the shared ServiceBinder and binds to itself, so
		// LocalBinder.handleCommand later installs the queue observer as the player listener.
		// PlayerQueue is created here unless it already exists or is still initializing.
		if(AppPlayerController.mediaServiceBinder == null) {
			AppPlayerController.mediaServiceBinder = new ServiceBinder();
			AppPlayerController.mediaServiceBinder.bindService(this, SaavnAudioService.class,
					AppPlayerController.instance.queueObserver);
			if(PlayerQueue.instance == null && !PlayerQueue.initializing){
				PlayerQueue.instance = new PlayerQueue(this);
			}
			PlayerQueue player = PlayerQueue.instance;
		}
		if (playerController == null) {
			playerController = new MediaPlayerManager(this);
			AppPlayerController.getInstance().audioHelper = playerController;
		}

		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		DebugLog2.info("SaavnAudioService" ," SaavnAudioService onCreate");
		// Broadcasts and notification lookups elsewhere in the service depend on this field.
		this.context = SaavnAudioService.this;
		Context appContext = this.context.getApplicationContext();
		// Enabling MusicIntentReceiver lets it receive its intents, and DONT_KILL_APP keeps the
		// app process alive through the change.
		if(componentName == null)
			componentName = new ComponentName(appContext, MusicIntentReceiver.class);
		PackageManager pm = appContext.getPackageManager();
		pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);

	}

	/**
	 * Records the card state, then does nothing if the queue has no current song. When playing, it
	 * posts the notification at once and starts an ArtworkLoadTask on the thread pool with the
	 * song's image URL, which caches the bitmap and posts again. When paused, it only reposts.
	 */
	public final void updatePlayerCard(boolean isPlaying) {

		DebugLog2.debug("SaavnAudioService", "updatePlayerCard: isPlaying : " + isPlaying);
		playerCardPlaying = isPlaying;
		if (PlayerQueue.getInstance().getCurrentSong() != null) {
			String currentSongArtURl = PlayerQueue.getInstance()
					.getCurrentSong().getImage();
			if (isPlaying) {
				
				showNotification(true, SaavnUtils.notificationBitmap, false);
				
				new ArtworkLoadTask(getApplicationContext(), isPlaying)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
								currentSongArtURl);

			} else {
				showNotification(isPlaying, SaavnUtils.notificationBitmap, false);
			}
		}
	}

	/**
	 * Dispatches on the intent action. Every path returns START_NOT_STICKY, so the system does not
	 * recreate the service after killing it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		DebugLog2.info("SaavnAudioService", "onStartCommand");

		if (intent == null || intent.getAction() == null)
			return START_NOT_STICKY;

		Bundle data = intent.getExtras();

		if (data != null && data.containsKey("showNotification")) {
			int showNotification = data.getInt("showNotification");
		}

		String action = intent.getAction();

		DebugLog2.info("SaavnAudioService", "action: " + action);

		// On signage devices the URL plays only if the download tracker already holds it.
		// Otherwise the current song goes to SongDownloader and repeatMode is set to 2 instead of
		// playing. The card is marked playing even when no extras arrived.
		if (action.equals(PlayerActions.mediaPlayAction)) {
			
			if (data != null) {
				
				WakeLockManager.acquireForPlayback(this);
				
				String mediaItemUrl = data.getString("media_object_url");

				if (mediaItemUrl != null && !mediaItemUrl.isEmpty()) {
					boolean play = true;
					if(JioSaavnSdk.isSignageDevice()){
						Context appContext = JioSaavnSdk.getNonUiAppContext();
						DownloadTracker tracker;
						synchronized (OfflineUtil.class) {
							OfflineUtil.initDownloadManager(appContext);
							tracker = OfflineUtil.downloadTracker;
						}
						play = tracker.isDownloaded(Uri.parse(mediaItemUrl));
					}
					if(!play) {
						SongDownloader.downloadSong(PlayerQueue.getInstance().getCurrentSong());
						AppPlayerController.getInstance().repeatMode = 2;
					}
					else {
						// The player is reset before the new source is set and prepared
						// asynchronously.
						playerController.resetPlayer();
						playerController.setDataSource(mediaItemUrl);
						DebugLog2.debug("ExoPlayer", "song Path");

						playerController.prepareAsync();
						Intent i = new Intent();
						i.setAction("com.jiosaavnsdk.play_pause_button:state:changed");
						context.sendBroadcast(i);
					}
				} else {
					DebugLog2.warning("SaavnAudioService",
							"mediaItemToPlay is null!");
				}
			}
			updatePlayerCard(true);
		} else if (action.equals(PlayerActions.mediaPauseAction) ||
				action.equals(PlayerActions.playerResetAction)) {
			// Pause and reset share this path; reset additionally sets repeatMode to 4.
			WakeLockManager.releaseForStop(this);
			pausePlayback();
			// With an empty queue the foreground notification is removed as well.
			if (PlayerQueue.getInstance().getSongCount() == 0)
				stopForeground(true);
			updatePlayerCard(false);
			SaavnUtils.stopPlayerProgressTask();
			
			if (action.equals(PlayerActions.playerResetAction))
				AppPlayerController.getInstance().repeatMode = 4;
			
			// updatePlayerCard(false) has just reposted through startForeground.
			// stopForeground(false) takes the service out of the foreground while leaving that
			// paused notification visible.
			stopForeground(false);
		} else if (action.equals(PlayerActions.mediaPauseNotifRemoveAction)) {
			WakeLockManager.releaseForStop(this);
			pausePlayback();
			
			SaavnUtils.stopPlayerProgressTask();
			
			// Unlike the pause path, this one cancels the player notification outright.
			cancelNotification(11);
		} else if (action.equals(PlayerActions.mediaSeekAction)) {
			if (data != null) {
				int seek_to = data.getInt("seek_position");
				if(playerController != null) {
					int currentTime = 0;
					if(playerController!=null) {
						currentTime = playerController.getCurrentAudioPosition();
					}
					int seek_time = seek_to;
					// Only forward jumps count toward PlaybackAnalytics.seekTime. From position
					// 30000, a seek to 90000 adds 60000, while a seek back to 10000 adds 0.
					int delta = 0;
					if(seek_time > currentTime)
						delta = seek_time - currentTime;
					PlaybackAnalytics.seekTime += delta;
					playerController.seekTo(seek_to);
				}
			}
		} else if (action.equals(PlayerActions.mediaStartAction)) {
			
			// Resuming reacquires the wake lock that pause and stop release.
			WakeLockManager.acquireForPlayback(this);
			
			if(playerController!=null) {
				playerController.resumePlayback();
			}
			Intent i = new Intent();
			i.setAction("com.jiosaavnsdk.play_pause_button:state:changed");
			context.sendBroadcast(i);
			updatePlayerCard(true);
			SaavnUtils.initAnalytics(this);
			
		} else if (action.equals(PlayerActions.setVolumeAction)) {
			if (data != null) {
				float volume=data.getFloat("volume");
				if(playerController!=null) {
					playerController.setVolume(volume);
				}
			}
		}else if (action.equals(PlayerActions.notifyStopAction)){
			try{

				// The controller is stopped only while it is playing, but notification 11 is
				// cancelled either way, and any exception is swallowed.
				if(playerController != null && playerController.isPlaying()) {
					DebugLog2.info("taskback",
						"broadcast received actio notif stop pausing playing song");

					AppPlayerController.getInstance().stop();
				}
				cancelNotification(11);
			}catch(Exception e){
		
			}
		}else if(action.equals(PlayerActions.notifyUpdateAction)){

			if(data!=null){
				boolean isPlaying=data.getBoolean("is_playing");

				// Advertisements get a placeholder notification, and no bitmap is passed.
				boolean isAdvertisement = data.getBoolean("is_advertisement");
				showNotification(isPlaying, null, isAdvertisement);
			}
		}
		// MusicIntentReceiver's media buttons and noisy audio
		if (action.equals(PlayerActions.togglePlaybackAction)) {
			AppPlayerController.getInstance().togglePlayPause();
		} else if (action.equals(PlayerActions.externalNextAction) || action.equals(PlayerActions.radioNextAction)) {
			AppPlayerController.getInstance().playNext();
		} else if (action.equals(PlayerActions.externalPrevAction)) {
			AppPlayerController.getInstance().playPrevious();
		} else if (action.equals(PlayerActions.audioNoisyAction)) {
			AppPlayerController.getInstance().pause();
		}

		return START_NOT_STICKY;
	}

	/**
	 * Runs when the app's task is removed. It releases the wake lock and progress task, drops the
	 * foreground notification and the one whose id is stored in preferences, and disables
	 * MusicIntentReceiver. It then saves player state and queue to disk before clearing the queue
	 * and dropping the PlayerQueue singleton. Finally it stops and unbinds the service and kills
	 * the process.
	 */
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		try{
			DebugLog2.info("SaavnAudioService", "On task removed");
			DebugLog2.info("taskback",
					"broadcast received actio notif stop pausing playing song");

			WakeLockManager.releaseForStop(this);
			SaavnUtils.stopPlayerProgressTask();
			Activity activity = SaavnActivity.D;
			stopForeground(true);
			// -1 is the default when no player notification id was stored.
			int notId = SharedPrefsHelper.getPrefInt(this,
					"notification_ids",
					"player_notification_id", -1);
			if (notificationManager == null)
				if (context != null)
					notificationManager = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);

			if (notificationManager != null)
				notificationManager.cancel(notId);

			if (componentName != null && getPackageManager() != null)
				getPackageManager().setComponentEnabledSetting(componentName, 2, 1);

			// Saving comes before clearQueue so the persisted state reflects the queue as it was.
			PlayerQueue.getInstance().savePlayerState(this);
			PlayerQueue.getInstance().saveQueueToDisk(this);
			PlayerQueue.getInstance().clearQueue();
			PlayerQueue.getInstance().onDestroy();
			PlayerQueue.instance = null;
			if(JioSaavnSdk.isSignageDevice()){
				OfflineUtil.release();
			}
			JioSaavnSdk.cleanOnAppSwipe();

			ServiceBinder serviceBinder=AppPlayerController.mediaServiceBinder;
			stopService(new Intent(this, SaavnAudioService.class));
			// The connection was bound from this service's own context in onCreate, so it is
			// unbound here and the field cleared.
			ServiceConnection connection = serviceBinder.connection;
			if (connection != null) {
				unbindService(connection);
				serviceBinder.connection = null;
			}
			AppPlayerController.initialized = false;
			android.os.Process.killProcess(android.os.Process.myPid());
			SaavnUtils.unregisterNetworkCallback();
		}catch(Exception e){
			// If any step throws, SDK cleanup and network callback removal are still attempted.
			DebugLog2.info("taskback", "Some thing wrong with nm");
			e.printStackTrace();
			JioSaavnSdk.cleanOnAppSwipe();
			SaavnUtils.unregisterNetworkCallback();
		}

		AdTargeting.init();

	}

	/**
	 * Leaves the foreground, removing its notification, then cancels the given id. If no manager
	 * can be obtained, the resulting exception is printed and ignored.
	 */
	public void cancelNotification(int notificationId) {
		try {

			stopForeground(true);
			if (notificationManager == null)
				if (context != null)
					notificationManager = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);

			notificationManager.cancel(notificationId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Advertisements use a placeholder Media instead of the current song. A null build keeps the
	 * previously stored notification, and id 11 matches the id cancelled elsewhere.
	 */
	public void showNotification(boolean isPlaying, Bitmap safeBitmapBigIcon, boolean isAdvertisement) {

		Notification notification;
		if(isAdvertisement)
			notification = SaavnUtils.buildNotification(this,Media.fromFields("00000","Advertisement","","","english","song"),isPlaying);
		else
			notification = SaavnUtils.buildNotification(this, PlayerQueue.getInstance().getCurrentSong(), isPlaying);

		if (notification != null) {
			this.notification = notification;
		}

		try {
			// Any exception from startForeground is printed and ignored.
			startForeground(11, this.notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads artwork off the main thread. A failed load yields null, which is still cached in
	 * SaavnUtils.notificationBitmap.
	 */
	public class ArtworkLoadTask extends AsyncTask<String, Void, Bitmap> {

		public Context context;
		public boolean isPlaying;

		public ArtworkLoadTask(Context context, boolean isPlaying) {
			this.context = context;
			this.isPlaying = isPlaying;
		}

		@Override
		public Bitmap doInBackground(String... arg) {
			String artworkUrl = arg[0];
			Bitmap bitmap = null;
			DebugLog2.debug("playerimage", "url : " + artworkUrl);
			try {
				bitmap = SaavnUtils.loadBitmap(context,
						artworkUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return bitmap;
		}

		@Override
		public void onPostExecute(Bitmap result) {
			super.onPostExecute(result);

			SaavnUtils.notificationBitmap = result;

			DebugLog2.debug("player", "imageLoadingTask playerstate: "
					+ PlayerStates.playerStateNameOrNull(AppPlayerController.getInstance().getPlayerState()));
			// A task started for playing returns early if playback has paused meanwhile, so a late
			// image cannot turn a paused notification back into a playing one.
			if (isPlaying && !playerCardPlaying)
				return;
			showNotification(isPlaying, result, false);

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		DebugLog2.debug("taskback", "OnDestroy of SaavnAudioService called " + SaavnUtils.getCallerLocation());
	}

	@Override
	public boolean onUnbind(Intent intent) {
		DebugLog2.debug("saavnAudioService", "onUnbine of SaavnAudioService called " + SaavnUtils.getCallerLocation());
		return super.onUnbind(intent);
	}

	@Override
	public boolean stopService(Intent name) {
		DebugLog2.debug("saavnAudioService", "stopService of SaavnAudioService called " + SaavnUtils.getCallerLocation());
		return super.stopService(name);
	}
}
