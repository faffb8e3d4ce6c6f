package com.app.features.model

data class QuestionItems(val questions: List<QuestionItem> = emptyList())

/**
 * From res/raw/questions.json. type 0: text only; 1: three ticks; 2: one answer; 3: three; 4: five.
 */
data class QuestionItem(
    val sectionTitle: String = "",
    val type: Int = 0,
    val text: String = "",
    val text2: String = "",
)
