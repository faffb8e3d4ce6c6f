/*
 * Plays sessions in order on a single MediaPlayer and mirrors its state in Compose state for the
 * screen. setPlaylistToPlay replaces the list and starts its first entry. Each completion starts
 * the next index, and running past the end stops playback with the last session still shown. The
 * player does not push its position, so the screen must call updatePosition to refresh it.
 */
package com.app.features.viewModel

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel

import com.app.features.model.Session

import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject

/**
 * Plays a playlist of sessions, one after another, with Android's MediaPlayer.
 */
@HiltViewModel
class PlayerViewModel @Inject constructor(
    @ApplicationContext private val context: Context
) : ViewModel() {

    private var playlist: List<Session> = emptyList()
    private var mediaPlayer: MediaPlayer? = null

    val session = mutableStateOf<Session?>(null)
    val isPlaying = mutableStateOf(false)
    val position = mutableIntStateOf(0)
    val duration = mutableIntStateOf(0)

    fun setPlaylistToPlay(sessions: List<Session>) {
        playlist = sessions
        play(0)
    }

    private fun play(index: Int) {
        // Releasing first also zeroes position and clears isPlaying, so with 3 sessions the last
        // one's completion calls play(3), which finds nothing and stops there.
        release()
        val next = playlist.getOrNull(index) ?: return
        session.value = next
        mediaPlayer = MediaPlayer().apply {
            setDataSource(context, Uri.parse("android.resource://${context.packageName}/raw/${next.audio}"))
            setOnCompletionListener { play(index + 1) }
            prepare()
            start()
        }
        duration.intValue = mediaPlayer?.duration ?: 0
        isPlaying.value = true
    }

    fun togglePlay() {
        val player = mediaPlayer ?: return
        if (player.isPlaying) player.pause() else player.start()
        isPlaying.value = player.isPlaying
    }

    fun seekTo(millis: Int) {
        mediaPlayer?.seekTo(millis)
        // Position is set at once, without waiting for updatePosition, and is set even when there
        // is no player.
        position.intValue = millis
    }

    fun updatePosition() {
        position.intValue = mediaPlayer?.currentPosition ?: 0
    }

    private fun release() {
        mediaPlayer?.release()
        mediaPlayer = null
        isPlaying.value = false
        position.intValue = 0
    }

    override fun onCleared() = release()
}
