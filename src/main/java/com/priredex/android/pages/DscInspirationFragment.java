package com.priredex.android.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priredex.android.R;
import com.priredex.android.domain.DscInspiration;
import com.priredex.android.util.PriredexUtils;

/**
 * One page of the inspiration pager (DscInspirationPagerAdapter): shows the quote set with
 * setInspiration before the page is created. A page the system restores on its own has no quote
 * and stays empty.
 */
public class DscInspirationFragment extends AbstractPriredexFragment {

    /**
     * Kept only in memory, so it has to be set before onCreateView runs. A later call does not
     * update a view that was already created.
     */
    private DscInspiration inspiration;

    public void setInspiration(DscInspiration inspiration) {
        this.inspiration = inspiration;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        fragmentView = inflater.inflate(R.layout.fragment_dsc_inspiration, container, false);

        TextView message = fragmentView.findViewById(R.id.dsc_inspiration_message);
        // A missing quote or a null message leaves the text as the layout inflated it, instead of
        // failing.
        if (inspiration != null && inspiration.getMessage() != null) {
            message.setText(PriredexUtils.formatMessageHtml(inspiration.getMessage()));
            // Runs after setText because it works on the text already in the view.
            PriredexUtils.highlightPrefix(message);
        }

        return fragmentView;
    }
}
