package com.app.features.util

import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds the main scaffold's drawer; MainActivity hands in its state and a scope of its composition.
 */
object NavDrawerManager {
    var drawerState = DrawerState(DrawerValue.Closed)
    lateinit var scope: CoroutineScope

    fun toggleDrawer() {
        scope.launch { if (drawerState.isOpen) drawerState.close() else drawerState.open() }
    }
}
