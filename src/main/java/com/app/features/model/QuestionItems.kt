package com.app.features.model

class QuestionItem(val sectionTitle: String, val type: Int, val text: String, val text2: String)

class QuestionItems(val questions: List<QuestionItem>)
