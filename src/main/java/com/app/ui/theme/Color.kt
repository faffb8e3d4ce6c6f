/*
 * Theme colours as ARGB hex literals, all fully opaque.
 */
package com.app.ui.theme

import androidx.compose.ui.graphics.Color

val Primary30 = Color(0xFF2E3A78)
val Primary85 = Color(0xFF5B6CC9)
val Yellow = Color(0xFFFFD600)
