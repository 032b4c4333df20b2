// Stand-in for socialview's SocialEditText (com.hendraanggrian.appcompat.socialview, not served here),
// with the members ChatFragment calls: mentions (and hashtags and links, when enabled) are coloured
// as the user types.
package com.hendraanggrian.appcompat.socialview.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.regex.Pattern;

public class SocialEditText extends AppCompatEditText implements SocialView {
    private final SocialSpans spans;

    public SocialEditText(Context context) {
        this(context, null);
    }

    public SocialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        spans = new SocialSpans(getLinkTextColors().getDefaultColor());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                spans.apply(SocialEditText.this, s);
            }
        });
        refresh();
    }

    private void refresh() {
        Editable text = getText();
        if (text != null) spans.apply(this, text);
    }

    public void setMentionColor(int color) {
        spans.mentionColor = color;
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
}
