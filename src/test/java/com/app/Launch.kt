/*
 * A step-driven harness rather than an assertion test. run reads the steps property, applies each
 * step to MainActivity through Compose semantics, then calls show to print the screen and save a
 * picture. The nullable scenario is the shared state: start launches only while it is null,
 * restart closes and clears it, and show prints only its header while it is null. Because pref
 * steps skip start, leading pref steps are written before the first launch.
 */
package com.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Environment

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider

import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast

import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Starts the app as a user would and carries out the steps of -Dsteps, separated by ';':
 * "tap:TEXT" (a text or content description), "type:TEXT" (into the focused field), "back",
 * "wait:MILLIS", "restart" (close the app and start it again) and "pref:KEY=true|false|-Nd" (a
 * setting; -Nd is the time N days ago), which before any other step applies before the start.
 * After each step it prints the texts on the screen, toasts and started intents, and writes
 * target/launch/step-N.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
class Launch {

    @get:Rule
    val composeRule = createEmptyComposeRule()

    private var scenario: ActivityScenario<MainActivity>? = null

    @Test
    fun run() {
        // The sessions' placeholder audio plays as a minute of sound.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        // An unset property means no steps, and blank entries are dropped, so "tap:Play; ;back"
        // gives two steps.
        val steps = System.getProperty("steps", "").split(';').map { it.trim() }.filter { it.isNotEmpty() }
        steps.forEachIndexed { i, step ->
            if (!step.startsWith("pref:")) start()
            // Appending "" gives a bare verb such as back an empty argument, and limit 2 keeps
            // later colons, so "type:a:b" types "a:b".
            val (verb, arg) = (step.split(':', limit = 2) + "").let { it[0] to it[1] }
            when (verb) {
                "pref" -> setPreference(arg)
                "tap" -> {
                    // Sliders count as targets too. Text may match as a substring, but a content
                    // description must match whole.
                    val target = (hasClickAction() or SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress)) and
                        (hasText(arg, substring = true) or hasContentDescription(arg))
                    // A target in a list is scrolled to first, as a user would.
                    runCatching { composeRule.onNode(hasScrollToIndexAction()).performScrollToNode(target) }
                    // onFirst picks the first of several matches, where onNode would fail on
                    // duplicates.
                    composeRule.onAllNodes(target).onFirst().performClick()
                }
                "type" -> composeRule.onNode(isFocused()).performTextInput(arg)
                "back" -> scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed() }
                "wait" -> {
                    // Real time too, in steps, so that work off the main thread (an export) can finish.
                    repeat(arg.toInt() / 100) { Thread.sleep(100); ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS) }
                    // Integer division drops the remainder, so wait:250 sleeps and idles the
                    // looper twice for 100 ms, then moves the Compose clock on by the full 250.
                    composeRule.mainClock.advanceTimeBy(arg.toLong())
                }
                "restart" -> { scenario!!.close(); scenario = null; start() }
                else -> throw IllegalArgumentException("Unknown step: $step")
            }
            show(i + 1, step)
        }
        if (steps.isEmpty()) start().also { show(0, "start") }
    }

    private fun start() {
        if (scenario == null) scenario = ActivityScenario.launch(MainActivity::class.java)
        composeRule.waitForIdle()
    }

    /**
     * A value without '=' makes the destructuring throw. "-3d" drops the d and stores now minus 3
     * days, while "3d" would store 3 days ahead. Any other value goes through toBoolean, which is
     * true only for "true" in any case.
     */
    private fun setPreference(arg: String) {
        val (key, value) = arg.split('=', limit = 2)
        val prefs = ApplicationProvider.getApplicationContext<App>()
            .getSharedPreferences("app_preferences", 0).edit()
        if (value.endsWith("d")) {
            prefs.putLong(key, System.currentTimeMillis() + TimeUnit.DAYS.toMillis(value.dropLast(1).toLong()))
        } else {
            prefs.putBoolean(key, value.toBoolean())
        }
        // commit writes before returning, so a launch that follows reads the value.
        prefs.commit()
    }

    private fun show(index: Int, step: String) {
        println("== step $index: $step")
        val scenario = scenario ?: return
        composeRule.waitForIdle()
        // The unmerged tree keeps apart texts that merged parents would fold together; the matcher
        // accepts every node.
        composeRule.onAllNodes(SemanticsMatcher("any") { true }, useUnmergedTree = true).fetchSemanticsNodes()
            .forEach { node ->
                val texts = node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                    node.config.getOrNull(SemanticsProperties.EditableText).let { listOfNotNull(it?.text) } +
                    node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().map { "[$it]" }
                texts.filter { it.isNotBlank() }.forEach { println("  $it") }
            }
        ShadowToast.getTextOfLatestToast()?.let { println("  toast: $it") }
        // Resetting means a toast is reported only after the step that showed it.
        ShadowToast.reset()
        val application = ApplicationProvider.getApplicationContext<App>()
        // Each call removes the intent it returns, so the sequence ends at null and each intent
        // prints once; a chooser's wrapped intent adds its type and data.
        generateSequence { shadowOf(application).nextStartedActivity }.forEach { intent ->
            val inner = intent.getParcelableExtra(android.content.Intent.EXTRA_INTENT, android.content.Intent::class.java)
            println("  started: ${intent.action} ${intent.data ?: ""} ${inner?.let { "${it.type} ${it.data}" } ?: ""}")
        }
        // Every file in the documents folder is copied again, overwriting, at each step, so an
        // export is listed after later steps too.
        application.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)?.listFiles()?.forEach {
            println("  document: ${it.copyTo(File("target/launch/${it.name}"), true).absolutePath}")
        }
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            // The picture takes the decor view's size and is drawn under the native graphics mode
            // set on the class.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            val file = File("target/launch/step-$index.png").apply { parentFile!!.mkdirs() }
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("  picture: ${file.absolutePath}")
        }
    }
}
