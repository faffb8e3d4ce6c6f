/*
 * Theme spacing and text sizes are gathered in Dimensions and handed to composables through
 * LocalDim, which defaults to a Dimensions holding every default value.
 */
package com.app.ui.theme

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class Dimensions(
    val dimens_2: Dp = 2.dp,
    val dimens_4: Dp = 4.dp,
    val dimens_8: Dp = 8.dp,
    val dimens_12: Dp = 12.dp,
    val dimens_14: Dp = 14.dp,
    val dimens_16: Dp = 16.dp,
    val dimens_17: Dp = 17.dp,
    val dimens_40: Dp = 40.dp,
    val font_size_12: TextUnit = 12.sp,
    val font_size_14: TextUnit = 14.sp,
    val font_size_15: TextUnit = 15.sp,
    val font_size_16: TextUnit = 16.sp,
    val font_size_18: TextUnit = 18.sp,
) {
    companion object {
        val HAIRLINE = 1.dp
    }
}

/**
 * Because the local is static, providing a different Dimensions recomposes the whole subtree below
 * it, not only its readers.
 */
val LocalDim = staticCompositionLocalOf { Dimensions() }
