/*
 * Robolectric tests of the workbook export. One fills in answers, then checks the chooser intent
 * and reads the PDF back with PDFBox. The other checks the failure toast, both for bad data and
 * for a file path taken by a folder. The rule orders make the preferences write finish before the
 * compose rule launches MainActivity.
 */
package com.app.features

import android.content.Intent

import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider

import com.app.MainActivity
import com.app.R
import com.app.features.model.AnswerItem
import com.app.features.model.ExerciseData
import com.app.features.util.AppPreferences
import com.app.features.util.ExportManager
import com.app.features.viewModel.ExerciseViewModel

import org.apache.pdfbox.Loader
import org.apache.pdfbox.text.PDFTextStripper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WorkbookScreenTest {
    // Not a first visit, so the app starts on the dashboard.
    @get:Rule(order = 0)
    val prefs = object : ExternalResource() {
        override fun before() {
            AppPreferences.init(RuntimeEnvironment.getApplication())
            AppPreferences.setFirstTimeInMain(false)
        }
    }

    /**
     * Order 1 runs inside order 0, so the activity starts after prefs.before.
     */
    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private fun openWorkbook() {
        rule.onNodeWithContentDescription("ic_menu").performClick()
        rule.onNodeWithText("Workbook").performClick()
    }

    /**
     * onNode requires a single scrollable list on screen. Matching is exact, so "Answer" does not
     * pick "Answer 5".
     */
    private fun onItem(text: String) =
        rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(text)).let { rule.onNodeWithText(text) }

    // Results arrive through the main looper, which runs only when idled.
    private fun waitFor(condition: () -> Boolean) =
        rule.waitUntil(60_000) { ShadowLooper.idleMainLooper(); condition() }

    // The only successful export, as FileProvider caches the first test's folders.
    @Test
    fun exportWritesPdfAndOffersToOpenIt() {
        openWorkbook()
        onItem("Sometimes").performClick()
        onItem("Answer").performTextInput("in my shoulders")
        onItem("Answer 5").performTextInput("a warm bath")
        onItem("Export").performClick()
        val activity = shadowOf(rule.activity)
        // Polls for up to 60 s, idling the main looper each time, until some activity start is
        // recorded.
        waitFor { activity.peekNextStartedActivity() != null }
        // nextStartedActivity also removes the intent, unlike the peek above.
        val chooser = activity.nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the view intent, whose type, provider authority and read grant are
        // checked next.
        val open = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("application/pdf", open.type)
        assertEquals("com.app.relaxcompletely.provider", open.data?.authority)
        assertTrue(open.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // This is the same path the export wrote, found by the name workbook.
        val pdf = ExportManager.getExportFile(rule.activity, "workbook")
        // Collapsing whitespace lets text that the PDF layout breaks over lines still match.
        val text = Loader.loadPDF(pdf).use { PDFTextStripper().getText(it) }.replace(Regex("\\s+"), " ")
        // "[X] Sometimes" expects the chosen option to be marked in the PDF.
        listOf(
            "Noticing tension", "Before you begin", "How often do you feel tense during the day?",
            "[X] Sometimes", "Answer: in my shoulders", "Finding calm", "Answer 5: a warm bath"
        ).forEach { assertTrue("$it in $text", text.contains(it)) }
    }

    @Test
    fun failedExportShowsToast() {
        openWorkbook()
        rule.runOnIdle {
            // Called directly, on the main thread through runOnIdle, with one default AnswerItem,
            // an export the test expects to fail.
            ViewModelProvider(rule.activity)[ExerciseViewModel::class.java].export(ExerciseData(listOf(AnswerItem())))
        }
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(rule.activity.getString(R.string.unsuccessful_exporting), ShadowToast.getTextOfLatestToast())
        // A PDF that cannot be written (a folder stands in its place) is a failure too.
        ExportManager.getExportFile(rule.activity, "workbook").mkdirs()
        onItem("Export").performClick()
        // The first toast still counts, so the second failure brings the count to 2.
        waitFor { ShadowToast.shownToastCount() == 2 }
        assertEquals(rule.activity.getString(R.string.unsuccessful_exporting), ShadowToast.getTextOfLatestToast())
    }
}
