/*
 * Hosts a search bar over a tabbed pager whose pages are driven by a SearchPagerAdapter, and turns
 * every text change in the bar's edit field into a performSearch call on that adapter. configure
 * must run before the view is built, because initSearchState reads viewOnly and onResume reads the
 * query. In view-only mode the bar and tabs are hidden, the adapter is cut to one page and a
 * header shows the query. Otherwise an empty INITIAL search starts the pages. searchTrigger
 * carries the kind of the next search from overrideSearch to the text watcher, which then resets
 * it to TYPING.
 */
package com.priredex.android.pages.explore;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mancj.materialsearchbar.MaterialSearchBar;
import com.priredex.android.R;
import com.priredex.android.pages.AbstractPriredexFragment;

import org.apache.commons.lang3.StringUtils;

/**
 * Content of the Explore tab
 */
public class ExploreFragment extends AbstractPriredexFragment implements MaterialSearchBar.OnSearchActionListener {

    /**
     * Edit field whose text changes drive searches through the watcher added in initViews.
     */
    @BindView(R.id.mt_editText)
    protected EditText mt_editText;

    /**
     * Back button of the view-only header; a click finishes the hosting activity.
     */
    @BindView(R.id.btnBack)
    protected ImageButton btnBack;

    @BindView(R.id.headerInfoText)
    protected TextView headerInfoText;

    /**
     * Header made visible only in view-only mode, with the query shown in headerInfoText.
     */
    @BindView(R.id.headerWrap)
    protected RelativeLayout headerWrap;

    @BindView(R.id.viewPager)
    protected ViewPager pager;
    @BindView(R.id.tabs)
    protected TabLayout tabs;

    @BindView(R.id.searchBar)
    protected MaterialSearchBar searchBar;

    /**
     * Created in initViews and still null if the view was never built, which onDestroy checks for.
     */
    private SearchPagerAdapter pagerAdapter;
    /**
     * Query set through configure; it is shown in the view-only header and applied once in
     * onResume.
     */
    private String query;
    /**
     * Set by the first resume that applies the query, so later resumes do not repeat that search.
     */
    private boolean queryApplied = false;

    private boolean viewOnly;

    /**
     * Search type sent with the next text change. overrideSearch sets it before writing text, and
     * afterTextChanged resets it to TYPING after a single search.
     */
    private SearchPagerAdapter.SearchType searchTrigger = SearchPagerAdapter.SearchType.TYPING;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.v("ExploreFrag",  "onCreateView");

        // Without a parent, no view is made and initViews is skipped, so the bound fields and the
        // adapter stay unset.
        if (container == null) {
            return null;
        }

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        this.fragmentView = inflater.inflate(R.layout.explore_page_fragment, container, false);

