// Stand-in for the Giphy SDK's GPHContentType (com.giphy.sdk, not served here): the picker's tabs.
package com.giphy.sdk.ui;

public enum GPHContentType {
    recents, sticker, emoji, gif
}
