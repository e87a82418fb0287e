/*
 * Holds the intent action names for the streamer, notification, music player and radio actions,
 * each starting with an "application-id" placeholder. resolvePackageNames swaps that placeholder
 * for the app's package name, so it must run before the strings are used in broadcasts or intent
 * filters; until then they still carry the placeholder. A second call changes nothing, because the
 * placeholder is already gone.
 */
package app.ui;

import android.content.Context;

public class PlayerActions {

	/**
	 * The fields are public and non-final because resolvePackageNames rewrites each one in place.
	 */
	public static String stoppedAction = "application-id.jiosaavnsdk.streamer.stopped";

	public static String skippedAction = "application-id.jiosaavnsdk.streamer.skipped";

	public static String playPauseAction = "application-id.jiosaavnsdk.notif.playpause";

	public static String playNextAction = "application-id.jiosaavnsdk.notif.playnext";

	public static String playPrevAction = "application-id.jiosaavnsdk.notif.playprev";

	public static String stopAction = "application-id.jiosaavnsdk.notif.stop";

	public static String adPlayPauseAction = "application-id.jiosaavnsdk.notif.ad_playpause";

	/**
	 * The musicplayer.action names follow a different pattern from the shorter notif and streamer
	 * names, so any code matching them must use the exact string.
	 */
	public static String togglePlaybackAction = "application-id.jiosaavnsdk.musicplayer.action.TOGGLE_PLAYBACK";

	public static String externalNextAction = "application-id.jiosaavnsdk.musicplayer.action.external.NEXT";

	public static String externalPrevAction = "application-id.jiosaavnsdk.musicplayer.action.external.PREV";

	public static String audioNoisyAction = "application-id.jiosaavnsdk.musicplayer.action.AUDIO_GETTING_NOISY";

	public static String radioNextAction = "application-id.jiosaavnsdk.radio.musicplayer.action.NEXT";

	public static String mediaPauseAction = "application-id.jiosaavnsdk.musicplayer.action.ACTION_MEDIA_PAUSE";
	public static String mediaPlayAction = "application-id.jiosaavnsdk.musicplayer.action.ACTION_MEDIA_PLAY";

	public static String mediaSeekAction = "application-id.jiosaavnsdk.musicplayer.action.ACTION_MEDIA_SEEK";

	public static String notifyStopAction = "application-id.jiosaavnsdk.musicplayer.action.ACTION_NOTIFY_STOP";
	public static String notifyUpdateAction = "application-id.jiosaavnsdk.musicplayer.action.ACTION_NOTIFY_UPDATE";

	public static String setVolumeAction = "application-id.jiosaavnsdk.musicplayer.action.ACTION_SET_VOLUME";

	public static String playerResetAction = "application-id.jiosaavnsdk.musicplayer.action.ACTION_PLAYER_RESET";

	public static String mediaPauseNotifRemoveAction = "application-id.jiosaavnsdk.musicplayer.action.ACTION_MEDIA_PAUSE_NOTIF_REMOVE";

	public static String mediaStartAction = "application-id.jiosaavnsdk.musicplayer.action.ACTION_MEDIA_START";

	/**
	 * Replaces every "application-id" in each field with the package name; for example, with
	 * package com.example.tv the prefix becomes com.example.tv and the rest of each string is
	 * kept. A field added to this class must also be added here, or it keeps the placeholder. All
	 * fields get the same package name, and later calls with another context have no effect.
	 */
	public static void resolvePackageNames(Context context) {
		PlayerActions.stoppedAction = PlayerActions.stoppedAction.replace("application-id", context.getPackageName());
		PlayerActions.skippedAction = PlayerActions.skippedAction.replace("application-id", context.getPackageName());
		PlayerActions.playPauseAction = PlayerActions.playPauseAction.replace("application-id", context.getPackageName());
		PlayerActions.playNextAction = PlayerActions.playNextAction.replace("application-id", context.getPackageName());
		PlayerActions.playPrevAction = PlayerActions.playPrevAction.replace("application-id", context.getPackageName());
		PlayerActions.stopAction = PlayerActions.stopAction.replace("application-id", context.getPackageName());
		PlayerActions.adPlayPauseAction = PlayerActions.adPlayPauseAction.replace("application-id", context.getPackageName());
		PlayerActions.togglePlaybackAction = PlayerActions.togglePlaybackAction.replace("application-id", context.getPackageName());
		PlayerActions.externalNextAction = PlayerActions.externalNextAction.replace("application-id", context.getPackageName());
		PlayerActions.externalPrevAction = PlayerActions.externalPrevAction.replace("application-id", context.getPackageName());
		PlayerActions.audioNoisyAction = PlayerActions.audioNoisyAction.replace("application-id", context.getPackageName());
		PlayerActions.radioNextAction = PlayerActions.radioNextAction.replace("application-id", context.getPackageName());
		PlayerActions.mediaPauseAction = PlayerActions.mediaPauseAction.replace("application-id", context.getPackageName());
		PlayerActions.mediaPlayAction = PlayerActions.mediaPlayAction.replace("application-id", context.getPackageName());
		PlayerActions.mediaSeekAction = PlayerActions.mediaSeekAction.replace("application-id", context.getPackageName());
		PlayerActions.notifyStopAction = PlayerActions.notifyStopAction.replace("application-id", context.getPackageName());
		PlayerActions.notifyUpdateAction = PlayerActions.notifyUpdateAction.replace("application-id", context.getPackageName());
		PlayerActions.setVolumeAction = PlayerActions.setVolumeAction.replace("application-id", context.getPackageName());
		PlayerActions.playerResetAction = PlayerActions.playerResetAction.replace("application-id", context.getPackageName());
		PlayerActions.mediaPauseNotifRemoveAction = PlayerActions.mediaPauseNotifRemoveAction.replace("application-id", context.getPackageName());
		PlayerActions.mediaStartAction = PlayerActions.mediaStartAction.replace("application-id", context.getPackageName());
	}
}
