/*
 * Drives the display's on/off schedule by registering AlarmManager broadcasts to
 * OnOffAlarmReceiver, with the extra ON_OFF_FLAG set to true for on and false for off. setAlarms
 * copies the schedule from NCSignageApp's displayPreference into the companion's shared fields and
 * builds two Calendars through loadPreferences. It then cancels earlier alarms and registers
 * either weekly repeating alarms for the selected weekdays or two one-shot exact alarms. Repeating
 * alarms use request codes counted up from 7000 and saved under "on_off_request_codes", and
 * one-shot alarms use two fixed codes. Cancelling rebuilds PendingIntents from those same codes.
 */
package app.drarenex

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import com.galsavik.digitalsignageTv.AppLogger
import com.galsavik.digitalsignageTv.NCSignageApp
import com.galsavik.digitalsignageTv.receiver.OnOffAlarmReceiver
import java.util.Calendar
import java.util.TimeZone

/**
 * Has no instance state; every member sits in the companion object, so all callers share one
 * schedule.
 */
class AppExitHelper
{
    companion object
    {
        // Date like: 2021-05-02
        var onDateStr: String? = null

        // Date like: 2021-05-02
        var offDateStr: String? = null
        // When true, scheduleRepeatingAlarms runs and repeatDays picks the weekdays; when false,
        // only the two one-shot alarms are set.
        var repeatDaily = false
        // Holds weekday names matched case-sensitively against "Sunday" to "Saturday" in
        // isDayEligible; an empty list means no repeating alarm is registered at all.
        var repeatDays: List<String> = emptyList()

        // Time like: 17:23
        var offTimeStr: String? = null

        // Time like: 17:24
        var onTimeStr: String? = null
        // Assigned only in loadPreferences. Reading it before that has run throws
        // UninitializedPropertyAccessException, so both schedule methods depend on setAlarms
        // calling loadPreferences first.
        lateinit var onDateAndTimeCal: Calendar
        lateinit var offDateAndTimeCal: Calendar
        // Both PendingIntent fields are overwritten on each eligible day, so they end up holding
        // only the last pair built by the repeating loop.
        var onPendingIntent: PendingIntent? = null
        var offPendingIntent: PendingIntent? = null
        // Resolved when the companion is first touched, so the NCSignageApp instance must exist by
        // then.
        val alarmManager = NCSignageApp.getInstance().applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // Storing request codes, so that we can cancel the alarms later
        var onOffRequestCodes = ArrayList<Int>()

        // Returns early when displayPreference is null. Existing alarms are replaced only when all
        // four date and time strings are non-empty; otherwise they stay as they were.
        fun setAlarms()
        {
            if (NCSignageApp.getInstance().displayPreference == null) {
                AppLogger.getInstance().debug("OnOffTimer", "setAlarms: NCSignageApp.getInstance().displayPreference is NULL")
                return
            }
            loadPreferences()

            if (!onDateStr.isNullOrEmpty() && !offDateStr.isNullOrEmpty()
                && !onTimeStr.isNullOrEmpty() && !offTimeStr.isNullOrEmpty()
            ) {
                // Cancelling first also reloads and clears onOffRequestCodes, so the scheduling
                // below starts from an empty code list instead of appending to old codes.
                cancelAllAlarms()
                AppLogger.getInstance().debug("OnOffTimer", "setAlarms: repeatDaily = $repeatDaily")
                if (repeatDaily) {
                    scheduleRepeatingAlarms()
                } else {
                    scheduleNonRepeatingAlarms()
                }
            }
        }




        // Anchors both calendars to today's date with the configured time of day, then walks seven
        // consecutive days and registers an ON and an OFF alarm repeating every week for each day
        // in repeatDays. For example, if today is Wednesday, repeatDays is [Monday, Friday] and
        // the times are 08:00 and 20:00, Friday gets codes 7000 (ON) and 7001 (OFF), and Monday
        // gets 7002 and 7003.
        private fun scheduleRepeatingAlarms()
        {
            AppLogger.getInstance().debug("OnOffTimer", "setRepeatingAlarms: called")
            val currOnCal = Calendar.getInstance()
            val currOffCal = Calendar.getInstance()
            // Two codes are used per eligible day, so at most 14 codes from 7000 to 7013 are used,
            // apart from the one-shot codes 4837 and 8695.
            var requestCode = 7000

            // Assigning the hour and minute of onDateAndTimeCal to currOnCal
            currOnCal[Calendar.HOUR_OF_DAY] = onDateAndTimeCal[Calendar.HOUR_OF_DAY]
            currOnCal[Calendar.MINUTE] = onDateAndTimeCal[Calendar.MINUTE]
            // Only the hour, minute and second are copied (the second is already 0 from
            // loadPreferences). MILLISECOND keeps the value from the moment getInstance ran.
            currOnCal[Calendar.SECOND] = onDateAndTimeCal[Calendar.SECOND]

            // Assigning the hour and minute of offDateAndTimeCal to currOffCal
            currOffCal[Calendar.HOUR_OF_DAY] = offDateAndTimeCal[Calendar.HOUR_OF_DAY]
            currOffCal[Calendar.MINUTE] = offDateAndTimeCal[Calendar.MINUTE]
            currOffCal[Calendar.SECOND] = offDateAndTimeCal[Calendar.SECOND]

            // Seven iterations reach each weekday exactly once, whatever day today is.
            for (i in 0..6)
            {
                // If the day matches the user selected day of repeatDays, then register alarm
                if (isDayEligible(currOffCal))
                {
                    var onIntent = Intent(NCSignageApp.getInstance().applicationContext, OnOffAlarmReceiver::class.java)
                    onIntent.putExtra("ON_OFF_FLAG", true)
                    onPendingIntent = PendingIntent.getBroadcast(
                        NCSignageApp.getInstance().applicationContext,
                        requestCode,
                        onIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )
                    AppLogger.getInstance().debug("OnOffTimer", "setRepeatingAlarms: requestCode for ON = $requestCode")
                    // The post-increment stores the current code and then advances it, so the OFF
                    // intent below gets the next number.
                    onOffRequestCodes.add(requestCode++)
                    onIntent =
                        Intent(NCSignageApp.getInstance().applicationContext, OnOffAlarmReceiver::class.java)
                    onIntent.putExtra("ON_OFF_FLAG", false)
                    offPendingIntent = PendingIntent.getBroadcast(
                        NCSignageApp.getInstance().applicationContext,
                        requestCode,
                        onIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )
                    AppLogger.getInstance().debug("OnOffTimer", "setRepeatingAlarms: requestCode for OFF = $requestCode")
                    onOffRequestCodes.add(requestCode++)

                    // 1000·60·60·24·7 = 604,800,000, which still fits in Int before it is widened
                    // to Long.
                    val weekInMillis = (1000 * 60 * 60 * 24 * 7).toLong()
                    // Only today's entry (i = 0) can already be past. If it is, the first trigger
                    // moves a week ahead, so a Friday 20:00 OFF set at Friday 21:00 first fires
                    // the next Friday.
                    alarmManager.setRepeating(
                        AlarmManager.RTC_WAKEUP,
                        if (currOffCal.timeInMillis < System.currentTimeMillis()) currOffCal.timeInMillis + weekInMillis else currOffCal.timeInMillis,
                        weekInMillis,
                        offPendingIntent!!
                    )
                    // The ON time is checked on its own. At 12:00 with ON 08:00 and OFF 20:00,
                    // today's ON moves to next week while today's OFF still fires tonight.
                    alarmManager.setRepeating(
                        AlarmManager.RTC_WAKEUP,
                        if (currOnCal.timeInMillis < System.currentTimeMillis()) currOnCal.timeInMillis + weekInMillis else currOnCal.timeInMillis,
                        weekInMillis,
                        onPendingIntent!!
                    )
                    AppLogger.getInstance()
                        .debug("OnOffTimer", "setRepeatingAlarms: weekly repeating alarm is set for currOffCal = " + currOffCal.time)
                    AppLogger.getInstance()
                        .debug("OnOffTimer", "setRepeatingAlarms: weekly repeating alarm is set for currOnCal = " + currOnCal.time)
                }

                // Incrementing the day to check day eligibility on next day.
                currOffCal.add(Calendar.DAY_OF_MONTH, 1)
                currOnCal.add(Calendar.DAY_OF_MONTH, 1)
            }

            // Save onOffRequestCodes, so that we can cancel the alarms later
            NCSignageApp.getInstance().saveIntList(onOffRequestCodes, "on_off_request_codes")
        }



        // Sets one exact alarm at the start date plus the ON time and one at the end date plus the
        // OFF time. Each is skipped unless it is strictly after now. With ON 2021-05-02 17:23, OFF
        // 2021-05-03 17:24 and now 2021-05-02 18:00, only the OFF alarm is set.
        private fun scheduleNonRepeatingAlarms()
        {
            val currentCalendar = Calendar.getInstance()
            // This local variable shadows the companion field and refers to the same system
            // service.
            val alarmManager = NCSignageApp.getInstance().applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            AppLogger.getInstance().debug("OnOffTimer", "setNonRepeatingAlarms: currentCalendar = " + currentCalendar.time)
            AppLogger.getInstance().debug("OnOffTimer", "setNonRepeatingAlarms: onDateAndTimeCal = " + onDateAndTimeCal.time)
            AppLogger.getInstance().debug("OnOffTimer", "setNonRepeatingAlarms: offDateAndTimeCal = " + offDateAndTimeCal.time)

            // Each alarm is registered only if its time is still ahead
            if (onDateAndTimeCal.compareTo(currentCalendar) > 0)
            {
                var onIntent = Intent(NCSignageApp.getInstance().applicationContext, OnOffAlarmReceiver::class.java)
                onIntent.putExtra("ON_OFF_FLAG", true)
                // The fixed codes 4837 and 8695 must match the ones in cancelNonRepeatingAlarms,
                // or these alarms could not be cancelled. FLAG_UPDATE_CURRENT replaces the extras
                // of an existing matching PendingIntent.
                var onPendingIntent = PendingIntent.getBroadcast(
                    NCSignageApp.getInstance().applicationContext,
                    4837,
                    onIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
                // On API 23 and above, setExactAndAllowWhileIdle lets the alarm fire during Doze;
                // older versions use setExact.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, onDateAndTimeCal.timeInMillis, onPendingIntent)
                }
                else
                {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, onDateAndTimeCal.timeInMillis, onPendingIntent)
                }
                AppLogger.getInstance().debug("OnOffTimer", "setNonRepeatingAlarms: ON alarm is set for = " + onDateAndTimeCal.time)
            }
            if (offDateAndTimeCal.compareTo(currentCalendar) > 0)
            {
                var offIntent = Intent(NCSignageApp.getInstance().applicationContext, OnOffAlarmReceiver::class.java)
                offIntent.putExtra("ON_OFF_FLAG", false)
                var offPendingIntent = PendingIntent.getBroadcast(
                    NCSignageApp.getInstance().applicationContext,
                    8695,
                    offIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, offDateAndTimeCal.timeInMillis, offPendingIntent)
                }
                else
                {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, offDateAndTimeCal.timeInMillis, offPendingIntent)
                }
                AppLogger.getInstance().debug("OnOffTimer", "setNonRepeatingAlarms: OFF alarm is set for = " + offDateAndTimeCal.time)
            }
        }



        /**
         * Replaces the on/off alarms after the schedule in displayPreference changed.
         */
        fun rescheduleDisplayOnOff()
        {
            // This explicit cancel clears the old alarms even when setAlarms returns early or
            // finds an incomplete schedule, because setAlarms cancels only after its checks pass.
            cancelAllAlarms()
            setAlarms()
        }

        /**
         * Closes the app once the display's on/off schedule has expired.
         */
        fun exitApp()
        {
            AppLogger.getInstance().debug("OnOffTimer", "exitApp: the on/off schedule has expired")
            // Does nothing when there is no current activity.
            NCSignageApp.getInstance().currentActivity?.finishAffinity()
        }

        fun cancelAllAlarms()
        {
            cancelNonRepeatingAlarms()
            cancelRepeatingAlarms()
        }

        // Rebuilds the two one-shot PendingIntents by their fixed codes. Extras are ignored when
        // Android matches PendingIntents, so an intent without ON_OFF_FLAG still finds the
        // registered ones.
        private fun cancelNonRepeatingAlarms()
        {
            AppLogger.getInstance().debug("OnOffTimer", "cancelNonRepeatingAlarms: called")
            val alarmManager = NCSignageApp.getInstance().applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            var intent = Intent(NCSignageApp.getInstance().applicationContext, OnOffAlarmReceiver::class.java)
            var onPendingIntent = PendingIntent.getBroadcast(
                NCSignageApp.getInstance().applicationContext,
                4837,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            var offPendingIntent = PendingIntent.getBroadcast(
                NCSignageApp.getInstance().applicationContext,
                8695,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            if (onPendingIntent != null)
            {
                alarmManager.cancel(onPendingIntent)
            }
            if (offPendingIntent != null)
            {
                alarmManager.cancel(offPendingIntent)
            }
        }

        private fun cancelRepeatingAlarms()
        {
            // The codes come from storage rather than memory, so alarms set during an earlier run
            // of the process can still be cancelled. A missing list becomes empty.
            var requestCodes: ArrayList<Int>? = NCSignageApp.getInstance().loadIntList("on_off_request_codes")
            onOffRequestCodes = requestCodes ?: ArrayList()
            AppLogger.getInstance().debug("OnOffTimer", "cancelRepeatingAlarms: onOffRequestCodes = $onOffRequestCodes")

            // With no saved codes, the method returns before the stored list is rewritten.
            if (onOffRequestCodes.isEmpty()) return

            // The safe cast yields null rather than throwing; cancels are then skipped.
            val alarmManager = NCSignageApp.getInstance().applicationContext.getSystemService(Context.ALARM_SERVICE) as? AlarmManager
            var intent = Intent(NCSignageApp.getInstance().applicationContext, OnOffAlarmReceiver::class.java)

            // Every saved code is rebuilt with the same receiver intent, so each weekly ON and OFF
            // alarm from scheduleRepeatingAlarms is matched.
            for (code in onOffRequestCodes)
            {
                AppLogger.getInstance().debug("OnOffTimer", "cancelRepeatingAlarms: code = $code")
                var pendingIntent = PendingIntent.getBroadcast(NCSignageApp.getInstance().applicationContext, code, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                AppLogger.getInstance().debug("OnOffTimer", "cancelRepeatingAlarms: pendingIntent != null = " + (pendingIntent != null))
                AppLogger.getInstance().debug("OnOffTimer", "cancelRepeatingAlarms: alarmManager != null = " + (alarmManager != null))
                if (pendingIntent != null && alarmManager != null)
                {
                    alarmManager.cancel(pendingIntent)
                }
            }

            // Clear onOffRequestCodes and save the empty list.
            onOffRequestCodes.clear()
            // Saving the emptied list keeps a later cancel from retrying codes that are already
            // gone.
            NCSignageApp.getInstance().saveIntList(onOffRequestCodes, "on_off_request_codes")
        }



        // Maps DAY_OF_WEEK (Sunday = 1 through Saturday = 7) to an English name and tests
        // membership in repeatDays; for example, 3 becomes "Tuesday".
        private fun isDayEligible(currentCalendar: Calendar): Boolean
        {
            AppLogger.getInstance().debug("OnOffTimer", "checkDayEligibility: repeatDays = $repeatDays")
            if (repeatDays.isEmpty())
            {
                return false
            }
            // Checking for which days the alarms are enabled to be set
            // Calendar.SUNDAY = 1, Calendar.MONDAY = 2 and so on till Saturday = 7
            // So making it compatible to day string for comparing it with repeatDays
            var day = ""
            when (currentCalendar[Calendar.DAY_OF_WEEK])
            {
                Calendar.SUNDAY -> day = "Sunday"
                Calendar.MONDAY -> day = "Monday"
                Calendar.TUESDAY -> day = "Tuesday"
                Calendar.WEDNESDAY -> day = "Wednesday"
                Calendar.THURSDAY -> day = "Thursday"
                Calendar.FRIDAY -> day = "Friday"
                Calendar.SATURDAY -> day = "Saturday"
            }
            AppLogger.getInstance().debug("OnOffTimer", "checkDayEligibility: day = $day")
            // An empty repeatDays has already returned false above.
            return repeatDays.contains(day)
        }



        // Copies the preference fields, relying on the null check in setAlarms for the !!
        // assertions, resets both calendars to now and then overwrites the date and the time.
        // "2021-05-02" gives YEAR 2021, MONTH 4 and DAY 2, and "17:23" gives HOUR 17, MINUTE 23
        // and SECOND 0. If either string of a pair is empty or "null", that whole part is left at
        // the current date or time.
        private fun loadPreferences()
        {
            onDateStr = NCSignageApp.getInstance().displayPreference!!.displayOnoffTimeStartDate
            offDateStr = NCSignageApp.getInstance().displayPreference!!.displayOnoffTimeEndDate
            repeatDaily = NCSignageApp.getInstance().displayPreference!!.isRepeatDaily
            repeatDays = NCSignageApp.getInstance().displayPreference!!.repeatDays
            offTimeStr = NCSignageApp.getInstance().displayPreference!!.displayOffTime
            onTimeStr = NCSignageApp.getInstance().displayPreference!!.displayOnTime
            AppLogger.getInstance().debug("OnOffTimer", "init: onDateStr = $onDateStr")
            AppLogger.getInstance().debug("OnOffTimer", "init: offDateStr = $offDateStr")
            AppLogger.getInstance().debug("OnOffTimer", "init: repeatDaily = $repeatDaily")
            AppLogger.getInstance().debug("OnOffTimer", "init: repeatDays = $repeatDays")
            AppLogger.getInstance().debug("OnOffTimer", "init: offTimeStr = $offTimeStr")
            AppLogger.getInstance().debug("OnOffTimer", "init: onTimeStr = $onTimeStr")

            // Setting up date and time to calendar, for creating alarms
            onDateAndTimeCal = Calendar.getInstance()
            offDateAndTimeCal = Calendar.getInstance()

            // Dates are year-month-day, split by '-'
            if (!TextUtils.isEmpty(onDateStr) && !onDateStr.equals("null")
                && !TextUtils.isEmpty(offDateStr) && !offDateStr.equals("null"))
            {
                // Fewer than three parts throws IndexOutOfBoundsException below, and a non-numeric
                // part throws NumberFormatException.
                var onDateAndTime = onDateStr?.split("-") ?: ArrayList()
                var offDateAndTime = offDateStr?.split("-") ?: ArrayList()
                if (onDateAndTime.isNotEmpty() && offDateAndTime.isNotEmpty())
                {
                    // Setting up date to calendar
                    onDateAndTimeCal[Calendar.YEAR] = onDateAndTime[0].toInt()
                    // Calendar months are zero-based, so "05" becomes 4.
                    onDateAndTimeCal[Calendar.MONTH] = onDateAndTime[1].toInt() - 1
                    onDateAndTimeCal[Calendar.DAY_OF_MONTH] = onDateAndTime[2].toInt()
                    onDateAndTimeCal.timeZone = TimeZone.getDefault()

                    // Setting up date to calendar
                    offDateAndTimeCal[Calendar.YEAR] = offDateAndTime[0].toInt()
                    offDateAndTimeCal[Calendar.MONTH] = offDateAndTime[1].toInt() - 1
                    offDateAndTimeCal[Calendar.DAY_OF_MONTH] = offDateAndTime[2].toInt()
                    offDateAndTimeCal.timeZone = TimeZone.getDefault()
                }
            }

            // Example onTimeStr: 17:23, offTimeStr: 17:28
            if (!TextUtils.isEmpty(onTimeStr) && !onTimeStr.equals("null")
                && !TextUtils.isEmpty(offTimeStr) && !offTimeStr.equals("null"))
            {
                // A time without ':' throws IndexOutOfBoundsException when index 1 is read.
                var onDateAndTime = onTimeStr?.split(":") ?: ArrayList()
                var offDateAndTime = offTimeStr?.split(":") ?: ArrayList()
                if (onDateAndTime.isNotEmpty() && offDateAndTime.isNotEmpty())
                {
                    // Setting up time to calendar
                    onDateAndTimeCal[Calendar.HOUR_OF_DAY] = onDateAndTime[0].toInt()
                    onDateAndTimeCal[Calendar.MINUTE] = onDateAndTime[1].toInt()
                    // Seconds set to 0, to make sure that the alarms trigger on the exact same minute.
                    onDateAndTimeCal[Calendar.SECOND] = 0

                    // Setting up time to calendar
                    offDateAndTimeCal[Calendar.HOUR_OF_DAY] = offDateAndTime[0].toInt()
                    offDateAndTimeCal[Calendar.MINUTE] = offDateAndTime[1].toInt()
                    // Seconds set to 0, to make sure that the alarms trigger on the exact same minute.
                    offDateAndTimeCal[Calendar.SECOND] = 0
                }
            }
        }
    }
}
