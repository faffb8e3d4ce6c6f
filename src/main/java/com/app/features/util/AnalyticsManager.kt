/*
 * Records page openings by writing them to the Android log.
 */
package com.app.features.util

import android.util.Log

object AnalyticsManager {
    fun trackOpenPage(name: String) {
        Log.i("AnalyticsManager", "Open page: $name")
    }
}
