package com.priredex.android.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.util.AttributeSet;

import com.luseen.autolinklibrary.AutoLinkTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Auto-link text view that tells its listeners whether the shown text is cut off (ellipsized or
 * longer than the line limit). The state is worked out when the view is drawn: listeners hear it
 * once for every new text, and again whenever it changes.
 */
public class EllipsizingTextView extends AutoLinkTextView {

    public interface EllipsizeListener {
        void ellipsizeStateChanged(boolean isEllipsized);
    }

    private final List<EllipsizeListener> ellipsizeListeners = new ArrayList<>();
    /**
     * The last state reported to the listeners, compared on each draw.
     */
    private boolean ellipsized;
    // Set by onTextChanged, which TextView already calls from its own constructor.
    private boolean textChanged;

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The list is not checked, so a listener added twice is called twice.
     */
    public void addEllipsizeListener(EllipsizeListener listener) {
        ellipsizeListeners.add(listener);
    }

    public void removeAllEllipsizeListeners() {
        ellipsizeListeners.clear();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        textChanged = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The layout is null until the first layout pass, and nothing is reported before then.
        Layout layout = getLayout();
        if (layout != null) {
            int lineCount = layout.getLineCount();
            // Either the last line is ellipsized, or there are more lines than maxLines (e.g. 5
            // lines with maxLines 3). A value of zero or below means no line limit.
            boolean nowEllipsized = lineCount > 0
                    && (layout.getEllipsisCount(lineCount - 1) > 0
                    || (getMaxLines() > 0 && lineCount > getMaxLines()));
            // textChanged forces a report even when the state is unchanged, so every new text is
            // reported once.
            if (textChanged || nowEllipsized != ellipsized) {
                textChanged = false;
                ellipsized = nowEllipsized;
                for (EllipsizeListener listener : ellipsizeListeners) {
                    listener.ellipsizeStateChanged(nowEllipsized);
                }
            }
        }
        super.onDraw(canvas);
    }
}
