// Stand-in for the voice-recorder library's (com.belvatix.audiorecorder) AudioRecordListener, as
// ChatFragment implements it: VoiceSenderDialog reports the recording through these calls.
package com.belvatix.audiorecorder.worker;

public interface AudioRecordListener {
    /** Recording is about to start. */
    void onReadyForRecord();

    /** The recording is finished; path is the audio file. */
    void onAudioReady(String path);

    /** Recording could not be made; message says why. */
    void onRecordFailed(String message);
}
