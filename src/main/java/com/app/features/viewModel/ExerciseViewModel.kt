package com.app.features.viewModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class ExerciseViewModel : ViewModel() {
    val exportSuccess = MutableLiveData<Boolean?>()
}
