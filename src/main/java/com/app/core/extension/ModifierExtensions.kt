package com.app.core.extension

import android.os.SystemClock

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.Dp

// Screen height the layouts were designed for; scaledHeight stretches or shrinks to the real one.
private const val DESIGN_HEIGHT_DP = 780f
private const val SINGLE_CLICK_MS = 600L

fun Modifier.clickableNoRipple(onClick: () -> Unit) = composed {
    clickable(remember { MutableInteractionSource() }, indication = null, onClick = onClick)
}

/**
 * A second tap within SINGLE_CLICK_MS of the last handled one is ignored.
 */
fun Modifier.clickableSingle(onClick: () -> Unit) = composed {
    val last = remember { longArrayOf(-SINGLE_CLICK_MS) }
    clickable {
        val now = SystemClock.elapsedRealtime()
        if (now - last[0] >= SINGLE_CLICK_MS) {
            last[0] = now
            onClick()
        }
    }
}

fun Modifier.scaledHeight(height: Dp) = composed {
    height(height * (LocalConfiguration.current.screenHeightDp / DESIGN_HEIGHT_DP))
}
