/*
 * Inflates the third quick-start page, then binds its views through the parent's initComponents.
 * That step reads fragmentView, so inflation must come first.
 */
package com.priredex.android.pages.quickstart;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.priredex.android.R;

public class QuickStartFragment3 extends AbstractQuickStartFragment {
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final String logTag = "QuickStartF1";

        try {

            // With no container the page gets no view: null is returned before anything is
            // inflated or bound.
            if (container == null) {
                Log.w(logTag, "onCreateView(); Container is NULL");
                return null;
            }

            fragmentView = inflater.inflate(R.layout.quickstart_frag_3, container, false);
            Log.v(logTag, "ViewObject = " + fragmentView);
            initComponents();

        } catch (Exception e) {
            Log.e(logTag, e.getMessage(), e);
        }

        return fragmentView;
    }

    protected void initComponents() {
        super.initComponents();
    }
}
