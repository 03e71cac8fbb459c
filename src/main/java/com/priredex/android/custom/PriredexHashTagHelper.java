/*
 * Highlights hashtags in a TextView. Each '#' and the run of letters, digits or extra allowed
 * characters after it gets a bold span plus a color span, which is clickable when a listener is
 * given. A helper is built through Creator and bound to one TextView with handle, which makes the
 * text spannable and colors it once. After that, a TextWatcher strips the character-style spans
 * and recolors the whole text on every change. getAllHashTags reads the tags back from those
 * spans.
 */
package com.priredex.android.custom;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.hashtag.helper.span.ClickableHashTagSpan;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class PriredexHashTagHelper implements ClickableHashTagSpan.HashTagClickCallback {

    private TextView mTextView;
    private int mHashTagWordColor;
    private OnHashTagClickListener mOnHashTagClickListener;
    /**
     * Characters accepted inside a tag besides letters and digits. They are boxed so contains can
     * match the char read from the text.
     */
    private final List<Character> mAdditionalHashTagChars;

    private final TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int removeCount, int addCount) {
            if (s.length() > 0) {
                eraseAndColorizeAllText(s);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }
    };

    /**
     * Use PriredexHashTagHelper.Creator to create instances
     */
    private PriredexHashTagHelper(int hashTagWordColor, OnHashTagClickListener onHashTagClickListener, char... additionalHashTagChars) {
        mHashTagWordColor = hashTagWordColor;
        mOnHashTagClickListener = onHashTagClickListener;

        // A null varargs array, as passed by the two-argument Creator.create, leaves the list
        // empty rather than failing.
        mAdditionalHashTagChars = new ArrayList<>();
        if (additionalHashTagChars != null) {
            for (char additionalHashTagChar : additionalHashTagChars) {
                mAdditionalHashTagChars.add(additionalHashTagChar);
            }
        }
    }

    /**
     * Handle TextView
     */
    public void handle(TextView textView) {
        // A helper holds one TextView and one watcher, so a second binding is refused.
        if (mTextView != null) {
            throw new RuntimeException("TextView is not null. You need to create a unique HashTagHelper for every TextView");
        }

        mTextView = textView;
        mTextView.addTextChangedListener(mTextWatcher);
        // Re-setting the current text as SPANNABLE makes getText return a Spannable, which every
        // later cast in this class relies on.
        mTextView.setText(mTextView.getText(), TextView.BufferType.SPANNABLE);
        // Clickable spans get touch events only through LinkMovementMethod, and the transparent
        // highlight hides the tint on tap. Plain color spans need neither.
        if (mOnHashTagClickListener != null) {
            mTextView.setMovementMethod(LinkMovementMethod.getInstance());
            mTextView.setHighlightColor(Color.TRANSPARENT);
        }
        setColorsToAllHashTags(mTextView.getText());
    }

    private void eraseAndColorizeAllText(CharSequence s) {
        Spannable spannable = (Spannable) mTextView.getText();
        String inputText = String.valueOf(mTextView.getText());
        // Spans before this offset are kept. Text starting, ignoring case, with the four-character
        // prefix below keeps its first 5 characters, and text starting with "evo" keeps its first
        // 4; e.g. "Evo #x" loses spans only from index 4 on.
        int startCountingFrom = 0;
        if (!StringUtils.isEmpty(inputText) && inputText.toLowerCase().startsWith("ho\u0107u")) {
            startCountingFrom = 5;
        }
        if (!StringUtils.isEmpty(inputText) && inputText.toLowerCase().startsWith("evo")) {
            startCountingFrom = 4;
        }
        // Bold, color and clickable spans are all CharacterStyle, so highlights left from edited
        // or deleted tags go before recoloring.
        CharacterStyle[] spans = spannable.getSpans(startCountingFrom, s.length(), CharacterStyle.class);
        for (CharacterStyle span : spans) {
            spannable.removeSpan(span);
        }
        setColorsToAllHashTags(s);
    }

    /**
     * At each '#' the loop jumps past the tag. For "a #b c", index 2 is '#', the tag ends at the
     * space at 4, span [2,4) covers "#b", and scanning resumes at 4. A '#' as the last character
     * gets no span because the loop stops one short.
     */
    private void setColorsToAllHashTags(CharSequence s) {
        int last;
        for (int i = 0; i < s.length() - 1; i = last) {
            last = i + 1;
            char c = s.charAt(i);

            if (c == '#') {
                int next = findNextValidHashTagChar(s, i);
                setColorForHashTagToTheEnd(i, next);
                last = next;
            }
        }
    }

    /**
     * Returns the first index after the '#' whose character is neither a letter, a digit nor an
     * extra allowed char, or the text length if the tag runs to the end. A '#' followed by a space
     * yields the next index, so its span covers just the '#'.
     */
    private int findNextValidHashTagChar(CharSequence s, int hashTagCharPosition) {
        int position = -1;
        for (int i = hashTagCharPosition + 1; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!(Character.isLetterOrDigit(c) || mAdditionalHashTagChars.contains(c))) {
                position = i;
                break;
            }
        }
        if (position == -1) position = s.length();
        return position;
    }

    private void setColorForHashTagToTheEnd(int start, int end) {
        // Each tag gets two spans over one range. EXCLUSIVE_EXCLUSIVE keeps text typed at either
        // edge outside them until the watcher recolors.
        Spannable spannable = (Spannable) mTextView.getText();
        CharacterStyle span = mOnHashTagClickListener != null ? new ClickableHashTagSpan(mHashTagWordColor, this) : new ForegroundColorSpan(mHashTagWordColor);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Get all hashTags in TextView
     */
    public List<String> getAllHashTags() {
        // Both spans of a tag give the same substring, and the set keeps one copy in first-seen
        // order. Adding 1 to the span start drops the '#': [2,4) in "a #b c" gives "b".
        String inputString = mTextView.getText().toString();
        Spannable spannable = (Spannable) mTextView.getText();
        Set<String> tags = new LinkedHashSet<>();
        for (CharacterStyle span : spannable.getSpans(0, inputString.length(), CharacterStyle.class)) {
            tags.add(inputString.substring((spannable.getSpanStart(span) + 1), spannable.getSpanEnd(span)));
        }
        return new ArrayList<>(tags);
    }

    @Override
    public void onHashTagClicked(String tag) {
        mOnHashTagClickListener.onHashTagClicked(tag);
    }

    /**
     Use this creator to create PriredexHashTagHelper with {@link #create(int, OnHashTagClickListener, char...)}
     */
    public final static class Creator {
        private Creator() {
        }

        /**
         * Create a PriredexHashTagHelper
         */
        public static PriredexHashTagHelper create(int hashTagWordColor,
                                                 OnHashTagClickListener onHashTagClickListener) {
            return new PriredexHashTagHelper(hashTagWordColor, onHashTagClickListener, (char[]) null);
        }

        /**
         * Create a PriredexHashTagHelper with additional characters that are allowed inside a hashtag
         */
        public static PriredexHashTagHelper create(int hashTagWordColor,
                                                 OnHashTagClickListener onHashTagClickListener,
                                                 char... additionalHashTagChars) {
            return new PriredexHashTagHelper(hashTagWordColor, onHashTagClickListener,
                    additionalHashTagChars);
        }
    }

    /**
     * Callback of PriredexHashTagHelper for when your hashTag is clicked
     */
    public interface OnHashTagClickListener {
        /**
         * Click callback
         */
        void onHashTagClicked(String hashTag);
    }
}
