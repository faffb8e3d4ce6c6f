/*
 * Shorthands for lifecycle-bound LiveData observation and for back navigation.
 */
package com.app.core.extension

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

import com.ramcosta.composedestinations.navigation.DestinationsNavigator

/**
 * The observer is dropped automatically when owner is destroyed.
 */
fun <T> observe(owner: LifecycleOwner, liveData: LiveData<T>, body: (T) -> Unit) =
    liveData.observe(owner, Observer(body))

fun DestinationsNavigator.onBackPressed() {
    popBackStack()
}
