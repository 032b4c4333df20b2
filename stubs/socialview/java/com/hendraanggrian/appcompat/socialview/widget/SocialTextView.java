// Stand-in for socialview's SocialTextView (com.hendraanggrian.appcompat.socialview, not served here),
// with the members MessagesAdapter calls: mentions, hashtags and links in its text are coloured, and
// mentions and links are clickable through the listeners set on it.
package com.hendraanggrian.appcompat.socialview.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.regex.Pattern;

/**
 * Keeps one SocialSpans, built with the link text colour, which every setter updates and
 * reapplies; each setText forces a spannable buffer, and when apply returns true the view switches
 * to LinkMovementMethod so clicks reach the listeners.
 */
public class SocialTextView extends AppCompatTextView implements SocialView {
    private final SocialSpans spans;

    public SocialTextView(Context context) {
        this(context, null);
    }

    public SocialTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        spans = new SocialSpans(getLinkTextColors().getDefaultColor());
        setText(getText());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, BufferType.SPANNABLE);
        if (spans != null) refresh();
    }

    private void refresh() {
        if (spans.apply(this, (Spannable) getText()) && !(getMovementMethod() instanceof LinkMovementMethod)) {
            setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public void setMentionColor(int color) {
        spans.mentionColor = color;
        refresh();
    }

    public void setHashtagColor(int color) {
        spans.hashtagColor = color;
        refresh();
    }

    public void setHyperlinkColor(int color) {
        spans.hyperlinkColor = color;
        refresh();
    }

    public void setHashtagEnabled(boolean enabled) {
        spans.hashtagEnabled = enabled;
        refresh();
    }

    public void setHyperlinkEnabled(boolean enabled) {
        spans.hyperlinkEnabled = enabled;
        refresh();
    }

    public void setMentionPattern(Pattern pattern) {
        spans.mentionPattern = pattern;
        refresh();
    }

    public void setHashtagPattern(Pattern pattern) {
        spans.hashtagPattern = pattern;
        refresh();
    }

    public void setOnMentionClickListener(SocialView.OnClickListener listener) {
        spans.onMentionClick = listener;
        refresh();
    }

    public void setOnHyperlinkClickListener(SocialView.OnClickListener listener) {
        spans.onHyperlinkClick = listener;
        refresh();
    }
}
