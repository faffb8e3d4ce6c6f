/*
 * Renders the workbook questionnaire and exports the answers. Questions come from ExportManager,
 * and each gets a remembered list of five answer strings. Checkboxes or text fields fill those
 * strings, depending on the question type. Export packs the lists into ExerciseData and hands it
 * to the activity-scoped ExerciseViewModel. isLoading disables the button and shows a spinner, and
 * ExportResultHandler receives isLoading along with each exportSuccess value.
 */
package com.app.features.view.composables.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel

import com.app.R
import com.app.core.extension.findActivity
import com.app.core.extension.observe
import com.app.features.model.AnswerItem
import com.app.features.model.ExerciseData
import com.app.features.util.ExportManager
import com.app.features.util.TopBarManager
import com.app.features.view.composables.navigation.MainNavGraph
import com.app.features.viewModel.ExerciseViewModel
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.navigation.DestinationsNavigator

/**
 * The workbook questions with answer fields; Export writes them to a PDF and offers to open it.
 */
@MainNavGraph
@Destination
@Composable
fun WorkbookScreen(navigator: DestinationsNavigator) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val exerciseViewModel: ExerciseViewModel =
        viewModel(viewModelStoreOwner = context.findActivity() as ViewModelStoreOwner)
    // The same questions that ExportManager writes out.
    val questions = remember { ExportManager(context.applicationContext).getQuestions().questions }
    // Five answer slots per question, as ExportManager reads them; a tick is "true".
    val answers = remember { questions.map { mutableStateListOf("", "", "", "", "") } }
    // Set when Export is tapped; the button stays disabled while it is true.
    val isLoading = remember { mutableStateOf(false) }

    TopBarManager.SetupTopBar("Workbook", R.drawable.ic_back, { navigator.popBackStack() })
    // Keyed on the lifecycle owner, so a new owner gets a fresh observer and the old one is
    // detached.
    DisposableEffect(lifecycleOwner) {
        val handler = ExportResultHandler(isLoading, context, exerciseViewModel, exerciseViewModel)
        observe(lifecycleOwner, exerciseViewModel.exportSuccess, handler)
        // removeObservers drops every exportSuccess observer tied to this owner, so re-entering
        // the screen does not stack handlers.
        onDispose { exerciseViewModel.exportSuccess.removeObservers(lifecycleOwner) }
    }

    LazyColumn(Modifier.padding(horizontal = 16.dp)) {
        itemsIndexed(questions) { i, q ->
            if (i == 0 || q.sectionTitle != questions[i - 1].sectionTitle) {
                // A heading appears before the first question and wherever the section changes:
                // section titles A, A, B give headings above items 0 and 2 only.
                Text(q.sectionTitle, Modifier.padding(vertical = 16.dp), style = MaterialTheme.typography.titleLarge)
            }
            Text(q.text, style = MaterialTheme.typography.titleMedium)
            if (q.text2.isNotEmpty()) Text(q.text2)
            val slots = answers[i]
            // Type 1 stores its three ticks in slots 0 to 2 as "true" or "false"; an untouched
            // slot stays "" and shows unticked.
            if (q.type == 1) listOf("Rarely", "Sometimes", "Frequently").forEachIndexed { j, tick ->
                val ticked = slots[j] == "true"
                Row(
                    Modifier.fillMaxWidth().toggleable(ticked, role = Role.Checkbox) { slots[j] = "$it" },
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // With a null callback the box only shows the state, while the whole row
                    // handles the toggle as one tap target.
                    Checkbox(ticked, null)
                    Text(tick)
                }
            }
            // Text fields fill slots from 0, so type 3 uses slots 0 to 2 and leaves 3 and 4 empty;
            // type 0 and unknown types get no fields.
            val fields = when (q.type) { 2 -> 1; 3 -> 3; 4 -> 5; else -> 0 }
            repeat(fields) { j ->
                OutlinedTextField(
                    slots[j], { slots[j] = it }, Modifier.fillMaxWidth().padding(bottom = 8.dp),
                    label = { Text(if (fields == 1) "Answer" else "Answer ${j + 1}") }
                )
            }
        }
        item {
            Button(
                {
                    // Set before the export is requested, so the button is disabled at once and a
                    // second tap is blocked.
                    isLoading.value = true
                    // Every question yields one AnswerItem in question order, whatever its type,
                    // so unused slots are sent as empty strings.
                    val data = answers.map { AnswerItem(it[0], it[1], it[2], it[3], it[4]) }
                    exerciseViewModel.export(ExerciseData(data))
                },
                Modifier.fillMaxWidth().padding(vertical = 16.dp),
                enabled = !isLoading.value
            ) {
                if (isLoading.value) CircularProgressIndicator(Modifier.size(24.dp)) else Text("Export")
            }
        }
    }
}
