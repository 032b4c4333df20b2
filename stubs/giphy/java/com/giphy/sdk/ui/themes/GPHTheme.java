// Stand-in for the Giphy SDK's GPHTheme (com.giphy.sdk, not served here): the picker's colours.
package com.giphy.sdk.ui.themes;

public enum GPHTheme {
    Dark, Light
}
