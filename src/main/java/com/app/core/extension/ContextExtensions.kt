/*
 * Small helpers for reading streams and for acting on an Android Context.
 */
package com.app.core.extension

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.widget.Toast

import java.io.InputStream

/**
 * Reads the whole stream as UTF-8 and closes it, even when reading throws.
 */
fun InputStream.inputStreamToString(): String = bufferedReader().use { it.readText() }

fun Context.makeToast(text: String) = Toast.makeText(this, text, Toast.LENGTH_SHORT).show()

/**
 * Unwraps context wrappers until the hosting activity is found.
 */
fun Context.findActivity(): Activity = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> throw IllegalStateException("No activity in this context")
}
