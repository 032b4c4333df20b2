// Stand-in for the Giphy SDK's RenditionType (com.giphy.sdk, not served here): the rendition the picker shows.
package com.giphy.sdk.core.models.enums;

/**
 * Only fixedWidth; the SDK's enum has many values.
 */
public enum RenditionType {
    fixedWidth
}
