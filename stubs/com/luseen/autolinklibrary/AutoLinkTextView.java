// Stand-in for the auto-link text view library (not served here): a TextView that makes hashtags and URLs clickable.
package com.luseen.autolinklibrary;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AutoLinkTextView extends TextView {

    private static final Pattern HASHTAG = Pattern.compile("(?<![\\p{L}0-9_])#[\\p{L}0-9_]+");

    private final List<AutoLinkMode> modes = new ArrayList<>();
    private AutoLinkOnClickListener autoLinkOnClickListener;
    private int hashtagModeColor;
    private int urlModeColor;

    public AutoLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int linkColor = getLinkTextColors() != null ? getLinkTextColors().getDefaultColor() : getCurrentTextColor();
        hashtagModeColor = linkColor;
        urlModeColor = linkColor;
    }

    public void addAutoLinkMode(AutoLinkMode... autoLinkModes) {
        for (AutoLinkMode mode : autoLinkModes) {
            if (!modes.contains(mode)) {
                modes.add(mode);
            }
        }
    }

    public void setAutoLinkOnClickListener(AutoLinkOnClickListener autoLinkOnClickListener) {
        this.autoLinkOnClickListener = autoLinkOnClickListener;
    }

    public void setHashtagModeColor(int hashtagModeColor) {
        this.hashtagModeColor = hashtagModeColor;
    }

    public void setUrlModeColor(int urlModeColor) {
        this.urlModeColor = urlModeColor;
    }

    /** Shows the text with a clickable span on every match of the added modes (first mode wins on overlap). */
    public void setAutoLinkText(String text) {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        for (AutoLinkMode mode : modes) {
            Matcher matcher = patternOf(mode).matcher(spannable);
            while (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();
                if (spannable.getSpans(start, end, ClickableSpan.class).length == 0) {
                    spannable.setSpan(new LinkSpan(mode, matcher.group(), colorOf(mode)), start, end,
                            SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        setMovementMethod(LinkMovementMethod.getInstance());
        setText(spannable);
    }

    private static Pattern patternOf(AutoLinkMode mode) {
        // Any mode other than MODE_HASHTAG gets the URL pattern. The real library also has
        // mention, phone, e-mail and custom modes, which this stub's enum lacks.
        return mode == AutoLinkMode.MODE_HASHTAG ? HASHTAG : Patterns.WEB_URL;
    }

    private int colorOf(AutoLinkMode mode) {
        return mode == AutoLinkMode.MODE_HASHTAG ? hashtagModeColor : urlModeColor;
    }

    private class LinkSpan extends ClickableSpan {
        private final AutoLinkMode mode;
        private final String matchedText;
        private final int color;

        LinkSpan(AutoLinkMode mode, String matchedText, int color) {
            this.mode = mode;
            this.matchedText = matchedText;
            this.color = color;
        }

        @Override
        public void onClick(View widget) {
            if (autoLinkOnClickListener != null) {
                autoLinkOnClickListener.onAutoLinkTextClick(mode, matchedText);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(color);
            ds.setUnderlineText(false);
        }
    }
}
