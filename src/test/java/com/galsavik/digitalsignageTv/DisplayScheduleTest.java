/*
 * Checks the display's on/off schedule through the alarms a login leaves with the app's alarm
 * manager. The first test logs display 1001 in, checks each alarm's weekly repeat and its 08:00 or
 * 22:00 trigger time, then fires one off alarm and one on alarm and watches the black splash over
 * the page appear and go. The second logs display 1005 in, fires its first alarm and expects no
 * activity left. Alarms fire by sending their PendingIntent directly, and splash reads the cover
 * from the top activity's content view.
 */
package com.galsavik.digitalsignageTv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.List;

import app.drarenex.AppExitHelper;

/** B13: the display's on/off schedule, as the alarms the login sets fire. */
@RunWith(RobolectricTestRunner.class)
public class DisplayScheduleTest extends DeviceWithPortal {

    @Test
    public void loginSetsWeeklyOnAndOffAlarmsWhoseFiringUncoversAndCoversThePage() throws Exception {
        loginAs("1001");
        // The shadow lists what was scheduled with the manager; firing is left to fire below.
        List<ScheduledAlarm> alarms = shadowOf(AppExitHelper.Companion.getAlarmManager()).getScheduledAlarms();
        assertEquals(14, alarms.size());
        ScheduledAlarm on = null;
        ScheduledAlarm off = null;
        for (ScheduledAlarm alarm : alarms) {
            // 7 × 24 × 3600 × 1000 = 604,800,000 ms, one week; the L suffix makes the expected
            // value a long to match getIntervalMs.
            assertEquals(7 * 24 * 3600 * 1000L, alarm.getIntervalMs());
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            // An intent without the ON_OFF_FLAG extra counts as an off alarm.
            boolean turnsOn = shadowOf(alarm.operation).getSavedIntent().getBooleanExtra("ON_OFF_FLAG", false);
            // Calendar.getInstance uses the default time zone, and %02d pads, so 8 h 0 min reads
            // "08:00".
            assertEquals(turnsOn ? "08:00" : "22:00", String.format("%02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));
            // on and off end up holding the last alarm of each kind in the list.
            if (turnsOn) {
                on = alarm;
            } else {
                off = alarm;
            }
        }
        // Off fires first because after login the page is uncovered, so only this order shows the
        // splash appearing and then going.
        fire(off);
        assertTrue("the display goes off behind the splash", device.runUntil(10_000, () -> splash() == View.VISIBLE));
        fire(on);
        assertTrue("the display comes on", device.runUntil(10_000, () -> splash() == View.GONE));
    }

    @Test
    public void aScheduleThatHasEndedClosesTheAppWhenItsAlarmFires() throws Exception {
        loginAs("1005");
        // Only the first scheduled alarm is fired.
        fire(shadowOf(AppExitHelper.Companion.getAlarmManager()).getScheduledAlarms().get(0));
        // A null top means no activity of the app remains.
        assertTrue(device.runUntil(2000, () -> device.top() == null));
    }

    private void fire(ScheduledAlarm alarm) throws PendingIntent.CanceledException {
        // send delivers the alarm's intent at once, without moving the clock to its trigger time.
        alarm.operation.send();
    }

    /** The visibility of the splash, the black cover that the viewer lays over its page, or GONE while it has none. */
    private int splash() {
        // The loop starts at index 1, past the first child, which webView treats as the page.
        ViewGroup content = device.top().findViewById(android.R.id.content);
        for (int i = 1; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child.getBackground() instanceof ColorDrawable && ((ColorDrawable) child.getBackground()).getColor() == Color.BLACK) {
                return child.getVisibility();
            }
        }
        // A hidden cover and no cover both read as GONE.
        return View.GONE;
    }
}