        initViews();
        return fragmentView;
    }

    protected void initViews() {
        // Binding must come first, since every step below uses the bound view fields.
        ButterKnife.bind(this, fragmentView);

        tabs.setupWithViewPager(pager);
        // Keeps one page on each side of the current one alive while swiping.
        pager.setOffscreenPageLimit(1);

        // The tab pages come from the activity's fragment manager rather than this fragment's
        // child manager.
        pagerAdapter = new SearchPagerAdapter(getActivity().getSupportFragmentManager(), this);
        pager.setAdapter(pagerAdapter);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Last selected page, starting at the first tab. It changes only when a different page
            // is selected; otherwise the selection is just logged.
            private int previousPosition = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Log.v("ExploreFrag", "Explore tab changed! Position = " + position + ";  Previous position = " + previousPosition);
                if (position != previousPosition) {
                    previousPosition = position;
                } else {
                    Log.v("ExploreFrag", "Skipping telemetry event, position not changed;");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        searchBar.setOnSearchActionListener(this);
        searchBar.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        searchBar.setTextHintColor(ContextCompat.getColor(getContext(), R.color.gray));

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String query = String.valueOf(s);
                Log.v("ExploreFrag", "afterTextChanged; Query = " + query);
                // Emptying the field restores the default placeholder, replacing any query text
                // that overrideSearch put there.
                if (StringUtils.isEmpty(query)) {
                    searchBar.setPlaceHolder(getString(R.string.explore_frag_search_placeholder));
                }

                // In view-only mode, an empty text triggers no search, so clearing the field
                // leaves the configured query's results in place.
                if (viewOnly && StringUtils.isEmpty(query)) {
                    Log.v("ExploreFrag", "Skipping default view for view-only");
                    return;
                }

                // Example: overrideSearch("cats", BROWSE) sets the trigger, so the text change it
                // causes searches "cats" as BROWSE. The reset that follows makes every later
                // keystroke a TYPING search.
                pagerAdapter.performSearch(query, searchTrigger);
                searchTrigger = SearchPagerAdapter.SearchType.TYPING;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };
        mt_editText.addTextChangedListener(textWatcher);

        // Returning false consumes no key, so every key event still reaches the field.
        mt_editText.setOnKeyListener(new View.OnKeyListener() {
             @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                 return false;
            }
         });

        // Runs last because it either resizes the adapter or starts the first search, and both
        // need the adapter and the watcher in place.
        initSearchState();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.v("ExploreFrag",  "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            Log.v("ExploreFrag",  "onResume");

            // A null or empty query is skipped. Otherwise the query is written into the bar once,
            // as a BROWSE search.
            if (!StringUtils.isEmpty(query) && !queryApplied) {
                queryApplied = true;
                overrideSearch(query, SearchPagerAdapter.SearchType.BROWSE);
            }
        } catch (Exception e) {
            Log.e("ExploreFrag", "Error resuming: " + e.getMessage(), e);
        }
    }

    protected void initSearchState() {
        try {
            if (viewOnly) {
                Log.v("ExploreFrag",  "viewOnly");
                searchBar.setVisibility(View.GONE);
                tabs.setVisibility(View.GONE);
                // One page only, matching the hidden tabs.
                pagerAdapter.setPageCount(1);

                headerWrap.setVisibility(View.VISIBLE);
                // String.valueOf turns a null query into the text "null".
                headerInfoText.setText(String.valueOf(query));
                btnBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If the host is not an ExplorePageActivity, the cast throws; the
                        // exception is logged and the screen stays open.
                        try {
                            ((ExplorePageActivity) getActivity()).finish();
                        } catch (Exception e) {
                            Log.e("ExploreFrag", e.getMessage(), e);
                        }
                    }
                });
            } else {
                Log.v("ExploreFrag",  "Initial search");
                // With no query to show, the pages start from an empty query tagged INITIAL.
                pagerAdapter.performSearch("", SearchPagerAdapter.SearchType.INITIAL);
            }
        } catch (Exception e) {
            Log.e("ExploreFrag", "Error initializing! Message: " + e.getMessage(), e);
        }
    }

    // Search bar callback
    @Override
    public void onSearchStateChanged(boolean enabled) {
        Log.v("ExploreFrag", "Search is " + enabled);
        // When the bar closes, the cursor moves to the end of the current text.
        if (!enabled) {
            Log.v("ExploreFrag", "Search disabled;");
            int pos = this.mt_editText.getText().length();
            this.mt_editText.setSelection(pos);
        }
    }

    // Search bar callback
    @Override
    public void onSearchConfirmed(CharSequence text) {
        Log.v("ExploreFrag", "Searching for " + text);
        // Confirming does nothing in view-only mode; otherwise the confirmed text is searched
        // again as TYPING.
        if (!viewOnly) {
            pagerAdapter.performSearch(String.valueOf(text), SearchPagerAdapter.SearchType.TYPING);
        }
    }

    // Search bar callback
    @Override
    public void onButtonClicked(int button_code) {
        Log.v("ExploreFrag", "Button on search: " + button_code);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Null when onCreateView returned early and initViews never ran.
            if (this.pagerAdapter != null) {
                this.pagerAdapter.release();
            }
        } catch (Exception e) {
            Log.e("ExploreFrag", "Error cleaning up resources! Message:" + e.getMessage(), e);
        }
    }

    /**
     * Used to pass a search query
     * @param query search query
     * @param viewOnly show view-only view
     */
    public void configure(String query, boolean viewOnly) {
        // Only stores the values. They take effect when the view is built and on the next resume,
        // so call this before the fragment is shown.
        this.query = query;
        this.viewOnly = viewOnly;
    }

    /**
     * Manually override search query text
     * @param query new query
     * @param type search type
     */
    public void overrideSearch(String query, SearchPagerAdapter.SearchType type) {
        Log.v("ExploreFrag", "Search override: \"" + query + "\"");
        // A null query changes nothing, including the pending trigger.
        if (query != null) {
            // Set before any text is written, so the search the watcher runs next carries this
            // type.
            searchTrigger = type;

            searchBar.setText(query);
            mt_editText.setSelection(query.length());
            // The first text change here to reach the watcher searches with the given type and
            // resets the trigger to TYPING.
            mt_editText.setText(query);

            mt_editText.requestFocus();
            searchBar.requestFocus();

            // The placeholder shows the query as well, until the field is emptied.
            searchBar.setPlaceHolder(query);
        }
    }
}
