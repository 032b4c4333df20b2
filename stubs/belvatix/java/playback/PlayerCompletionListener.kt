// Stand-in for the voice-recorder library's (com.belvatix.audiorecorder) completion lambda that
// worker/Player.kt sets on its MediaPlayer: at the end of the audio the player stops, which tells its
// MediaPlayListener.
package playback

import android.media.MediaPlayer
import com.belvatix.audiorecorder.worker.Player

class PlayerCompletionListener(private val player: Player) : MediaPlayer.OnCompletionListener {
    override fun onCompletion(mp: MediaPlayer?) {
        player.stopPlaying()
    }
}
