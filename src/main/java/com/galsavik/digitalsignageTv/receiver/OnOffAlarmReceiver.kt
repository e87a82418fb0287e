/*
 * Turns the signage display on or off when a broadcast carrying an ON_OFF_FLAG boolean arrives,
 * following the schedule and holiday list stored in the app's display preference. onReceive calls
 * calculateDateAndTime first because it fills the calendar fields that isExpired2 reads. If today
 * is a listed holiday the broadcast does nothing. If today's midnight is past the later schedule
 * bound, the code calls AppExitHelper.exitApp. Otherwise, builds whose Build.DISPLAY contains STB
 * get a power broadcast, and all other builds toggle the splash of a visible ViewerActivity.
 */
package com.galsavik.digitalsignageTv.receiver

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import com.galsavik.digitalsignageTv.AppLogger
import com.galsavik.digitalsignageTv.NCSignageApp
import com.galsavik.digitalsignageTv.ui.ViewerActivity
import app.drarenex.AppExitHelper
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class OnOffAlarmReceiver : BroadcastReceiver() {

    /**
     * The four text fields hold the raw preference strings, dates as dash-separated year-month-day
     * and times as hour:minute.
     */
    private var startDateText: String? = null
    private var endDateText: String? = null
    private var offTimeText: String? = null
    private var onTimeText: String? = null
    /**
     * onCalendar and offCalendar are the scheduled moments as configured; startCalendar and
     * endCalendar are the same two objects ordered so endCalendar is the later one.
     */
    private var onCalendar: Calendar? = null
    private var offCalendar: Calendar? = null
    private var startCalendar: Calendar? = null
    private var endCalendar: Calendar? = null
    private var holidays: ArrayList<String>? = null
    private val logTag = "OnOffAlarmReceiver"
    private var onDateTime = ""
    private var offDateTime = ""

    /**
     * Reads the schedule strings and holidays from the display preference, which onReceive has
     * already checked for null. If any of the four strings is empty or the literal text null
     * (case-sensitive), no calendars are built and the fields keep their earlier values; on a
     * fresh receiver they stay null and isExpired2 returns false.
     */
    private fun calculateDateAndTime() {
        startDateText = NCSignageApp.getInstance().displayPreference!!.displayOnoffTimeStartDate
        endDateText = NCSignageApp.getInstance().displayPreference!!.displayOnoffTimeEndDate
        offTimeText = NCSignageApp.getInstance().displayPreference!!.displayOffTime
        onTimeText = NCSignageApp.getInstance().displayPreference!!.displayOnTime

        onDateTime = "$startDateText $onTimeText"
        offDateTime = "$endDateText $offTimeText"

        holidays = NCSignageApp.getInstance().displayPreference!!.holidays
        AppLogger.getInstance().debug(logTag, "initDateAndTime: holidays = $holidays")

        if (!TextUtils.isEmpty(startDateText) && !startDateText.equals("null", false) && !TextUtils.isEmpty(endDateText) && !endDateText.equals("null", false) && !TextUtils.isEmpty(onTimeText) && !onTimeText.equals("null", false) && !TextUtils.isEmpty(offTimeText) && !offTimeText.equals("null", false)) {
            onCalendar = Calendar.getInstance()
            offCalendar = Calendar.getInstance()

            // Splitting a time such as 07:30 gives the parts 07 and 30, and toInt turns 07 into 7.
            // A missing or non-numeric part throws here, and nothing in this class catches it.
            val startDate = startDateText?.split("-") ?: arrayListOf()
            val endDate = endDateText?.split("-") ?: arrayListOf()
            val onTime = onTimeText?.split(":") ?: arrayListOf()
            val offTime = offTimeText?.split(":") ?: arrayListOf()

            // All fields are interpreted in the device default zone, the zone AppExitHelper uses
            // for the same schedule.
            onCalendar?.run {
                set(Calendar.YEAR, startDate[0].toInt())
                set(Calendar.MONTH, startDate[1].toInt() - 1)
                set(Calendar.DAY_OF_MONTH, startDate[2].toInt())
                timeZone = TimeZone.getDefault()
                set(Calendar.HOUR_OF_DAY, onTime[0].toInt())
                set(Calendar.MINUTE, onTime[1].toInt())
                set(Calendar.SECOND, 0)
            }
            // Calendar.MONTH is zero-based, so a month part of 3 is stored as 2. This replaces the
            // calendar created just above.
            offCalendar = Calendar.getInstance().apply {
                set(Calendar.YEAR, endDate[0].toInt())
                set(Calendar.MONTH, endDate[1].toInt() - 1)
                set(Calendar.DAY_OF_MONTH, endDate[2].toInt())
                timeZone = TimeZone.getDefault()
                set(Calendar.HOUR_OF_DAY, offTime[0].toInt())
                set(Calendar.MINUTE, offTime[1].toInt())
                set(Calendar.SECOND, 0)
            }

            // Equal moments take the else branch. Example: the same start and end day with on
            // 09:00 and off 08:00 gives off < on, so startCalendar is the 08:00 off moment and
            // endCalendar is the 09:00 on moment.
            if (offCalendar!! < onCalendar!!) {
                startCalendar = offCalendar
                endCalendar = onCalendar
            } else {
                startCalendar = onCalendar
                endCalendar = offCalendar
            }
        }

        AppLogger.getInstance().debug(logTag, "calculateDateAndTime: offDateAndTimeCal = ${offCalendar?.time}")
        AppLogger.getInstance().debug(logTag, "calculateDateAndTime: onDateAndTimeCal = ${onCalendar?.time}")
        AppLogger.getInstance().debug(logTag, "calculateDateAndTime: startDateAndTimeCal = ${startCalendar?.time}")
        AppLogger.getInstance().debug(logTag, "calculateDateAndTime: endDateAndTimeCal = ${endCalendar?.time}")
    }

    /**
     * Checks whether the current date is past the end of the configured on/off schedule
     */
    private fun isExpired2(): Boolean {
        // With no schedule built, the display never counts as expired.
        endCalendar ?: return false
        val currentCalendar = Calendar.getInstance()
        // Truncates the current time to today's midnight. For an end of 18:00 on day D, midnight
        // of D is earlier, so the result is false all that day; from day D+1, midnight is later,
        // so the result is true.
        currentCalendar.set(Calendar.SECOND, 0)
        currentCalendar.set(Calendar.MINUTE, 0)
        currentCalendar.set(Calendar.HOUR, 0)
        currentCalendar.set(Calendar.HOUR_OF_DAY, 0)
        AppLogger.getInstance().debug(
            logTag,
            "onReceive: currentCalendar = ${currentCalendar.time}"
        )
        AppLogger.getInstance().debug(
            logTag,
            "onReceive: currentCalendar > endDateAndTimeCal = ${
                currentCalendar > this!!.endCalendar!!
            }"
        )
        return currentCalendar > this.endCalendar!!
    }

    /**
     * Checks current date is configured holiday or not
     *
     * @return true if current date is holiday
     */
    private fun isHoliday2(): Boolean {
        // Formats today as year-month-day in the default locale and looks for an exact string
        // match in the holiday list; a null list counts as no holiday.
        val date = Calendar.getInstance().time
        val df = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val currentDate = df.format(date)
        return this.holidays?.contains(currentDate) ?: false
    }

    /**
     * Sends an implicit broadcast with a fixed action and a boolean "status" extra. A null context
     * sends nothing, and an exception from sendBroadcast is logged and dropped so onReceive still
     * completes.
     */
    private fun sendOnOffBroadcast(paramContext: Context?, shouldStart: Boolean) {
        AppLogger.getInstance().debug(logTag, "sendOnOffBroadcast: called")
        val intent = Intent()
        intent.addFlags(32)
        intent.putExtra("status", shouldStart)
        intent.action = "com.rjil.jiostbsetting.PowerOnOff"
        AppLogger.getInstance().debug(logTag, "sendOnOffBroadcast: shouldStart = $shouldStart")
        try {
            paramContext?.sendBroadcast(intent)
        } catch (e: Exception) {
            AppLogger.getInstance().error(logTag, "sendOnOffBroadcast: error = ${e.message}")
            e.printStackTrace()
        }
    }

    /**
     * Acts only when the app reports itself in the foreground with a current activity, and only
     * when the top task's top activity class name contains ViewerActivity.
     */
    private fun sendToViewerActivity(context: Context?, onOFF: Boolean) {
        if (NCSignageApp.getInstance().isForeground &&
            NCSignageApp.getInstance().currentActivity != null
        ) {
            val am = context!!.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // getRunningTasks(1) returns at most the single top task, which is the one read here.
            val taskInfo = am.getRunningTasks(1)
            val topActivityClassname = taskInfo[0].topActivity!!.className

            AppLogger.getInstance()
                .debug(logTag, "topActivityClassname: $topActivityClassname")

            if (topActivityClassname.contains("ViewerActivity", false)) {
                val viewerActivity =
                    NCSignageApp.getInstance().currentActivity as ViewerActivity

                // the splash covers the contents while the display is off
                viewerActivity.setSplashVisible(!onOFF)
            }
        }
    }

    override fun onReceive(paramContext: Context?, paramIntent: Intent?) {
        AppLogger.getInstance().debug(logTag,
            "onReceive: intent!!.hasExtra(NCSignageConstants.ON_OFF_FLAG) = ${paramIntent!!.hasExtra("ON_OFF_FLAG")}")

        // A missing extra reads as false, which is handled as the off case.
        val onOFF = paramIntent.getBooleanExtra("ON_OFF_FLAG", false)

        AppLogger.getInstance().debug(logTag, "onReceive: ON = $onOFF")
        AppLogger.getInstance().debug(logTag, "onReceive: time = ${Calendar.getInstance().time}")

        // Without a display preference there is no schedule, so the alarm is ignored.
        if (NCSignageApp.getInstance().displayPreference == null) {
            AppLogger.getInstance().debug(logTag, "NCSignageApp.getInstance().displayPreference is NULL")
            return
        }

        /*
        * Calculate Date and time
        *
        * */
        calculateDateAndTime()

        // The holiday check runs before the expiry check, so on a holiday even an expired schedule
        // does not exit the app.
        AppLogger.getInstance().debug(logTag, "onReceive: isHoliday() = ${isHoliday2()}")
        if (isHoliday2()) {
            return
        }
        AppLogger.getInstance().debug(logTag, "onReceive: isExpired() = ${isExpired2()}")
        if (isExpired2()) {
            AppExitHelper.exitApp()
            return
        }

        // Uppercasing Build.DISPLAY makes the STB match case-insensitive.
        if (Build.DISPLAY.uppercase().contains("STB", false)) {
            sendOnOffBroadcast(paramContext, onOFF)
        } else {
            sendToViewerActivity(paramContext, onOFF)
        }
    }
}
