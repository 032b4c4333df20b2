// Stand-in for the Giphy SDK's GPHSettings (com.giphy.sdk, not served here), with the setters
// ChatFragment calls; GiphyDialogFragment reads them.
package com.giphy.sdk.ui;

import com.giphy.sdk.core.models.enums.RenditionType;
import com.giphy.sdk.ui.drawables.ImageFormat;
import com.giphy.sdk.ui.themes.GPHTheme;

import java.io.Serializable;

/**
 * imageFormat, renditionType and showCheckeredBackground are stored but have no getter, so the
 * stub dialog ignores them, while the SDK's picker applies these settings.
 */
public class GPHSettings implements Serializable {
    GPHTheme theme = GPHTheme.Light;
    ImageFormat imageFormat = ImageFormat.WEBP;
    RenditionType renditionType = RenditionType.fixedWidth;
    boolean showCheckeredBackground;
    GPHContentType[] mediaTypeConfig = {GPHContentType.gif, GPHContentType.sticker, GPHContentType.emoji};
    GPHContentType selectedContentType = GPHContentType.gif;
    int stickerColumnCount = 3;

    public void setTheme(GPHTheme theme) {
        this.theme = theme;
    }

    public void setImageFormat(ImageFormat imageFormat) {
        this.imageFormat = imageFormat;
    }

    public void setRenditionType(RenditionType renditionType) {
        this.renditionType = renditionType;
    }

    public void setShowCheckeredBackground(boolean showCheckeredBackground) {
        this.showCheckeredBackground = showCheckeredBackground;
    }

    public void setMediaTypeConfig(GPHContentType[] mediaTypeConfig) {
        this.mediaTypeConfig = mediaTypeConfig;
    }

    public void setSelectedContentType(GPHContentType selectedContentType) {
        this.selectedContentType = selectedContentType;
    }

    public void setStickerColumnCount(int stickerColumnCount) {
        this.stickerColumnCount = stickerColumnCount;
    }

    public GPHTheme getTheme() {
        return theme;
    }

    public GPHContentType[] getMediaTypeConfig() {
        return mediaTypeConfig;
    }

    public GPHContentType getSelectedContentType() {
        return selectedContentType;
    }

    public int getStickerColumnCount() {
        return stickerColumnCount;
    }
}
