package com.priredex.android.custom.behaviors;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.util.AttributeSet;
import android.view.View;

public class FloatingActionButtonBehavior extends CoordinatorLayout.Behavior<View>{

    public FloatingActionButtonBehavior(Context context, AttributeSet attrs) {
        // add this if your custom behavior needs to inflate the declared behavior in XML
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        // Only snackbars move the child.
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // translate upwards based on the y-position of the dependency
        child.setTranslationY(Math.min(0, dependency.getTranslationY() - dependency.getHeight()));

        // Reports that the child's position changed.
        return true;
    }
}
