/*
 * Robolectric flow tests that launch MainActivity themselves and drive it through Compose
 * semantics: the paywall, intro playback and seeking, the drawer, the reminder and gift codes.
 * setUp makes every MediaPlayer report 60 000 ms with no preparation delay and resets the global
 * reminder flag and the preferences, so each test starts alike. launch, back and tap each wait for
 * idle, so the next assertion sees a settled screen.
 */
package com.app

import android.content.Intent

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider

import com.app.features.util.AppPreferences
import com.app.features.util.Constants
import com.app.features.util.NavDrawerManager

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast

/**
 * The qualifiers fix a 360 by 740 dp screen, so layout does not depend on the default device.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h740dp")
class AppFlowTest {

    /**
     * An empty rule, because launch starts the activity itself; this lets a test write preferences
     * first and relaunch later.
     */
    @get:Rule
    val composeRule = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<App>()
    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before
    fun setUp() {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        Constants.reminderDismissed = false
        AppPreferences.init(app)
    }

    private fun launch() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        composeRule.waitForIdle()
    }

    private fun back() {
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        composeRule.waitForIdle()
    }

    private fun tap(text: String) {
        // onNode needs exactly one clickable node with this text or content description; two
        // matches make the tap fail.
        composeRule.onNode(hasClickAction() and (hasText(text) or hasContentDescription(text))).performClick()
        composeRule.waitForIdle()
    }

    @Test
    fun firstLaunchShowsPaywallThenBackPlaysIntroThenDashboard() {
        launch()
        composeRule.onNodeWithText("Unlock all of Relax Completely").assertExists()
        back()
        // After back from the paywall, Introduction must appear on exactly two nodes, and the
        // first-visit flag must already be cleared.
        composeRule.onAllNodesWithText("Introduction").assertCountEquals(2)
        assertFalse(AppPreferences.isFirstTimeInMain())
        // Playback starts on its own, so the button reads Pause and turns to Play after a tap.
        tap("Pause")
        composeRule.onNodeWithText("Play").assertExists()
        // SetProgress asks for 30 000 ms, half of the 60 000 ms length set in setUp, which is why
        // 0:30 / 1:00 is expected.
        composeRule.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
            .performSemanticsAction(SemanticsActions.SetProgress) { it(30_000f) }
        composeRule.waitForIdle()
        composeRule.onNodeWithText("0:30 / 1:00").assertExists()
        back()
        composeRule.onNodeWithText("Deep Breathing").assertExists()
        // Closing and relaunching checks that the first-visit state outlived the activity.
        scenario.close()
        launch()
        composeRule.onNodeWithText("Deep Breathing").assertExists()
    }

    @Test
    fun menuIconOpensAndClosesTheDrawer() {
        AppPreferences.setFirstTimeInMain(false)
        launch()
        tap("ic_menu")
        assertTrue(NavDrawerManager.drawerState.isOpen)
        tap("ic_menu")
        assertFalse(NavDrawerManager.drawerState.isOpen)
        composeRule.onNodeWithText("Deep Breathing").assertExists()
    }

    @Test
    fun reminderShowsOnSecondStartUntilClosed() {
        AppPreferences.setFirstTimeInMain(false)
        launch()
        // The first launch is only closed, so the assertions run on the second start.
        scenario.close()
        launch()
        tap("Close")
        assertTrue(Constants.reminderDismissed)
        composeRule.onNodeWithText("Close").assertDoesNotExist()
    }

    @Test
    fun giftCodeGoesToTheRedeemPage() {
        // commit writes synchronously, so userLogged is stored before launch reads the
        // preferences.
        app.getSharedPreferences("app_preferences", 0).edit().putBoolean("userLogged", true).commit()
        launch()
        tap("Redeem gift card")
        tap("Redeem gift code")
        // With an empty code the app only shows a toast.
        assertEquals("Please enter a gift code", ShadowToast.getTextOfLatestToast())
        composeRule.onNode(hasText("Gift code")).performTextInput("AB12")
        tap("Redeem gift code")
        // With AB12 typed, the next started activity is a view intent whose address carries the
        // code.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://play.google.com/redeem?code=AB12", intent.dataString)
    }
}
