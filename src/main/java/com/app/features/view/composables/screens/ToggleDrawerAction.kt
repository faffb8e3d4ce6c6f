/*
 * Toggles the drawer through NavDrawerManager whenever this shared callback is invoked.
 */
package com.app.features.view.composables.screens

import com.app.features.util.NavDrawerManager

object ToggleDrawerAction : () -> Unit {
    override fun invoke() {
        NavDrawerManager.toggleDrawer()
    }
}
