/*
 * Inflates the first quick-start page layout without attaching it to the container, keeps it in
 * the shared fragmentView field and returns it as the fragment's view. The initComponents override
 * adds nothing to the parent's binding.
 */
package com.priredex.android.pages.quickstart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.priredex.android.R;

public class QuickStartFragment1 extends AbstractQuickStartFragment {

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        fragmentView = inflater.inflate(R.layout.quickstart_frag_1, container, false);

        return fragmentView;
    }

    protected void initComponents() {
        super.initComponents();
    }

}
