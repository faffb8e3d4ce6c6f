/*
 * Robolectric tests of the first-launch paywall against the test BillingClient, which answers at
 * once from a JSON catalogue. Its payNext and failNextSetup flags pick the outcome of the next
 * purchase and the next setup. idle runs pending main-looper work and lets Compose settle before
 * each check.
 */
package com.app.features

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick

import com.android.billingclient.api.BillingClient
import com.app.MainActivity
import com.app.R
import com.app.features.util.AppPreferences
import com.app.features.viewModel.BillingViewModel

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** The paywall on a first launch, against the billing stand-in's catalogue. */
@RunWith(RobolectricTestRunner::class)
class BillingTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * The flags live in the companion, so a flag left set by a test that failed early would change
     * the next test.
     */
    @After
    fun resetHooks() {
        BillingClient.payNext = false
        BillingClient.failNextSetup = false
    }

    private fun idle() {
        ShadowLooper.idleMainLooper()
        rule.waitForIdle()
    }

    @Test
    fun firstLaunchShowsTheStorePrices() {
        idle()
        rule.onNodeWithText("$9.99 / month").assertExists()
        rule.onNodeWithText("3 days free trial").assertExists()
        rule.onNodeWithText(rule.activity.getString(R.string.bottom_payment_text, "$49.99")).assertExists()
        // ShadowLog keeps Log output, so exactly one AnalyticsManager entry, the buy page opening,
        // is expected.
        assertEquals(listOf("Open page: Buy Page"), ShadowLog.getLogsForTag("AnalyticsManager").map { it.msg })
    }

    @Test
    fun unpaidPurchaseShowsTheStoreAnswer() {
        idle()
        // Without payNext the client reports ERROR with its debug message, which the app shows in
        // a toast.
        rule.onNodeWithText("$99.99 lifetime").performClick()
        idle()
        assertEquals("Purchase Status Error: no payment method", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun paidPurchaseLeavesForTheDashboard() {
        idle()
        // Set after setup and before the click, so only this purchase comes back paid.
        BillingClient.payNext = true
        rule.onNodeWithText("$49.99 / year").performClick()
        idle()
        assertEquals("Purchase Succeeded", ShadowToast.getTextOfLatestToast())
        assertFalse(AppPreferences.isFirstTimeInMain())
        rule.onNodeWithContentDescription("ic_menu").assertExists()
    }

    @Test
    fun pricesAndFailedSetup() {
        idle()
        // The model is built directly, outside the activity. 49.99 / 12 = 4.166 gives $4.17, and
        // 49.99 against 12 × 9.99 = 119.88 saves about 58.3%, shown as 58%.
        val vm = BillingViewModel().apply { initBilling(rule.activity) }
        idle()
        assertEquals("$4.17", vm.yearlyPerMonthPrice.value)
        assertEquals("58%", vm.yearlySavePercent.value)
        assertEquals("7 days free trial", vm.freeTrialYearly.value)
        assertEquals(true, vm.billingLoaded.value)

        // Only the next startConnection consumes the flag, so this second model alone sees ERROR.
        BillingClient.failNextSetup = true
        val failed = BillingViewModel().apply { initBilling(rule.activity) }
        idle()
        assertEquals(false, failed.billingLoaded.value)
    }
}
