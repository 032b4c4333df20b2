// Stand-in for the Giphy SDK's Image model (com.giphy.sdk, not served here): one rendition of a media item.
package com.giphy.sdk.core.models;

import java.io.Serializable;

/**
 * Keeps only the GIF URL, unlike the SDK's Image.
 */
public class Image implements Serializable {
    private final String gifUrl;

    public Image(String gifUrl) {
        this.gifUrl = gifUrl;
    }

    public String getGifUrl() {
        return gifUrl;
    }
}
