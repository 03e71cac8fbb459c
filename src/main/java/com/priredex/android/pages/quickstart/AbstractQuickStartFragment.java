/*
 * Gives quick-start pages a shared initComponents that binds annotated views to the already
 * inflated fragmentView, so a subclass must set that field before calling it. Any failure is
 * logged, not thrown.
 */
package com.priredex.android.pages.quickstart;

import android.util.Log;

import butterknife.ButterKnife;

import com.priredex.android.pages.AbstractPriredexFragment;

abstract public class AbstractQuickStartFragment extends AbstractPriredexFragment {
    protected void initComponents() {
        try {
            Log.d(getLogTag(), "initComponents(); View = " + fragmentView);

            ButterKnife.bind(this, fragmentView);

        } catch (Exception e) {
            Log.e(getLogTag(), "Error while initializing components! Message: " + e.getMessage(), e);
        }
    }
}
