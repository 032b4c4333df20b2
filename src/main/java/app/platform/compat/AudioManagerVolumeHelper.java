/*
 * Reads the lowest volume index of the music stream from AudioManager.
 */
package app.platform.compat;

import android.media.AudioManager;

public final class AudioManagerVolumeHelper {
    public static int getMinStreamVolume(AudioManager am) {
        return am.getStreamMinVolume(AudioManager.STREAM_MUSIC);
    }
}
