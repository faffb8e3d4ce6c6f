package org.nvest.html_to_pdf

import android.content.Context
import java.io.File

class HtmlToPdfConvertor(context: Context) {
    fun convert(pdfLocation: File, htmlString: String, onPdfGenerationFailed: (Exception) -> Unit, onPdfGenerated: (File) -> Unit) {}
}
