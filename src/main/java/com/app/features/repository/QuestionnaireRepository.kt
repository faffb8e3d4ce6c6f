package com.app.features.repository

import androidx.lifecycle.LiveData

import com.app.core.exception.Failure
import com.app.core.functional.Either
import com.app.features.model.ExerciseData

import javax.inject.Inject

interface QuestionnaireRepository {
    fun exportQuestionnaire(exerciseData: ExerciseData): Either<Failure, LiveData<Boolean>>

    class Network @Inject constructor() : QuestionnaireRepository {
        override fun exportQuestionnaire(exerciseData: ExerciseData): Either<Failure, LiveData<Boolean>> = TODO()
    }
}
