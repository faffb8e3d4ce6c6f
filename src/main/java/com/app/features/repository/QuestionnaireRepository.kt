/*
 * Turns workbook answers into an export result that the UI can observe.
 */
package com.app.features.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.app.core.exception.Failure
import com.app.core.functional.Either
import com.app.features.model.ExerciseData
import com.app.features.util.ExportManager

import javax.inject.Inject

interface QuestionnaireRepository {
    fun exportQuestionnaire(exerciseData: ExerciseData): Either<Failure, LiveData<Boolean>>

    /**
     * Runs the export synchronously on the caller's thread and always returns Right, wrapping the
     * outcome in a LiveData that already holds it.
     */
    class Network @Inject constructor(private val exportManager: ExportManager) : QuestionnaireRepository {
        // ExportManager reports its errors as false.
        override fun exportQuestionnaire(exerciseData: ExerciseData): Either<Failure, LiveData<Boolean>> =
            Either.Right(MutableLiveData(exportManager.export(exerciseData)))
    }
}
