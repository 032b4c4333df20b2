// Stand-in for RootEncoder's ConnectCheckerRtmp (com.pedro.rtmp.utils), which is not served: what an RTMP
// stream reports to its caller.
package com.pedro.rtmp.utils;

public interface ConnectCheckerRtmp {

    void onConnectionStartedRtmp(String rtmpUrl);

    void onConnectionSuccessRtmp();

    void onConnectionFailedRtmp(String reason);

    void onDisconnectRtmp();
}
