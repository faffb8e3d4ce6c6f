/*
 * Plays the current session with a seek slider and a play/pause button. All playback state lives
 * in the activity-scoped PlayerViewModel. This screen polls its position twice a second while
 * shown, and reads session, duration and isPlaying to draw. System back and the top bar icon both
 * run leave, which pauses playback before navigating away.
 */
package com.app.features.view.composables.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel

import com.app.R
import com.app.core.extension.findActivity
import com.app.features.util.TopBarManager
import com.app.features.view.composables.NavGraphs
import com.app.features.view.composables.components.BackgroundImage
import com.app.features.view.composables.destinations.DashboardDestination
import com.app.features.view.composables.navigation.MainNavGraph
import com.app.features.viewModel.PlayerViewModel
import com.app.ui.theme.LocalDim
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.navigation.DestinationsNavigator

import kotlinx.coroutines.delay

/**
 * Plays PlayerViewModel's playlist. Opened from the intro, leaving it goes to the dashboard.
 */
@MainNavGraph
@Destination
@Composable
fun Player(navigator: DestinationsNavigator, fromIntro: Boolean) {
    // Activity scope gives the same instance that the Dashboard filled with a playlist.
    val playerViewModel: PlayerViewModel =
        viewModel(viewModelStoreOwner = LocalContext.current.findActivity() as ViewModelStoreOwner)
    val session = playerViewModel.session.value
    val duration = playerViewModel.duration.intValue
    // Holds the drag value while the thumb moves, so polled positions do not pull it back; null
    // means no drag is under way.
    var seeking by remember { mutableStateOf<Float?>(null) }

    val leave = {
        if (playerViewModel.isPlaying.value) playerViewModel.togglePlay()
        if (fromIntro) {
            // From the intro, this pops the whole main graph, start screen included, before adding
            // the Dashboard.
            navigator.navigate(DashboardDestination) { popUpTo(NavGraphs.main.route) { inclusive = true } }
        } else {
            navigator.popBackStack()
        }
    }
    BackHandler { leave() }
    // The title follows the session, because SetupTopBar republishes whenever the title changes,
    // such as once a session is loaded.
    TopBarManager.SetupTopBar(session?.title ?: "", R.drawable.ic_back, { leave() })

    // The loop is cancelled when Player leaves composition, which stops the polling.
    LaunchedEffect(Unit) {
        while (true) {
            playerViewModel.updatePosition()
            delay(500)
        }
    }

    BackgroundImage()
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
        modifier = Modifier.fillMaxSize().padding(LocalDim.current.dimens_16)
    ) {
        Text(session?.title ?: "", fontSize = LocalDim.current.font_size_18)
        // The range is at least 0..1, so an unloaded duration of 0 still gives a nonzero span.
        // Releasing the thumb seeks once to the dragged value.
        Slider(
            value = seeking ?: playerViewModel.position.intValue.toFloat(),
            onValueChange = { seeking = it },
            onValueChangeFinished = {
                seeking?.let { playerViewModel.seekTo(it.toInt()) }
                seeking = null
            },
            valueRange = 0f..duration.coerceAtLeast(1).toFloat(),
            modifier = Modifier.semantics { contentDescription = "Position" },
            thumb = { PlayerSliderThumb(it) }
        )
        Text("${formatTime(playerViewModel.position.intValue)} / ${formatTime(duration)}")
        Button(onClick = { playerViewModel.togglePlay() }) {
            Text(if (playerViewModel.isPlaying.value) "Pause" else "Play")
        }
    }
}

/**
 * Minutes are not capped at 59: 125000 ms gives 2:05, and 3725000 ms gives 62:05.
 */
private fun formatTime(millis: Int) = "%d:%02d".format(millis / 60000, millis / 1000 % 60)
