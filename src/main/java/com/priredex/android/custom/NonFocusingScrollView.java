/*
 * A ScrollView that ignores focus changes in its children, so focusing a child never scrolls it
 * into view.
 */
package com.priredex.android.custom;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class NonFocusingScrollView extends ScrollView {

    public NonFocusingScrollView(Context context) {
        super( context );
    }

    public NonFocusingScrollView(Context context, AttributeSet attrs) {
        super( context, attrs );
    }

    public NonFocusingScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super( context, attrs, defStyleAttr );
    }

    /**
     * Since super is not called, a focused child neither makes this view scroll to it nor is
     * reported to the parents.
     */
    @Override
    public void requestChildFocus(View child, View focused) {
        // intentionally left empty
    }

    /**
     * Reports focus as taken without handing it to any descendant, so no child gains focus through
     * this view.
     */
    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        return true;
    }
}
