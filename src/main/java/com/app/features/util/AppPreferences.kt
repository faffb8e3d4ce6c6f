/*
 * Wraps one private SharedPreferences file as typed properties and setters, each key with a fixed
 * default when unset.
 */
package com.app.features.util

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's settings, kept in SharedPreferences; init runs at each start before any other use.
 */
object AppPreferences {

    /**
     * Accessing any property before init throws, because this stays unassigned until then.
     */
    private lateinit var prefs: SharedPreferences

    /**
     * Calling this again only replaces the handle; the same named file is returned each time.
     */
    fun init(context: Context) {
        prefs = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE)
    }

    /**
     * Setters use apply, which updates memory at once and writes to disk in the background, so a
     * read right after a write sees the new value.
     */
    var apptentiveOpenedTimes: Int
        get() = prefs.getInt("apptentiveOpenedTimes", 0)
        set(value) = prefs.edit().putInt("apptentiveOpenedTimes", value).apply()

    /**
     * 0 means no first day has been stored yet.
     */
    var apptentiveFirstDay: Long
        get() = prefs.getLong("apptentiveFirstDay", 0L)
        set(value) = prefs.edit().putLong("apptentiveFirstDay", value).apply()

    var apptentiveCodeVersion: Int
        get() = prefs.getInt("apptentiveCodeVersion", 0)
        set(value) = prefs.edit().putInt("apptentiveCodeVersion", value).apply()

    var isApptentiveShowed: Boolean
        get() = prefs.getBoolean("isApptentiveShowed", false)
        set(value) = prefs.edit().putBoolean("isApptentiveShowed", value).apply()

    /**
     * Falls back to "off" when the key is missing or holds null.
     */
    var reminderState: String
        get() = prefs.getString("reminderState", "off") ?: "off"
        set(value) = prefs.edit().putString("reminderState", value).apply()

    /**
     * Defaults to true, so a fresh install counts as a first visit until this is set to false.
     */
    fun isFirstTimeInMain() = prefs.getBoolean("firstTimeInMain", true)
    fun setFirstTimeInMain(value: Boolean) = prefs.edit().putBoolean("firstTimeInMain", value).apply()

    fun isUserLogged() = prefs.getBoolean("userLogged", false)

    fun setDiscountYearlyPrice(value: String) = prefs.edit().putString("discountYearlyPrice", value).apply()
    fun setDiscountLifetimePrice(value: String) = prefs.edit().putString("discountLifetimePrice", value).apply()
    fun setFreeTrialYearly(value: String) = prefs.edit().putString("freeTrialYearly", value).apply()

    fun setIsSubscriptionReminderShowed(value: Boolean) =
        prefs.edit().putBoolean("isSubscriptionReminderShowed", value).apply()

    fun setIsFirstTimeInLibrary(value: Boolean) = prefs.edit().putBoolean("isFirstTimeInLibrary", value).apply()
}
