/*
 * Handles an export outcome passed as a nullable flag: it always stops the loading indicator, then
 * on true asks to open the exported file, and on false shows a failure toast and clears the export
 * result.
 */
package com.app.features.view.composables.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.app.R
import com.app.core.extension.makeToast
import com.app.features.util.ExportManager
import com.app.features.viewModel.ExerciseViewModel

class ExportResultHandler(
    private val isLoading: MutableState<Boolean>,
    private val context: Context,
    private val exerciseViewModel: ExerciseViewModel,
    private val resultViewModel: ExerciseViewModel
) : (Boolean?) -> Unit {
    override fun invoke(isExported: Boolean?) {
        isLoading.value = false
        // A null outcome leaves everything else unchanged.
        isExported?.let {
            if (it) {
                ExportManager.askToOpenFile(context)
            } else {
                context.makeToast(context.getString(R.string.unsuccessful_exporting))
                exerciseViewModel.exportSuccess.postValue(null)
            }
            resultViewModel.exportSuccess.value = null
        }
    }
}
