// Stand-in for socialview's SocialView (com.hendraanggrian.appcompat.socialview, not served here): the
// type of SocialTextView / SocialEditText that their click listeners receive.
package com.hendraanggrian.appcompat.socialview.widget;

import androidx.annotation.NonNull;

public interface SocialView {
    interface OnClickListener {
        void onClick(@NonNull SocialView view, @NonNull CharSequence text);
    }
}
