/*
 * Handles the negative button of a device removal prompt by logging a remove_device no click with
 * the id of the device at position; position is looked up in owner.outer.devices only when
 * onAction runs.
 */
package app.ui;

import android.app.Activity;

/**
 * Action callback for device removal confirmation.
 */
public class RemoveDeviceAction implements NegativeButtonAction {

    public final DeviceManagementFragment.DeviceAdapter owner;
    public final int position;

    public RemoveDeviceAction(DeviceManagementFragment.DeviceAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onAction() {
        Activity activity = owner.outer.activity;
        ActivityEventHelper.appendAndLog(new StringBuilder().append("device_id:"), owner.outer.devices.get(position).id,
                activity, "android:settings:remove_device:no:click;", null);
    }
}
