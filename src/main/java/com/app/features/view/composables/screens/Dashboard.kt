/*
 * Shows the session list as the main graph's start screen. Sessions flow from an activity-scoped
 * SessionsViewModel through LiveData into local state. Tapping one hands a one-item playlist to
 * the activity-scoped PlayerViewModel and opens Player. On first composition the screen decides,
 * once, whether the support popup or the reminder popup appears.
 */
package com.app.features.view.composables.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel

import com.app.R
import com.app.core.extension.findActivity
import com.app.core.extension.observe
import com.app.features.model.Session
import com.app.features.util.ApptentiveManager
import com.app.features.util.Constants
import com.app.features.util.TopBarManager
import com.app.features.view.composables.destinations.PlayerDestination
import com.app.features.view.composables.navigation.MainNavGraph
import com.app.features.viewModel.PlayerViewModel
import com.app.features.viewModel.SessionsViewModel
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.navigation.DestinationsNavigator

/**
 * Codes for which popup is up; they are held in one int state, so at most one popup shows.
 */
private const val NO_POPUP = 0
private const val SUPPORT_POPUP = 1
private const val REMINDER_POPUP = 2

/**
 * Lists the sessions; a tap plays one. Shows the support or the reminder popup when they are due.
 */
@MainNavGraph(start = true)
@Destination
@Composable
fun Dashboard(navigator: DestinationsNavigator) {
    val lifecycleOwner = LocalLifecycleOwner.current
    // Both ViewModels are scoped to the activity, so Player later gets this same PlayerViewModel
    // and its playlist.
    val activity = LocalContext.current.findActivity() as ViewModelStoreOwner
    val sessionsViewModel: SessionsViewModel = viewModel(viewModelStoreOwner = activity)
    val playerViewModel: PlayerViewModel = viewModel(viewModelStoreOwner = activity)
    var sessions by remember { mutableStateOf<List<Session>>(emptyList()) }
    // Decided once per entry into composition. Support wins when both are due, and the reminder
    // check runs only when support is not due.
    var popup by remember {
        mutableIntStateOf(
            when {
                ApptentiveManager.checkToShowSupportPopup() -> SUPPORT_POPUP
                ApptentiveManager.checkToShowReminderPopup() -> REMINDER_POPUP
                else -> NO_POPUP
            }
        )
    }

    TopBarManager.SetupTopBar(stringResource(R.string.app_name), R.drawable.ic_menu, ToggleDrawerAction)

    LaunchedEffect(Unit) {
        // LiveData replays its latest value to a new observer, so returning to the screen shows
        // the list without waiting.
        observe(lifecycleOwner, sessionsViewModel.sessionsList) { sessions = it }
        // Loads only when nothing has been loaded yet, so the activity-scoped list is reused on
        // return.
        if (sessionsViewModel.sessionsList.value == null) sessionsViewModel.getAllSessions()
    }

    LazyColumn {
        items(sessions) { session ->
            ListItem(
                headlineContent = { Text(session.title) },
                modifier = Modifier.clickable {
                    // The playlist is set before navigating so that Player finds it on its first
                    // frame.
                    playerViewModel.setPlaylistToPlay(listOf(session))
                    navigator.navigate(PlayerDestination(fromIntro = false))
                }
            )
        }
    }

    if (popup != NO_POPUP) {
        // Used by both the button and an outside tap, so either way counts as closing the popup.
        val close = {
            if (popup == REMINDER_POPUP) Constants.reminderDismissed = true
            popup = NO_POPUP
        }
        AlertDialog(
            onDismissRequest = close,
            confirmButton = { TextButton(onClick = close) { Text("Close") } },
            text = {
                Text(
                    if (popup == SUPPORT_POPUP) "Enjoying the app? Tell us how we can make it better."
                    else "Set a daily reminder to make relaxing a habit."
                )
            }
        )
    }
}
