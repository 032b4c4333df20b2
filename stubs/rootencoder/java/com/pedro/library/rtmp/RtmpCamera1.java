// Stand-in for RootEncoder's RtmpCamera1 (com.pedro.library.rtmp), which is not served: the camera with
// its preview on a LightOpenGlView, the microphone, and the RTMP stream they feed. Camera, microphone
// and RTMP server are a device, here a plain one: it keeps its state (preview, stream, which camera,
// audio muted) and reports the stream's connection to the ConnectCheckerRtmp.
package com.pedro.library.rtmp;

import com.pedro.library.view.LightOpenGlView;
import com.pedro.rtmp.utils.ConnectCheckerRtmp;

public class RtmpCamera1 {

    private final LightOpenGlView openGlView;
    private final ConnectCheckerRtmp connectChecker;
    private boolean onPreview;
    private boolean streaming;
    private boolean frontCamera = true;
    private boolean audioMuted;

    public RtmpCamera1(LightOpenGlView openGlView, ConnectCheckerRtmp connectChecker) {
        this.openGlView = openGlView;
        this.connectChecker = connectChecker;
    }

    public boolean prepareAudio() {
        return true;
    }

    public boolean prepareVideo() {
        return true;
    }

    public void startPreview() {
        onPreview = true;
    }

    public void stopPreview() {
        onPreview = false;
    }

    public boolean isOnPreview() {
        return onPreview;
    }

    /**
     * Starts sending to the server at this rtmp:// (or rtmps://) URL; any other URL fails.
     */
    public void startStream(String url) {
        connectChecker.onConnectionStartedRtmp(url);
        if (url == null || !(url.startsWith("rtmp://") || url.startsWith("rtmps://"))) {
            connectChecker.onConnectionFailedRtmp("Endpoint malformed, should be: rtmp://ip:port/appname/streamname");
            return;
        }
        streaming = true;
        onPreview = true;
        connectChecker.onConnectionSuccessRtmp();
    }

    public void stopStream() {
        if (streaming) {
            streaming = false;
            connectChecker.onDisconnectRtmp();
        }
    }

    public boolean isStreaming() {
        return streaming;
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public void disableAudio() {
        audioMuted = true;
    }

    public void enableAudio() {
        audioMuted = false;
    }

    public boolean isAudioMuted() {
        return audioMuted;
    }
}
