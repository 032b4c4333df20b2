// Stand-in for play-services-ads' FullScreenContentCallback (play-services-ads-api, not served): events of
// a full-screen ad once shown.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
