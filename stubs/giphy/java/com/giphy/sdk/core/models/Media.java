// Stand-in for the Giphy SDK's Media model (com.giphy.sdk, not served here): one GIF, sticker or emoji.
package com.giphy.sdk.core.models;

import java.io.Serializable;

/**
 * Only id and images, unlike the SDK's Media.
 */
public class Media implements Serializable {
    private final String id;
    private final Images images;

    public Media(String id, Images images) {
        this.id = id;
        this.images = images;
    }

    public String getId() {
        return id;
    }

    public Images getImages() {
        return images;
    }
}
