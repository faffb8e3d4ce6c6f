// Stands in for the HTML-to-PDF library, which is not served here: only what ExportManager calls.
package org.nvest.html_to_pdf

import android.content.Context

import com.openhtmltopdf.pdfboxout.PdfRendererBuilder

import java.io.File

class HtmlToPdfConvertor(context: Context) {

    fun convert(
        pdfLocation: File,
        htmlString: String,
        onPdfGenerationFailed: (Exception) -> Unit,
        onPdfGenerated: (File) -> Unit
    ) {
        try {
            pdfLocation.parentFile?.mkdirs()
            // htmlString is a body fragment parsed as XML; a bare & would break it, an entity would not.
            val body = htmlString.replace(Regex("&(?!#?\\w+;)"), "&amp;").replace("\n", "<br/>")
            pdfLocation.outputStream().use {
                PdfRendererBuilder().withHtmlContent("<html><body>$body</body></html>", null).toStream(it).run()
            }
        } catch (e: Exception) {
            return onPdfGenerationFailed(e)
        }
        onPdfGenerated(pdfLocation)
    }
}
