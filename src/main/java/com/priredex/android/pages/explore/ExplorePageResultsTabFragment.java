/*
 * Shows one Explore page's search results in a vertical RecyclerView. The results field holds the
 * data, and showLoading and showResults rewrite it in place before notifying the list adapter.
 * Because of this, both calls work before the view exists, and what they leave behind is copied in
 * when initComponents builds the view.
 */
package com.priredex.android.pages.explore;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.priredex.android.R;
import com.priredex.android.domain.SearchResultTarget;
import com.priredex.android.pages.AbstractPriredexFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Search results list shown in one Explore tab
 */
public class ExplorePageResultsTabFragment extends AbstractPriredexFragment {

    @BindView(R.id.resultsList)
    protected RecyclerView resultsList;

    /**
     * Null until the view is built; both update methods check it before notifying.
     */
    SearchResultsAdapter resultsAdapter;

    /**
     * Must be set through setPagerAdapter before the view is created, or the adapter gets null.
     */
    private SearchPagerAdapter pagerAdapter;

    /**
     * Can be filled before any view exists; initComponents copies it into the list the adapter
     * shares.
     */
    List<SearchResultTarget> results = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.v("ExplResultsTab", "onCreateView");
        // Without a parent, no view is made and the list adapter stays null.
        if (container == null) {
            return null;
        }

        this.fragmentView = inflater.inflate(R.layout.explore_page_results_tab_fragment, container, false);
        initComponents();
        return this.fragmentView;
    }

    protected void initComponents() {
        Log.v("ExplResultsTab", "initComponents");
        ButterKnife.bind(this, fragmentView);

        // Made anew for each view, so the adapter and this field share the same list.
        // It starts with what was delivered before this view was created.
        results = new ArrayList<>(results);

        resultsAdapter = new SearchResultsAdapter(results);
        resultsAdapter.setPagerAdapter(pagerAdapter);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // Lets the layout manager measure the list from its items.
        mLayoutManager.setAutoMeasureEnabled(true);

        resultsList.setLayoutManager(mLayoutManager);
        resultsList.setAdapter(resultsAdapter);
    }

    @Override
    public void showLoading() {
        try {
            // Add a loading item
            this.results.clear();
            // The list then holds exactly one item, built from "loadingItem", until showResults
            // replaces it.
            this.results.add(new SearchResultTarget("1", "loadingItem", "head"));
            if (resultsAdapter != null) {
                resultsAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Log.e("ExplResultsTab", "Error rendering results; Message:" + e.getMessage());
        }
    }

    public void showResults(List<SearchResultTarget> results) {
        try {
            Log.v("ExplResultsTab", "Binding to a list: " + results);
            // Clearing and refilling keeps the same list object the adapter holds; assigning a new
            // list would leave the adapter showing the old one. A null argument throws inside the
            // try and is only logged, leaving the list empty.
            this.results.clear();
            this.results.addAll(results);
            if (resultsAdapter != null) {
                resultsAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Log.e("ExplResultsTab", "Error rendering results; Message:" + e.getMessage(), e);
        }
    }

    public void setPagerAdapter(SearchPagerAdapter pagerAdapter) {
        this.pagerAdapter = pagerAdapter;
    }
}
