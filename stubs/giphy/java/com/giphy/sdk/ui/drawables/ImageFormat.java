// Stand-in for the Giphy SDK's ImageFormat (com.giphy.sdk, not served here).
package com.giphy.sdk.ui.drawables;

public enum ImageFormat {
    WEBP
}
