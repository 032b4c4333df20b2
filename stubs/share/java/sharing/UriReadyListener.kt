// Stand-in for the share library's (com.zalmelia.shareitlib) lambda that Share.item passes to
// getUriFromImageUrl in its onUriReady place (it holds the Share, the item and onFinish):
// the picture is ready as a content Uri, so the image share is started with it.
package sharing

import android.net.Uri
import com.zalmelia.shareitlib.Share
import com.zalmelia.shareitlib.SharableItem

class UriReadyListener(
    private val share: Share,
    private val item: SharableItem,
    private val onFinish: (Boolean, String) -> Unit
) : (Uri) -> Unit {
    override fun invoke(uri: Uri) {
        share.igniteImageIntent(share.context, item, uri, onFinish)
    }
}
