// Stand-in for the voice-recorder library's (com.belvatix.audiorecorder) MediaPlayListener, written
// from its caller worker/Player.kt.
package com.belvatix.audiorecorder.worker;

public interface MediaPlayListener {
    void onStartMedia();

    void onStopMedia();
}
