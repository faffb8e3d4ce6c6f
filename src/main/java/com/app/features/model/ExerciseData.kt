package com.app.features.model

/**
 * One answer item per question, in questions.json order.
 */
data class ExerciseData(val answers: List<AnswerItem>)

data class AnswerItem(
    val answer_1: String = "",
    val answer_2: String = "",
    val answer_3: String = "",
    val answer_4: String = "",
    val answer_5: String = "",
)
