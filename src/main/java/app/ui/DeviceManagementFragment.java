/*
 * Lists the devices authorized on the user's subscription and lets the user remove one after
 * confirming. onCreateView starts LoadDevicesTask, which fetches the list off the UI thread. In
 * onPostExecute it turns the list into Device objects, marks the one whose id matches this
 * device's stored id, and binds them through DeviceAdapter. Tapping a row's remove action logs
 * analytics and opens a confirmation dialog through removeDevice. RemoveDeviceTask deletes the
 * device at a given index on the server and, on success, removes it from the same devices list the
 * adapter holds, so notifyDataSetChanged refreshes the view.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.galsavik.media.androidsdk.SaavnActivity;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import com.galsavik.digitalsignageTv.R;

public class DeviceManagementFragment extends BaseFragment {

    public ListView deviceList;
    public View footerView;

    /**
     * Rebuilt on every successful load and passed to DeviceAdapter, which as an ArrayAdapter reads
     * this same list object. RemoveDeviceTask and removeDevice index into it by row position, so
     * its order must match the rows shown.
     */
    public List<Device> devices;
    public static final int DEFAULT_INDEX = 0;
    public ArrayAdapter<Device> adapter;

    @Override
    public String getScreenName() {
        return null;
    }

    /**
     * Sent as the screen of the analytics event raised when a row's remove action is tapped.
     */
    public String screenName = "device_management_screen";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored before the load starts, because the background task and isCurrentDevice both read
        // activity.
        activity = getActivity();
        rootView = inflater.inflate(R.layout.fragment_device_management, container, false);
        deviceList = (ListView) rootView.findViewById(R.id.deviceList);
        // Inflated without a parent and attached to the list only after a load that returns at
        // least one device.
        footerView = inflater.inflate(R.layout.device_management_footer, null);
        // Without full pro access, the footer text is replaced by the manage-devices message; with
        // it, the layout's own text stays.
        if(!SubscriptionManager.getInstance().hasFullProAccess()){
            String manageDevices = SaavnUtils.getStringResource(R.string.manageDevicesMessage);
            TextView manageDevicesText = (TextView) footerView.findViewById(R.id.manageDevicesText);
            manageDevicesText.setText(manageDevices);
        }
        LoadDevicesTask loadDevices = new LoadDevicesTask();
        // The thread pool executor lets this load run alongside other AsyncTasks instead of
        // queuing on the default serial executor.
        loadDevices.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Needed so onPrepareOptionsMenu is called to retitle the shared toolbar.
        setHasOptionsMenu(true);

        return rootView;
    }

    public class LoadDevicesTask extends AsyncTask<Void, Void, JSONArray> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected JSONArray doInBackground(Void... params) {
            Context context = activity;
            boolean dialogs = ApiClient.firstLaunch;
            // Asks the server for the list of authorized devices, with the ctx parameter set to
            // android.
            HashMap<String, String> p = MapUtils2.of("__call", "subscription.getAuthorizedDevices", "ctx", "android");
            JSONArray devices = null;
            try {
                // Any exception from the call or the JSON parse is caught and leaves devices null.
                // A status other than "success" (compared ignoring case) or a missing "devices"
                // array also returns null, and onPostExecute shows the load-failed toast for all
                // of these.
                String response = ApiClient.executeApiCall(context, p, 1, false);
                JSONObject data = new JSONObject(response);
                DebugLog2.info("tester_dm", "data: " + data);
                if (data.optString("status").equalsIgnoreCase("success")) {
                    devices = data.optJSONArray("devices");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return devices;
        }

        @Override
        protected void onPostExecute(JSONArray data) {
            super.onPostExecute(data);
            if (data != null) {
                // A fresh list replaces the old one; an entry that cannot be read as an object is
                // skipped and the loop goes on.
                devices = new ArrayList<Device>();
                int dataLen = data.length();
                for (int i = 0; i < dataLen; i++) {
                    try {
                        JSONObject deviceJSON = data.getJSONObject(i);
                        // A missing id or name becomes an empty string, and a missing
                        // last_active_at becomes 0, which Device stores as no date; an empty id is
                        // never marked current.
                        devices.add(new Device(
                                deviceJSON.optString("id", ""),
                                deviceJSON.optString("name", ""),
                                deviceJSON.optLong("last_active_at"),
                                isCurrentDevice(deviceJSON.optString("id", ""))
                        ));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // An empty array, or one whose entries all failed to parse, takes the empty-view
                // branch.
                if (devices != null && !devices.isEmpty()) {
                    adapter = new DeviceAdapter(activity, devices);
                    deviceList.setAdapter(adapter);

                    if (footerView != null) {
                        // The count check keeps a repeated load from adding the footer a second
                        // time.
                        if (deviceList.getFooterViewsCount() == 0) {
                            deviceList.addFooterView(footerView);
                        }
                        View subscribeButton = footerView.findViewById(R.id.subscribeButton);
                        // The footer's subscribe button is hidden whenever the list is shown.
                        subscribeButton.setVisibility(View.GONE);
                    }
                    rootView.findViewById(R.id.progress).setVisibility(View.GONE);
                    rootView.findViewById(R.id.devicesListContainer).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.emptyView).setVisibility(View.GONE);
                } else {
                    rootView.findViewById(R.id.progress).setVisibility(View.GONE);
                    rootView.findViewById(R.id.devicesListContainer).setVisibility(View.GONE);
                    rootView.findViewById(R.id.emptyView).setVisibility(View.VISIBLE);
                }
            } else {
                SaavnUtils.showToast("", SaavnUtils.getStringResource(R.string.devicesLoadFailed), 0, 0);
            }
        }
    }

    /**
     * Removes the device at position from the account. Both doInBackground and onPostExecute read
     * devices.get(position), so the index must still point at the same entry each time one of them
     * runs.
     */
    public class RemoveDeviceTask extends AsyncTask<Void, Void, JSONObject> {

        public int position;
        public Context context;

        public RemoveDeviceTask(Context context, int position) {
            this.context = context;
            this.position = position;
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            HashMap<String, String> p = MapUtils.singletonMap("__call", "subscription.removeDevice");
            // The id is read from the shared list on the background thread.
            p.put("id", devices.get(position).id);
            p.put("ctx", "android");
            JSONObject data = null;
            try {
                String response = ApiClient.executeApiCall(context, p, 1, false);
                data = new JSONObject(response);
                // A response carrying an error object is turned into null, so onPostExecute shows
                // nothing for it, the same as after an exception.
                if(null != data.optJSONObject("error")){
                    String message = data.optString("message");
                    data = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return data;
        }

        @Override
        protected void onPostExecute(JSONObject data) {
            if (null != data) {
                String status = data.optString("status");
                if (status.equalsIgnoreCase("success")) {
                    // Checked before devices.remove, since after removal the same index points at
                    // the next entry.
                    if (devices.get(position).isCurrentDevice) {
                        //Current device has been deauthorized
                        SaavnUtils.setDeviceAuthorized(false, context);
                        try {
                            Activity saavnActivity = SaavnActivity.currentActivity;
                            if (null != saavnActivity &&
                                    SaavnUtils.getCurrentFragment(saavnActivity) instanceof SettingsFragment) {
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Removing from the shared list and then calling notifyDataSetChanged is what
                    // drops the row from the view.
                    devices.remove(position);
                    // When the last device is removed, the list container is hidden and the empty
                    // view is shown instead.
                    if(devices.isEmpty()){
                        rootView.findViewById(R.id.progress).setVisibility(View.GONE);
                        rootView.findViewById(R.id.devicesListContainer).setVisibility(View.GONE);
                        rootView.findViewById(R.id.emptyView).setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                    SaavnUtils.showToast("", SaavnUtils.getStringResource(R.string.deviceRemoved), 0, SaavnUtils.toastDuration);
                } else {
                    // Any status other than "success" shows the server's message unchanged.
                    String message = data.optString("message");
                    SaavnUtils.showToast("", message, 0, 0);
                }
            }
        }
    }

    /**
     * Kept in each row's tag so a recycled row reuses its four views without looking them up
     * again; the badge is not held here and is found on every bind.
     */
    public class DeviceViewHolder {
        public TextView titleView;
        public TextView subtitleView;
        public TextView timeView;
        public TextView actionView;

        public DeviceViewHolder(TextView titleView, TextView subtitleView, TextView timeView, TextView actionView) {
            this.titleView = titleView;
            this.subtitleView = subtitleView;
            this.timeView = timeView;
            this.actionView = actionView;
        }
    }

    /**
     * Binds Device rows in getView, reusing inflated rows through DeviceViewHolder and turning
     * each device's last active time into a relative label.
     */
    public class DeviceAdapter extends ArrayAdapter<Device> {
        public final DeviceManagementFragment outer = DeviceManagementFragment.this;
        public LayoutInflater inflater;

        public DeviceAdapter(Context context, List<Device> objects) {
            super(context, R.layout.device_management_item, R.id.deviceName, objects);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Device device = getItem(position);
            final TextView titleView, subtitleView, timeView, actionView;
            if (convertView == null) {
                // Inflated with no parent; the click listener below is attached once per inflated
                // row, not on every bind.
                convertView = inflater.inflate(R.layout.device_management_item, null);
                titleView = (TextView) convertView.findViewById(R.id.deviceName);
                subtitleView = (TextView) convertView.findViewById(R.id.deviceSubHeading);
                timeView = (TextView) convertView.findViewById(R.id.timeTextView);
                actionView = (TextView) convertView.findViewById(R.id.deauthorizeButton);
                DeviceViewHolder deviceViewHolder = new DeviceViewHolder(titleView,subtitleView,timeView,actionView);
                convertView.setTag(deviceViewHolder);
                // The click listener is attached only when the row is first inflated; it reads the
                // position the row is bound to now from the action's tag.
                actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (Integer) v.getTag();
                        Device device = getItem(position);
                        AnalyticsEvent ae = new AnalyticsEvent();
                        // The event records a Remove button on this screen and, when the row holds
                        // a device, that device's name as extra JSON; if building the JSON fails,
                        // the flow goes on without it.
                        ae.setEntity("Remove", StringUtils2.toSlug("Remove"), "button", "", null);
                        ae.setScreen(screenName);
                        if(device!=null) {
                            try {
                                JSONObject extra = null;
                                extra = new JSONObject();
                                extra.put("device_name", device.name);
                                ae.extraInfo = extra.toString();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Called before removeDevice, so it runs whether or not the user later
                        // confirms the removal.
                        SaavnActionHelper.updateCurrentSource(ae);
                        removeDevice(position);
                    }
                });
            } else {
                DeviceViewHolder deviceViewHolder = (DeviceViewHolder) convertView.getTag();
                titleView = deviceViewHolder.titleView;
                subtitleView = deviceViewHolder.subtitleView;
                timeView = deviceViewHolder.timeView;
                actionView = deviceViewHolder.actionView;
            }
            // Runs for fresh and recycled rows alike; without it a recycled row would keep the
            // position of the item it showed before.
            actionView.setTag(position);
            // A row is drawn faded and its remove action unclickable while it shows no device.
            convertView.setAlpha(device != null ? 1f : 0.3f);
            actionView.setClickable(device != null);
            TextView badge = (TextView)convertView.findViewById(R.id.badge);
            // Badge and time view are reset to hidden on every bind so a recycled row that last
            // showed the current device does not keep them; only the current device turns them
            // back on below.
            badge.setVisibility(View.GONE);
            timeView.setVisibility(View.GONE);
            if (device != null) {
                titleView.setText(device.name);
                subtitleView.setVisibility(View.VISIBLE);
                if(device.isCurrentDevice){
                    badge.setVisibility(View.VISIBLE);
                    timeView.setVisibility(View.VISIBLE);
                }
                String timeLastActive = SaavnUtils.getStringResource(R.string.lastActiveDefault);
                Date lastActive = device.lastActiveDate;

                if(lastActive!=null) {
                    Date today = new Date();
                    long diff = today.getTime() - lastActive.getTime();
                    // Whole hours since last activity, truncated. A gap of 3.5 hours (12,600,000
                    // ms) gives l = 3 and takes the 12-hour branch: formatPluralLabel("Hour", 3)
                    // followed by " Ago".
                    long l = diff / (60 * 60 * 1000);

                    // Covers gaps under one hour, and last-active times in the future, which give
                    // a negative l.
                    if (l <= 0) {
                        timeLastActive = "a few moments ago";
                    } else if (l <= 12) {
                        timeLastActive = StringUtils2.formatPluralLabel("Hour", (int) l) + " Ago";
                    }
                    else if (l <= 24) {
                        // Gaps of 13 to 24 hours all read "Today".
                        timeLastActive = "Today";
                    } else if (l <= (30 * 24)) {
                        // Up to 720 hours, days are counted as l / 24, truncated, so 50 hours
                        // gives 2.
                        timeLastActive = StringUtils2.formatPluralLabel("Day", (int) (l / 24)) + " Ago";
                    } else if (l <= (12 * 720)) {
                        // Months count as 720 hours each, up to 12 of them (8640 hours), so 1,500
                        // hours gives 2. Past that, years count as 8640 hours each, so 9,000 hours
                        // gives 1.
                        timeLastActive = StringUtils2.formatPluralLabel("Month", (int) (l / 720)) + " Ago";
                    } else
                        timeLastActive = StringUtils2.formatPluralLabel("Year", (int) (l / 8640)) + " Ago";


                    // A non-blank label gets the last-active prefix, unless it contains the
                    // online-now string, in which case the fallback text replaces it.
                    if (StringUtils2.isNotBlank(timeLastActive)) {
                        String onlineNow = SaavnUtils.getStringResource(R.string.onlineNow);
                        if (!timeLastActive.contains(onlineNow))
                            timeLastActive = SaavnUtils.getStringResource(R.string.lastActivePrefix) + timeLastActive;
                        else
                            timeLastActive = SaavnUtils.getStringResource(R.string.lastActiveFallback);

                    }
                }else{
                    // With no date (last_active_at missing or 0), the fallback text is shown.
                    timeLastActive = SaavnUtils.getStringResource(R.string.lastActiveFallback);
                }
                subtitleView.setText(timeLastActive);
            }
            return convertView;
        }

        /**
         * Logs the tap with the device id, then shows a confirmation dialog whose two actions both
         * receive index; getActivity() must be a SaavnActivity, or the cast throws.
         */
        private void removeDevice(int index) {
            DebugLog2.debug("device", " name: " + devices.get(index).name);
            ActivityEventHelper.appendAndLog(StringBuilderUtil.create("device_id:"), devices.get(index).id, activity,
                    "android:settings:remove_device::click;", null);
            final String removeDevice = SaavnUtils.getStringResource(R.string.removeDeviceMessage);
            DialogHelper.DialogConfig dialogConfig = new DialogHelper.DialogConfig(R.layout.app_dialog_custom_view, SaavnUtils.getStringResource(R.string.removeDeviceTitle), removeDevice, null);
            final String cancel = SaavnUtils.getStringResource(R.string.cancelLabel);
            dialogConfig.listener = new RemoveDeviceConfirmAction(this, index);
            // The cancel and remove labels travel in the config's prefix and hint fields.
            dialogConfig.prefix = cancel;
            final String remove = SaavnUtils.getStringResource(R.string.removeLabel);
            RemoveDeviceAction icon = new RemoveDeviceAction(this, index);
            dialogConfig.hint = remove;
            dialogConfig.icon = icon;
            ((SaavnActivity) getActivity()).showDialog(dialogConfig);
        }
    }

    /**
     * Reshapes the activity's shared toolbar for this screen. It shows the title container, hides
     * the logo, upgrade, subscription, user name and image views, sets the title to "Devices", and
     * clears the menu so no action items appear.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        View titleViewLayout = toolbar.findViewById(R.id.titleContainer);
        titleViewLayout.setVisibility(View.VISIBLE);

        toolbar.findViewById(R.id.activity_saavn_logo).setVisibility(View.GONE);
        toolbar.findViewById(R.id.upgrade_button).setVisibility(View.GONE);
        toolbar.findViewById(R.id.subscription_layout).setVisibility(View.GONE);
        toolbar.findViewById(R.id.userNameText).setVisibility(View.GONE);
        toolbar.findViewById(R.id.imageView).setVisibility(View.GONE);

        TextView title = ((TextView) toolbar.findViewById(R.id.title));
        title.setText("Devices");
        title.setVisibility(View.VISIBLE);
        menu.clear();
    }

    /**
     * Returns false at once for a blank id. Otherwise it reads this device's stored id and tries
     * to decrypt it; an exception leaves an empty string. A null result makes it URL-decode the
     * raw stored value instead, while a non-null result is itself URL-decoded, and a decode
     * failure keeps the undecoded value. The outcome must equal the server's id exactly. Runs on
     * the UI thread once per listed device.
     */
    private boolean isCurrentDevice(String deviceId){
        boolean isCurrentDevice = false;
        if(StringUtils2.isNotBlank(deviceId)) {
            String encryptedId = SaavnUtils.getDeviceId(activity);
            String decryptedId = "";
            try {
                decryptedId = SaavnUtils.decryptAes(encryptedId);
            } catch (Exception e) {
                e.printStackTrace();
                decryptedId = "";
            }
            if(null==decryptedId){
                try {
                    String cleanDeviceId = URLDecoder.decode(encryptedId, "UTF-8");
                    decryptedId = cleanDeviceId;
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                try {
                    String cleanDeviceId = URLDecoder.decode(decryptedId, "UTF-8");
                    decryptedId = cleanDeviceId;
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // a failure here skips the device in the caller
            if(decryptedId.equals(deviceId)){
                isCurrentDevice = true;
            }else{
                isCurrentDevice = false;
            }
        }
        return isCurrentDevice;
    }

    /**
     * Row model built from one server entry; lastActiveDate is null when no time was given.
     */
    public class Device {
        public String id;
        public String name;
        public boolean isCurrentDevice = false;
        public Date lastActiveDate;

        public Device(String id, String name, long lastActiveDateLong, boolean isCurrentDevice) {
            this.id = id;
            this.name = name;
            // last_active_at is in seconds: 90 becomes a Date 90,000 ms after the epoch, and 0
            // means no date.
            this.lastActiveDate = (lastActiveDateLong != 0) ? new Date(TimeUnit.SECONDS.toMillis(lastActiveDateLong)) : null;
            this.isCurrentDevice = isCurrentDevice;
        }
    }

}
