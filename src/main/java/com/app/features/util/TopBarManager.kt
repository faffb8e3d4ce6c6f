package com.app.features.util

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf

/**
 * What the main scaffold's top bar shows, set by the screen on display.
 */
object TopBarManager {

    class TopBar(
        val title: String,
        val icon: Int,
        val onIconClick: () -> Unit,
        val onAction1: () -> Unit,
        val actionText1: String,
    )

    val topBar = mutableStateOf(TopBar("", 0, {}, {}, ""))

    /**
     * icon 0 shows no icon; an empty actionText1 shows no action.
     */
    @Composable
    fun SetupTopBar(
        title: String,
        icon: Int,
        onIconClick: () -> Unit,
        onAction1: () -> Unit = {},
        actionText1: String = "",
    ) {
        LaunchedEffect(title, icon, actionText1) {
            topBar.value = TopBar(title, icon, onIconClick, onAction1, actionText1)
        }
    }
}
