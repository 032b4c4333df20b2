// Stand-in for the Giphy SDK's GPHMediaPreview (com.giphy.sdk, not served here): a popup; the only
// member named by project code (fragment/ClickForwarder.kt) is PopupWindow's dismiss().
package com.giphy.sdk.ui.views;

import android.widget.PopupWindow;

/**
 * Empty, unlike the SDK's preview popup.
 */
public class GPHMediaPreview extends PopupWindow {
}
