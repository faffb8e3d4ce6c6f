/*
 * Runs a questionnaire export through the injected use case on viewModelScope and publishes its
 * outcome in exportSuccess for the screen to observe.
 */
package com.app.features.viewModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.app.features.model.ExerciseData
import com.app.features.useCase.ExportQuestionnaireUseCase

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

@HiltViewModel
class ExerciseViewModel @Inject constructor(
    private val exportQuestionnaireUseCase: ExportQuestionnaireUseCase
) : ViewModel() {

    /**
     * The last export's result; null once it has been handled.
     */
    val exportSuccess = MutableLiveData<Boolean?>()

    fun export(exerciseData: ExerciseData) = exportQuestionnaireUseCase(exerciseData, viewModelScope) {
        // The first fold branch stores false and the second stores the result's value.
        // LiveData.value may be set only on the main thread, so the callback must arrive there.
        it.fold({ exportSuccess.value = false }, { result -> exportSuccess.value = result.value })
    }
}
