/*
 * On confirmation, onDone starts a task that removes the device at position, run on the shared
 * thread pool so it can overlap other tasks, then logs a click event tagged with that device's id.
 */
package app.ui;

import android.os.AsyncTask;

public class RemoveDeviceConfirmAction implements ActionCallback {
  public final DeviceManagementFragment.DeviceAdapter holder;
  public final int position;

  @Override
  public void onDone() {

    holder.outer.new RemoveDeviceTask(holder.outer.activity, position)
      .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    ActivityEventHelper.appendAndLog(new StringBuilder("device_id:"),
        (holder.outer.devices.get(position)).id,
        holder.outer.activity,
        "android:settings:remove_device:yes:click;", null);
  }

  public RemoveDeviceConfirmAction(DeviceManagementFragment.DeviceAdapter deviceadapter, int position) {
    holder = deviceadapter;
    this.position = position;
  }
}
