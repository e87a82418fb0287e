package app.ui;

/**
 * Ids of the notification channels the SDK posts to.
 */
public final class NotificationChannelIds {
    public static final String player = "sdk_player";
}
