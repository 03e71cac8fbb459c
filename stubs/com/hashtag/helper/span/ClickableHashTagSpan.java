// Stand-in for the hashtag helper library (not served here): a colored hashtag span that reports clicks.
package com.hashtag.helper.span;

import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

public class ClickableHashTagSpan extends ClickableSpan {

    public interface HashTagClickCallback {
        /** The clicked hashtag, without its leading '#'. */
        void onHashTagClicked(String hashTag);
    }

    private final int color;
    private final HashTagClickCallback callback;

    public ClickableHashTagSpan(int color, HashTagClickCallback callback) {
        this.color = color;
        this.callback = callback;
    }

    @Override
    public void onClick(View widget) {
        Spanned text = (Spanned) ((TextView) widget).getText();
        int start = text.getSpanStart(this);
        int end = text.getSpanEnd(this);
        callback.onHashTagClicked(text.subSequence(start + 1, end).toString());
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(false);
    }
}
