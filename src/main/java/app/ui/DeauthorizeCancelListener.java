/*
 * Reports a click on No in the settings deauthorize-device prompt as a stats event sent with the
 * settings fragment's activity.
 */
package app.ui;

public class DeauthorizeCancelListener implements NegativeButtonAction {

    public final SettingsFragment settings;

    public DeauthorizeCancelListener(SettingsFragment settings) {
        this.settings = settings;
    }

    @Override
    public void onAction() {
            String eventName = "android:settings:deauthorize_device:no:click;";
            StatsTracker.sendEvent(this.settings.activity, eventName, null, null);

    }
}
