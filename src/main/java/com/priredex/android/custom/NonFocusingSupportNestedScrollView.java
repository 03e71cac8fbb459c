/*
 * A NestedScrollView with the same focus handling: a child gaining focus does not move the scroll
 * position.
 */
package com.priredex.android.custom;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.View;

public class NonFocusingSupportNestedScrollView extends NestedScrollView {

    public NonFocusingSupportNestedScrollView(Context context) {
        super( context );
    }

    public NonFocusingSupportNestedScrollView(Context context, AttributeSet attrs) {
        super( context, attrs );
    }

    public NonFocusingSupportNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super( context, attrs, defStyleAttr );
    }

    /**
     * Skipping super keeps NestedScrollView from scrolling to the newly focused child and leaves
     * the parent chain uninformed.
     */
    @Override
    public void requestChildFocus(View child, View focused) {
        // intentionally left empty
    }

    /**
     * Returning true tells a focus request it succeeded although no descendant was focused, so
     * focus stays off the children.
     */
    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        return true;
    }
}
