// Stand-in for play-services-ads' LoadAdError (play-services-ads-api, not served): why an ad did not load.
package com.google.android.gms.ads;

public class LoadAdError {

    /**
     * Stores the code but offers no getter for it, unlike the library's LoadAdError, which reports
     * it through getCode.
     */
    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
