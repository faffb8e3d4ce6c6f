/*
 * Opens web pages in a Custom Tab with the default toolbar and colours.
 */
package com.app.features.util

import android.content.Context
import android.net.Uri

import androidx.browser.customtabs.CustomTabsIntent

fun launchWithChromeTabs(url: String, context: Context) {
    CustomTabsIntent.Builder().build().launchUrl(context, Uri.parse(url))
}
