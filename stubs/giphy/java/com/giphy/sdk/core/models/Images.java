// Stand-in for the Giphy SDK's Images model (com.giphy.sdk, not served here): the renditions of a media
// item (ChatFragment reads the fixed-width one).
package com.giphy.sdk.core.models;

import java.io.Serializable;

/**
 * Only fixedWidth here; the SDK's Images holds many renditions.
 */
public class Images implements Serializable {
    private final Image fixedWidth;

    public Images(Image fixedWidth) {
        this.fixedWidth = fixedWidth;
    }

    public Image getFixedWidth() {
        return fixedWidth;
    }
}
