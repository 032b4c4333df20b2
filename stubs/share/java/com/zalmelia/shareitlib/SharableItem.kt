// Stand-in for the share library's (com.zalmelia.shareitlib) SharableItem, written from its caller
// Share.kt: what to share. A web pictureUrl is shared as an image with the text; data is the text,
// and shareAppLink adds downloadOurAppMessage (or a default) with the store link of the app.
package com.zalmelia.shareitlib

data class SharableItem(
    val pictureUrl: String = "",
    val data: String = "",
    val shareAppLink: Boolean = false,
    val downloadOurAppMessage: String = ""
)
