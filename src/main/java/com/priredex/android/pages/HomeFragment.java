package com.priredex.android.pages;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.priredex.android.R;
import com.priredex.android.adapters.pager.HomeAndMessagesPagerAdapter;
import com.priredex.android.util.FeatureConfigs;

/**
 * Content of the Home tab: a pager with the home feed (page 0) and the open solutions page
 * (page 1), under tabs titled by HomeAndMessagesPagerAdapter.
 */
public class HomeFragment extends AbstractPriredexFragment {

    private static final String TAG = "HomeFragment";

    protected ViewPager pager;
    protected TabLayout tabs;

    /**
     * Created in initViews, so it is null until the view exists.
     */
    private HomeAndMessagesPagerAdapter pagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView");

        // With no container there is nothing to attach to, so no view is built.
        if (container == null) {
            return null;
        }

        fragmentView = inflater.inflate(R.layout.fragment_home, container, false);

        // Relies on fragmentView having been inflated just above.
        initViews();
        return fragmentView;
    }

    protected void initViews() {
        try {
            pager = (ViewPager) fragmentView.findViewById(R.id.homeViewPager);
            tabs = (TabLayout) fragmentView.findViewById(R.id.homeTabs);

            // The pages belong to this fragment's child manager, so they go away with it when
            // another tab replaces it.
            pagerAdapter = new HomeAndMessagesPagerAdapter(getChildFragmentManager());
            // Set before the pages exist; the adapter hands it to the feed page when it creates it.
            pagerAdapter.setFeedEnabled(FeatureConfigs.isFeatureEnabled(FeatureConfigs.FeatureConfigKey.personalFeedEnabled));
            pager.setAdapter(pagerAdapter);
            // Called after setAdapter, so the tabs are built from the adapter's pages and titles.
            tabs.setupWithViewPager(pager);
        } catch (Exception e) {
            Log.e(TAG, "Error occurred while initializing components! Message: " + e.getMessage(), e);
        }
    }

    /**
     * MainActivity's back key returns to page 0 (the feed) when another page is shown.
     */
    public int getActivePagePosition() {
        // Needs the view: pager is null before onCreateView, and stays null when the container was
        // null.
        return pager.getCurrentItem();
    }

    public void selectPage(int position) {
        Log.v(TAG, "Selecting page: " + position);
        // ViewPager clamps the position to the existing pages.
        pager.setCurrentItem(position);
    }
}
