/*
 * Builds an HTML workbook from the question list in the raw questions resource and the user's
 * answers, writes it to a file and offers to open it. export clears the shared html buffer,
 * appends markup through the add helpers in question order, then hands the HTML to
 * HtmlToPdfConvertor on the main looper or writes it to the path from getAppPath. The companion's
 * getExportFile names the same file that openFile later shares through the FileProvider, so both
 * must agree on the "workbook" name.
 */
package com.app.features.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.widget.Toast

import androidx.core.content.FileProvider

import com.app.R
import com.app.core.extension.inputStreamToString
import com.app.features.model.ExerciseData
import com.app.features.model.QuestionItems
import com.google.gson.Gson

import dagger.hilt.android.qualifiers.ApplicationContext

import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.CountDownLatch

import javax.inject.Inject

import org.nvest.html_to_pdf.HtmlToPdfConvertor

class ExportManager @Inject constructor(
    @ApplicationContext val context: Context
) {

    /**
     * Markup accumulator; export clears it first and each add helper appends to it, so it is read
     * only after a full pass.
     */
    lateinit var html: String

    companion object {
        fun askToOpenFile(context: Context) {
            openFile(context)
        }

        private fun openFile(context: Context) {

            // The file is shared as a content URI under the given provider authority, and the
            // read-grant flag lets the chosen viewer open it; the MIME type follows usePdfExport.
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(
                FileProvider.getUriForFile(
                    context,
                    "com.app.relaxcompletely.provider", getExportFile(context, "workbook")
                ),
                if (usePdfExport()) "application/pdf" else "text/html"
            )
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION

            val chooser = Intent.createChooser(intent, "Open with..")

            // If no app can handle the chooser, a long toast is shown instead of letting the
            // exception escape.
            try {
                context.startActivity(chooser)
            } catch (ex: ActivityNotFoundException) {
                Toast.makeText(
                    context,
                    "Install PDF reader to open exported file.",
                    Toast.LENGTH_LONG
                ).show()
            }
        }

        fun getExportFile(context: Context, nameOfFile: String): File {
            // From Android Q on, the app-specific Documents folder is used; earlier versions use
            // the shared public Documents folder.
            val path = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) else
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS))
            val fileName = if (usePdfExport()) "$nameOfFile.pdf" else "$nameOfFile.html"

            return File(path, fileName)
        }

        /**
         * Fixed to true, so every file name, MIME type and export branch here takes the PDF path.
         */
        private fun usePdfExport(): Boolean {
            return true
        }

        fun getAppPath(context: Context): String {
            val appFilesPath = "Android/data/com.app.relaxcompletely" + File.separator + "files"

            // Removes the app's own Android/data/com.app.relaxcompletely/files segment to reach
            // the storage root, then adds a folder named after app_name; e.g.
            // /storage/emulated/0/Android/data/com.app.relaxcompletely/files becomes
            // /storage/emulated/0 plus that folder.
            val file = File(
                context.getExternalFilesDir(null)?.absolutePath?.replace(appFilesPath, "") +
                        File.separator +
                        context.resources.getString(R.string.app_name) +
                        File.separator
            )

            if (!file.exists()) {
                file.mkdir()
            }
            return if (usePdfExport()) file.path + File.separator + "workbook.pdf"
            else
                file.path + File.separator + "workbook.html"

        }
    }


    /**
     * Returns true when the workbook file was written, and false on any exception or a failed PDF
     * conversion. Answers are matched to questions by index, so a shorter answers list throws and
     * ends in false.
     */
    fun export(exerciseData: ExerciseData): Boolean {
        html = ""
        try {
            addTitle("Workbook")
            addSpace()

            val questionItems = getQuestions()
            var currentSection: String = ""

            (questionItems.questions.indices).forEach {
                val questionItem = questionItems.questions[it]
                val answerItem = exerciseData.answers[it]

                // A separator and section header are emitted whenever the title differs from the
                // previous question's, so titles A, A, B give two headers but A, B, A give three.
                if (currentSection != questionItem.sectionTitle) {
                    addSeparator()
                    addSection(questionItem.sectionTitle)
                    addSpace()
                    currentSection = questionItem.sectionTitle
                }

                // Type 0 puts two newlines after a non-empty text and other types a single space;
                // in HTML both render as white space.
                if (questionItem.type == 0) {
                    if (questionItem.text.isEmpty()) {
                        addSubtitle("", questionItem.text2)
                    } else {
                        addSubtitle(questionItem.text + "\n\n", questionItem.text2)
                    }
                } else {
                    addSubtitle(questionItem.text + " ", questionItem.text2)
                }

                // Type 1 prints three check boxes, ticked only when the answer string is exactly
                // "true"; types 2, 3 and 4 print one, three and five answers, and any other type
                // prints none.
                when (questionItem.type) {
                    1 -> {
                        addRegularText("[" + if (answerItem.answer_1 == "true") "X] Rarely" else " ] Rarely")
                        addRegularText("[" + if (answerItem.answer_2 == "true") "X] Sometimes" else " ] Sometimes")
                        addRegularText("[" + if (answerItem.answer_3 == "true") "X] Frequently" else " ] Frequently")
                    }
                    2 -> {
                        addRegularText("Answer: " + answerItem.answer_1)
                    }
                    3 -> {
                        addRegularText("Answer 1: " + answerItem.answer_1)
                        addRegularText("Answer 2: " + answerItem.answer_2)
                        addRegularText("Answer 3: " + answerItem.answer_3)
                    }
                    4 -> {
                        addRegularText("Answer 1: " + answerItem.answer_1)
                        addRegularText("Answer 2: " + answerItem.answer_2)
                        addRegularText("Answer 3: " + answerItem.answer_3)
                        addRegularText("Answer 4: " + answerItem.answer_4)
                        addRegularText("Answer 5: " + answerItem.answer_5)
                    }
                }

                addSpace()
            }

            if (usePdfExport()) {
                // The PDF conversion is posted to the main thread; export waits for it and returns
                // false unless the PDF was written.
                val converted = CountDownLatch(1)
                // Set on the main thread and read after await; the latch's countDown and await
                // order that write before the read.
                var written = false
                Handler(Looper.getMainLooper()).post {
                    // The first callback only releases the latch, leaving written false; the
                    // second sets written before releasing it.
                    HtmlToPdfConvertor(context)
                        .convert(
                            getExportFile(context, "workbook"),
                            html,
                            { converted.countDown() },
                            { written = true; converted.countDown() }
                        )
                }
                // Blocks until a callback fires, so export must run off the main thread, or the
                // posted conversion could never start.
                converted.await()
                if (!written) return false
            } else {
                val filePath = getAppPath(context) // Path where you want to store file

                val file = File(filePath)
                // Deletes any earlier file so the new export replaces it.
                if (file.exists()) {
                    file.delete()
                }

                val fos = FileOutputStream(filePath)
                // Kotlin's toByteArray encodes the markup as UTF-8.
                fos.write(html.toByteArray())
                fos.close()
            }
        } catch (e: Exception) {
            return false
        }

        return true
    }

    private fun addTitle(title: String)    { html += "<h2 style=\"text-align: center;\">$title</h2>" }
    private fun addSection(section: String)    { html += "<h2>$section</h2>" }
    /**
     * Subtitle text is inserted as raw markup, unlike regular text, which htmlEncode escapes.
     */
    private fun addSubtitle(subtitle1: String, subtitle2: String)   { html += "<p style=\"font-size:20px\"><strong>$subtitle1</strong>$subtitle2</p>" }
    private fun addRegularText(text: String)    { html += "<p>${TextUtils.htmlEncode(text)}</p>" }
    private fun addSpace()    { html += "<br/>" }
    private fun addSeparator()    { html += "<hr/>" }

    /**
     * Parses the raw questions JSON with Gson afresh on each call.
     */
    fun getQuestions(): QuestionItems {
        val inputStream = context.resources.openRawResource(R.raw.questions)
        val raw = inputStream.inputStreamToString()
        return Gson().fromJson(raw, QuestionItems::class.java)
    }

}
