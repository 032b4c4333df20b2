// Stand-in for the share library's (com.zalmelia.shareitlib) lambda that Share.item passes to
// getUriFromImageUrl in its onFail place (it holds the item, onFinish, the Share and
// onStart): the picture could not be fetched, so the item is shared as text only (Share.item with no
// picture takes that path).
package sharing

import com.zalmelia.shareitlib.Share
import com.zalmelia.shareitlib.SharableItem

class UriFailListener(
    private val item: SharableItem,
    private val onFinish: (Boolean, String) -> Unit,
    private val share: Share,
    private val onStart: () -> Unit
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        share.item(item.copy(pictureUrl = ""), onStart, onFinish)
    }
}
