/*
 * Decides when to show a support popup and a reminder popup from counters kept in AppPreferences:
 * an open count, a first-day timestamp, a shown flag and a stored code version. setApptentive
 * resets them whenever the stored version differs from CODE_VERSION, so it belongs before the
 * checks, and increaseOpenedTimes feeds the count they read.
 */
package com.app.features.util

import java.util.concurrent.TimeUnit

object ApptentiveManager {

    private const val CODE_VERSION = 88
    private const val SHOWING_DAYS = 5
    private const val SHOWING_TIMES = 5
    private const val REMINDER_CONDITION_DAY = 7
    private const val REMINDER_CONDITION_TIME = 7

    private fun setupApptentiveOptions() {
        AppPreferences.apptentiveOpenedTimes = 0 //set open times with zero value
        AppPreferences.apptentiveFirstDay = System.currentTimeMillis()  //set day when will start showing Apptentive popup
        AppPreferences.apptentiveCodeVersion = CODE_VERSION
        AppPreferences.isApptentiveShowed = false
    }

    /**
     * True once at least condition whole days have passed since apptentiveFirstDay; toDays
     * truncates, so 4.9 days counts as 4 and fails SHOWING_DAYS.
     */
    private fun checkDaysCondition(condition: Int): Boolean {
        val diff: Long = System.currentTimeMillis() - AppPreferences.apptentiveFirstDay

        return condition <= TimeUnit.MILLISECONDS.toDays(diff)
    }

    fun setApptentive() {
        if (CODE_VERSION != AppPreferences.apptentiveCodeVersion) {
            setupApptentiveOptions()
        }
    }

    fun checkToShowSupportPopup(): Boolean {
        return if (toShowSupportPopUp()) {
            // Marks the popup shown, so later checks return false until a version change resets
            // the flag.
            AppPreferences.isApptentiveShowed = true
            true
        } else {
            false
        }
    }

    fun checkToShowReminderPopup(): Boolean {
        return toShowReminderPopUp()
    }

    private fun checkOpenedTimesCondition(): Boolean {
        return SHOWING_TIMES <= AppPreferences.apptentiveOpenedTimes
    }

    fun increaseOpenedTimes() {
        AppPreferences.apptentiveOpenedTimes++
    }

    fun toShowSupportPopUp(): Boolean {
        return !(AppPreferences.isApptentiveShowed) && checkDaysCondition(SHOWING_DAYS) &&
                checkOpenedTimesCondition()
    }

    fun toShowReminderPopUp(): Boolean {
        if (!Constants.reminderDismissed) {
            // An early reminder fires only on exactly the second open; after that it needs seven
            // opens and seven days, and both need the reminder state "off".
            if ((AppPreferences.apptentiveOpenedTimes == 2) &&
                (AppPreferences.reminderState == "off")
            ) {
                return true
            }
            if ((AppPreferences.apptentiveOpenedTimes >= REMINDER_CONDITION_TIME) &&
                (checkDaysCondition(REMINDER_CONDITION_DAY)) &&
                (AppPreferences.reminderState == "off")
            ) {
                return true
            }
        }
        return false
    }
}
