/*
 * Overrides FileProvider.getType so that image bytes are checked only when the superclass yields
 * application/octet-stream. Any other result, including null, is returned unchanged. Otherwise the
 * file is opened and its header is classified by Glide's parser. GIF, JPEG, PNG and WebP are
 * mapped to MIME types through MimeTypeMap by extension.
 */
package com.zalmelia.shareitlib

import android.net.Uri
import android.text.TextUtils
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import java.io.FileInputStream

/**
 * Reports a concrete image MIME type, read from the file header, for shared files
 * that would otherwise be typed as application/octet-stream.
 */
class ShareFileProvider : FileProvider() {

    /**
     * Reads the leading bytes of a stream to recognise the image format.
     */
    @JvmField
    val imageHeaderParser =
        com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser()

    override fun getType(uri: Uri): String? {
        var superMime = super.getType(uri)
        if (!TextUtils.equals(superMime, "application/octet-stream")) {
            return superMime
        }

        try {
            // Opens the file read-only. A null descriptor skips detection and keeps
            // application/octet-stream.
            openFile(uri, "r")?.use {
                FileInputStream(it.fileDescriptor).use { inputStream ->
                    val imageType = imageHeaderParser.getType(inputStream)
                    superMime = superMime ?: "image/jpeg"
                    // For example, a PNG with alpha yields PNG_A and maps to the png type, while
                    // an unrecognised header keeps application/octet-stream.
                    superMime = when (imageType) {
                        com.bumptech.glide.load.ImageHeaderParser.ImageType.GIF ->
                            MimeTypeMap.getSingleton()
                                .getMimeTypeFromExtension("gif")
                        com.bumptech.glide.load.ImageHeaderParser.ImageType.JPEG ->
                            MimeTypeMap.getSingleton()
                                .getMimeTypeFromExtension("jpg")
                        com.bumptech.glide.load.ImageHeaderParser.ImageType.PNG_A,
                        com.bumptech.glide.load.ImageHeaderParser.ImageType.PNG ->
                            MimeTypeMap.getSingleton()
                                .getMimeTypeFromExtension("png")
                        com.bumptech.glide.load.ImageHeaderParser.ImageType.WEBP_A,
                        com.bumptech.glide.load.ImageHeaderParser.ImageType.WEBP ->
                            MimeTypeMap.getSingleton()
                                .getMimeTypeFromExtension("webp")
                        else -> superMime
                    }
                }
            }
        } catch (e: Exception) {
            // Any open or parse failure is printed, and the octet-stream type from the superclass
            // is returned.
            e.printStackTrace()
        }
        return superMime
    }
}
