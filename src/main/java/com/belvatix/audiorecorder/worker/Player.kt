/*
 * Wraps one Android MediaPlayer: injectMedia loads and synchronously prepares a source, start and
 * stop drive playback and notify the optional listener, and reset releases the player.
 */
package com.belvatix.audiorecorder.worker

import android.media.MediaPlayer
import playback.PlayerCompletionListener

class Player(private val listener: MediaPlayListener?) {
    var player: MediaPlayer? = null

    init {
        player = MediaPlayer()
    }

    fun init() {
        player = MediaPlayer()
    }

    fun injectMedia(audioUri: String?) {
        try {
            player!!.setDataSource(audioUri)
            player!!.prepare()
            player!!.setOnCompletionListener(
                PlayerCompletionListener(this)
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun startPlaying() {
        player?.start()
        listener?.onStartMedia()
    }

    fun stopPlaying() {
        // Pauses rather than stops, so startPlaying resumes from the same position; the listener
        // is told even if nothing was playing.
        player?.takeIf { it.isPlaying }?.pause()
        listener?.onStopMedia()
    }

    fun reset() {
        // After reset, call init before injectMedia, or the null player's exception is only
        // printed.
        if (player != null) {
            player!!.release()
            player = null
        }
    }
}
