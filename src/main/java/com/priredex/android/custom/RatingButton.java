package com.priredex.android.custom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The rating (upvote) button: a LeftImgButton under the name the layouts and view holders use.
 */
public class RatingButton extends LeftImgButton {

    /**
     * Only the XML constructor exists, so the button is inflated from layouts and not built in
     * code.
     */
    public RatingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
