/*
 * On click, opens a new DeviceManagementFragment by passing it to Launcher.show inside a "Devices"
 * button event with priority 6.
 */
package app.ui;

import android.view.View;

public class DevicesClickListener implements View.OnClickListener {

	public DevicesClickListener(SettingsFragment host) {
	}

	@Override
	public void onClick(View v) {
		DeviceManagementFragment fragment = new DeviceManagementFragment();
		AnalyticsEvent event = ComponentFactory.create("Devices", "devices", "button", "", null);
		event.priority = 6;
		event.fragment = fragment;
		Launcher.show(event);
	}
}
