// Stand-in for the media-picker library's (com.melvora, "Lassi") MiMedia: one picked file. The picker
// returns a list of these under "selected_media" (ChatFragment reads it with getSerializableExtra).
package com.melvora.data.media

import java.io.Serializable

data class MiMedia(val path: String?) : Serializable
