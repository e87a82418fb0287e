/*
 * Callback that, when done, resets the static SaavnUtils.deviceLimitShown flag to false.
 */
package app.ui;

public class AppResetter implements ActionCallback {
    public AppResetter(SaavnUtils.AddDeviceTask task) {

    }

    @Override
    public void onDone() {
        SaavnUtils.deviceLimitShown = false;
    }
}
