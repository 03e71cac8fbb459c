/*
 * Takes its height from one child's measured height rather than the parent's limit.
 * reMeasureCurrentPage stores the child index and requests a new layout, so onMeasure reads that
 * index on the next pass.
 */
package com.priredex.android.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

// Pager whose height follows the measured height of its current page
public class NestedViewPager extends NonSwipeableViewPager {

    private int mCurrentPagePosition = 0;

    public NestedViewPager(Context context) {
        super(context);
    }

    public NestedViewPager(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        try {
            // If no child has that index, the incoming height spec is used unchanged.
            View child = getChildAt(mCurrentPagePosition);
            if (child != null) {
                // UNSPECIFIED lets the child report its full content height, and EXACTLY then
                // fixes the pager to it: a child wanting 900px makes the pager 900px tall.
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                int h = child.getMeasuredHeight();
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void reMeasureCurrentPage(int position) {
        mCurrentPagePosition = position;
        requestLayout();
    }
}
