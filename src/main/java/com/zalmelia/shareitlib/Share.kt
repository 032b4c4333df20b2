/*
 * Shares a SharableItem through the system chooser with an ACTION_SEND intent. item picks the
 * path: a valid web picture URL goes through getUriFromImageUrl with fail and ready listeners
 * holding this Share, the item and the callbacks, otherwise the item is sent as plain text.
 * Results come back through onFinish(success, message).
 */
package com.zalmelia.shareitlib

import sharing.UriFailListener
import sharing.UriReadyListener
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.StrictMode
import android.util.Patterns

class Share {
    internal val context:Context
    private constructor(context: Context) {
        this.context = context
    }
    companion object{
        /**
         * Only way to build a Share, since the constructor is private.
         */
        fun with(context: Context):Share{
            return Share(context)
        }
    }

    internal fun igniteImageIntent(
        context: Context,
        item: SharableItem,
        uri: Uri?,
        onFinish: (Boolean, String) -> Unit
    ) {
        try {
            // Replace the VM policy so the image uri can be passed to other apps
            StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "image/*"
            if (uri != null) {
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
            }
            shareIntent.putExtra(Intent.EXTRA_TEXT, buildShareText(item))
            shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            context.startActivity(Intent.createChooser(shareIntent, "Share"))
            // Success means the chooser opened, not that the user shared anything.
            onFinish.invoke(true, "")
        } catch (e: Exception) {
            // Any failure here, startActivity included, is reported through onFinish instead of
            // thrown.
            onFinish.invoke(false, e.localizedMessage ?: "Unknown Error!")
        }
    }

    /**
     * Joins the item's data with an optional store-link line. Example: data "Hi", shareAppLink
     * true and an empty downloadOurAppMessage give "Hi", a newline and a space, the default
     * message, then the store link built from this app's package name; with shareAppLink false the
     * result is just "Hi".
     */
    private fun buildShareText(item: SharableItem):String{
        return (
                if (item.data.isNotEmpty()) {
                    item.data
                } else ""
                ) + (
                if (item.shareAppLink){
                    "\n " +
                            ( if (item.downloadOurAppMessage.isNotEmpty())
                                item.downloadOurAppMessage
                            else "You can download our app from"
                            ) + " https://play.google.com/store/apps/details?id=${context.packageName}"
                }else ""
                )
    }


    private fun shareTextOnly(
        onStart: () -> Unit,
        context: Context,
        item: SharableItem,
        onFinish: (Boolean, String) -> Unit
    ) {
        onStart.invoke()
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_TEXT, buildShareText(item))
        shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // Unlike the image path, exceptions here aren't caught and reach the caller of item.
        context.startActivity(Intent.createChooser(shareIntent, "Share"))
        onFinish.invoke(true, "")
    }

    fun item(itemSpecs : SharableItem, onStart: () -> Unit, onFinish : (Boolean,String)->Unit){
        // An empty or non-matching pictureUrl falls back to text-only sharing, which calls onStart
        // itself.
        if(itemSpecs.pictureUrl.isNotEmpty() && Patterns.WEB_URL.matcher(itemSpecs.pictureUrl).matches()){
            onStart()
            context.getUriFromImageUrl(
                itemSpecs.pictureUrl,
                UriFailListener(itemSpecs, onFinish, this, onStart),
                UriReadyListener(this, itemSpecs, onFinish)
            )
        }else
            shareTextOnly(onStart, context, itemSpecs, onFinish)
    }
}
