// Stand-in for the Giphy SDK's MediaResponse (com.giphy.sdk, not served here): GPHCore.gifById's answer.
package com.giphy.sdk.core.network.response;

import com.giphy.sdk.core.models.Media;

public class MediaResponse {
    private final Media data;

    public MediaResponse(Media data) {
        this.data = data;
    }

    public Media getData() {
        return data;
    }
}
