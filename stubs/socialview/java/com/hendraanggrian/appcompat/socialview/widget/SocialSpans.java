// Part of the socialview stand-in (com.hendraanggrian.appcompat.socialview, not served here): finds
// mentions, hashtags and links in a text and colours them; where a click listener is set, they are
// clickable and the listener gets the mention or hashtag name (the pattern's first group, when it has
// one) or the whole link.
package com.hendraanggrian.appcompat.socialview.widget;

import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SocialSpans {
    Pattern mentionPattern = Pattern.compile("@(\\w+)");
    Pattern hashtagPattern = Pattern.compile("#(\\w+)");
    boolean mentionEnabled = true;
    boolean hashtagEnabled = true;
    boolean hyperlinkEnabled = true;
    int mentionColor;
    int hashtagColor;
    int hyperlinkColor;
    SocialView.OnClickListener onMentionClick;
    SocialView.OnClickListener onHyperlinkClick;

    SocialSpans(int defaultColor) {
        mentionColor = hashtagColor = hyperlinkColor = defaultColor;
    }

    /** Replaces the spans of this class in text; returns true if any of them is clickable. */
    boolean apply(SocialView view, Spannable text) {
        for (Object span : text.getSpans(0, text.length(), Mark.class)) text.removeSpan(span);
        for (Object span : text.getSpans(0, text.length(), Link.class)) text.removeSpan(span);
        boolean clickable = false;
        if (hashtagEnabled) clickable |= mark(view, text, hashtagPattern, true, hashtagColor, null, false);
        if (mentionEnabled) clickable |= mark(view, text, mentionPattern, true, mentionColor, onMentionClick, false);
        if (hyperlinkEnabled) clickable |= mark(view, text, Patterns.WEB_URL, false, hyperlinkColor, onHyperlinkClick, true);
        return clickable;
    }

    private static boolean mark(SocialView view, Spannable text, Pattern pattern, boolean useGroup, int color,
            SocialView.OnClickListener listener, boolean underline) {
        boolean found = false;
        Matcher m = pattern.matcher(text);
        while (m.find()) {
            int group = useGroup && m.groupCount() >= 1 && m.group(1) != null ? 1 : 0;
            int start = m.start(group);
            int end = m.end(group);
            if (end <= start) continue;
            CharSequence value = text.subSequence(start, end).toString();
            // The '@' or '#' before a name is coloured with it.
            if (group == 1 && start > 0 && "@#".indexOf(text.charAt(start - 1)) >= 0) start--;
            if (listener != null) {
                text.setSpan(new Link(view, value, color, listener, underline), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                found = true;
            } else {
                text.setSpan(new Mark(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return found;
    }

    static final class Mark extends ForegroundColorSpan {
        Mark(int color) {
            super(color);
        }
    }

    static final class Link extends ClickableSpan {
        private final SocialView view;
        private final CharSequence value;
        private final int color;
        private final SocialView.OnClickListener listener;
        private final boolean underline;

        Link(SocialView view, CharSequence value, int color, SocialView.OnClickListener listener, boolean underline) {
            this.view = view;
            this.value = value;
            this.color = color;
            this.listener = listener;
            this.underline = underline;
        }

        @Override
        public void onClick(@NonNull View widget) {
            listener.onClick(view, value);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setColor(color);
            ds.setUnderlineText(underline);
        }
    }
}
