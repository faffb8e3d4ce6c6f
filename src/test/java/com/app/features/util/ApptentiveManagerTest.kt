/*
 * Tests of ApptentiveManager's support and reminder popup rules, set up by writing the stored open
 * count and first-open time directly. setUp gives each test initialised preferences, a cleared
 * reminder flag and a fresh setApptentive call.
 */
package com.app.features.util

import androidx.test.core.app.ApplicationProvider

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ApptentiveManagerTest {

    @Before
    fun setUp() {
        AppPreferences.init(ApplicationProvider.getApplicationContext())
        Constants.reminderDismissed = false
        ApptentiveManager.setApptentive()
    }

    private fun opened(times: Int, daysAgo: Double) {
        AppPreferences.apptentiveOpenedTimes = times
        // opened(5, 4.9) stores now minus 4.9 × 86 400 000 = 423 360 000 ms.
        AppPreferences.apptentiveFirstDay = System.currentTimeMillis() - (daysAgo * TimeUnit.DAYS.toMillis(1)).toLong()
    }

    @Test
    fun supportPopupNeedsFiveWholeDaysAndFiveOpensAndShowsOnce() {
        // 4.9 days fails and 5.0 passes, so the day limit includes its bound, as does the limit of
        // five opens. The repeat call returns false, so the popup comes up once.
        opened(5, 4.9)
        assertFalse(ApptentiveManager.checkToShowSupportPopup())
        opened(4, 5.0)
        assertFalse(ApptentiveManager.checkToShowSupportPopup())
        opened(5, 5.0)
        assertTrue(ApptentiveManager.checkToShowSupportPopup())
        assertFalse(ApptentiveManager.checkToShowSupportPopup())
    }

    @Test
    fun reminderShowsAtExactlyTwoOpensOrSevenOpensAndSevenDays() {
        // Two opens pass at once but three do not, so that rule wants exactly two. Seven opens
        // also need seven days, and either reminderState on or the dismissed flag blocks the
        // popup.
        opened(2, 0.0)
        assertTrue(ApptentiveManager.checkToShowReminderPopup())
        opened(3, 0.0)
        assertFalse(ApptentiveManager.checkToShowReminderPopup())
        opened(7, 6.9)
        assertFalse(ApptentiveManager.checkToShowReminderPopup())
        opened(7, 7.0)
        assertTrue(ApptentiveManager.checkToShowReminderPopup())
        AppPreferences.reminderState = "on"
        assertFalse(ApptentiveManager.checkToShowReminderPopup())
        AppPreferences.reminderState = "off"
        Constants.reminderDismissed = true
        assertFalse(ApptentiveManager.checkToShowReminderPopup())
    }

    @Test
    fun newCodeVersionRestartsTheSchedule() {
        // With an unchanged stored version, setApptentive keeps the count of 9. Storing version 1
        // makes it restart, so one further open counts as 1 and the shown flag is cleared.
        opened(9, 9.0)
        AppPreferences.isApptentiveShowed = true
        ApptentiveManager.setApptentive()
        assertEquals(9, AppPreferences.apptentiveOpenedTimes)
        AppPreferences.apptentiveCodeVersion = 1
        ApptentiveManager.setApptentive()
        ApptentiveManager.increaseOpenedTimes()
        assertEquals(1, AppPreferences.apptentiveOpenedTimes)
        assertFalse(AppPreferences.isApptentiveShowed)
    }
}
