/*
 * Reads the raw sessions JSON with Gson into Session objects and publishes them as a list in
 * sessionsList.
 */
package com.app.features.viewModel

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.app.R
import com.app.core.extension.inputStreamToString
import com.app.features.model.Session
import com.google.gson.Gson

import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject

@HiltViewModel
class SessionsViewModel @Inject constructor(
    @ApplicationContext private val context: Context
) : ViewModel() {

    val sessionsList = MutableLiveData<List<Session>>()

    /**
     * Works synchronously and sets value, so it must be called on the main thread; malformed JSON
     * makes Gson throw.
     */
    fun getAllSessions() {
        val raw = context.resources.openRawResource(R.raw.sessions).inputStreamToString()
        sessionsList.value = Gson().fromJson(raw, Array<Session>::class.java).toList()
    }
}
