package app.platform.compat;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.OnReceiveContentViewBehavior;
import androidx.core.view.ViewCompat;

public final class ContentReceiveBehavior implements OnReceiveContentViewBehavior {
    @Override
    public final androidx.core.view.ContentInfoCompat onReceiveContent(
            androidx.core.view.ContentInfoCompat payload) {
        int overScrollMode = ViewCompat.OVER_SCROLL_ALWAYS;
        // Returns the payload unchanged, so none of the content is consumed here.
        return payload;
    }
}
