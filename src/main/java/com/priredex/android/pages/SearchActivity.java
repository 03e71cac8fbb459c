/*
 * Search screen that sends a text, @user or #hashtag query to the Firebase Realtime Database and
 * shows the answer in a list. Typing more than two characters or confirming in the search bar
 * leads to performSearch. performSearch writes a request under search/request with a pushed key
 * and listens on search/response under the same key. The listener fills a SearchResultAdapter from
 * the response rows. A new search, short input, a closed search bar or onDestroy first detaches
 * the listeners kept in listeners, and initViews must bind the views and set databaseRef and user
 * before any of this runs.
 */
package com.priredex.android.pages;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.mancj.materialsearchbar.MaterialSearchBar;
import com.priredex.android.R;
import com.priredex.android.adapters.SearchResultAdapter;
import com.priredex.android.common.DbStructure;
import com.priredex.android.domain.SearchRequest;
import com.priredex.android.domain.SearchResult;
import com.priredex.android.domain.SearchResultItem;
import com.priredex.android.domain.SearchResultTarget;
import com.priredex.android.util.AnalyticsHub;
import com.priredex.android.util.SnackbarUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SearchActivity extends AbstractPriredexLoadingActivity implements MaterialSearchBar.OnSearchActionListener, DbStructure {

    /**
     * Refers to the activity itself; it is used as the Context and the binding target inside
     * anonymous listeners.
     */
    private SearchActivity activity = this;

    protected FirebaseUser user;
    protected DatabaseReference databaseRef;


    /**
     * Every response query is kept with its listener so removeListeners() can detach them. Only
     * the current search's entry is kept; clearSearch() and onDestroy() detach it too.
     */
    protected List<Pair<Query, ValueEventListener>> listeners = Collections.synchronizedList(new ArrayList<>());

    /**
     * Replaced by a new list on each response with rows, so an adapter built earlier keeps its own
     * list.
     */
    protected List<SearchResultTarget> results = new ArrayList<>();

    @BindView(R.id.searchBar)
    protected MaterialSearchBar searchBar;
    @BindView(R.id.mt_editText)
    protected EditText mt_editText;

    @BindView(R.id.noDataInfoTxtSearch)
    protected TextView noDataInfoTxtSearch;

    @BindView(R.id.searchResults)
    protected RecyclerView searchResults;

    @BindView(R.id.searchLoader)
    protected ProgressBar searchLoader;

    @BindView(R.id.searchResultWrap)
    protected RelativeLayout searchResultWrap;

    @BindView(R.id.main_collapsing)
    protected CollapsingToolbarLayout main_collapsing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before initViews, because ButterKnife binds against the views of this content
        // layout.
        setContentView(R.layout.search_layout);

        initViews();

        try {
            // The status bar tint is applied only on API 21 and up, where setStatusBarColor
            // exists; a failure is logged and the screen still opens.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.priredex_default));
            }
        } catch (Exception e) {
            Log.w("ActSearch", "Error occurred while setting status bar color; Message: " + e.getMessage(), e);
        }

        try {
            // A missing extras bundle throws NullPointerException here, which is caught below as
            // the no-parameter case.
            String searchQuery = getIntent().getExtras().getString("searchQuery");

            searchBar.setText(searchQuery);
            searchBar.performClick();

            // Moves the cursor to the end of the text just placed in the field.
            int position = mt_editText.getText().length();
            mt_editText.setSelection(position);


        } catch (NullPointerException e) {
            Log.w("ActSearch", "No discussion Uid in param");
        } catch (Exception e) {
            Log.e("ActSearch", "Error while loading params; Message: " + e.getMessage(), e);
            Crashlytics.logException(e);
        }

    }

    /**
     * Empty, so onStart does nothing beyond the base class.
     */
    private void refresh() {
    }

    private void initViews() {
        try {
            // Must run first: every @BindView field used below is null until this binds them. Any
            // exception in this method is logged and the remaining setup is skipped.
            ButterKnife.bind(activity);

            // Fetched only when not already set, so a value assigned earlier is kept.
            if (databaseRef == null) {
                databaseRef = FirebaseDatabase.getInstance().getReference();
            }

            if (user == null) {
                user = FirebaseAuth.getInstance().getCurrentUser();
            }

            searchBar.setOnSearchActionListener(this);

            mt_editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    String query = String.valueOf(s);

                    // Searches only when the bar holds text and the input has at least three
                    // characters: "ab" clears the list and detaches listeners, while "abc" starts
                    // a search without hiding the keyboard.
                    if (!StringUtils.isEmpty(searchBar.getText())
                            && query.length() > 2) {
                        performSearch(query, false);
                    } else {
                        searchResults.setAdapter(null);
                        removeListeners();
                    }
                }
            });

            // Returning false leaves every key event unconsumed, so the field handles keys as
            // usual.
            mt_editText.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return false;
                }
            });

            searchBar.setTextColor(ContextCompat.getColor(activity, R.color.black));
            searchBar.setTextHintColor(ContextCompat.getColor(activity, R.color.gray));

            LinearLayoutManager layoutManager = new LinearLayoutManager(activity);

            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            layoutManager.setAutoMeasureEnabled(true);
            searchResults.setLayoutManager(layoutManager);

        } catch (Exception e) {
            Log.e("ActSearch", "Error occurred while initializing components! Message: " + e.getMessage(), e);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        refresh();
    }

    /**
     * Used when the user confirms a search, so the keyboard is hidden.
     */
    protected void search(String query) {
        performSearch(query, true);
    }


    /**
     * hideKeyboard only decides whether the keyboard is hidden; old results are cleared in both cases.
     */
    protected void performSearch(String query, boolean hideKeyboard) {

        // Analytics failures are only logged and never stop the search.
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("query", query);
            params.put("uiAnchor", "searchScreen");

            AnalyticsHub.getInstance().logSearch(query, params);
        } catch (Exception e) {
            Log.w("ActSearch", "Analytics error: " + e.getMessage());
        }

        // Shows the results area and sets the collapsing toolbar to ENTER_ALWAYS and SNAP without
        // the SCROLL flag, so it stays in place while results show; clearSearch restores SCROLL.
        searchResultWrap.setVisibility(View.VISIBLE);
        ((AppBarLayout.LayoutParams) main_collapsing.getLayoutParams()).setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);

        if (hideKeyboard) {
            MainActivity.hideKeyboard(activity);
        }

        searchResults.setAdapter(null);
        // Responses to earlier queries must not replace this one's results.
        removeListeners();

        // Empty input or the literal text "null" (what String.valueOf gives for null) sends no
        // request and only shows a snackbar. The list was already cleared above.
        if (!StringUtils.isEmpty(query) && !"null".equals(query)) {

            String type = "text";

            // A leading @ or # is stripped and picks the request type. The checks run in order, so
            // "@#tag" becomes "tag" with type hashtag.
            if (query.startsWith("@")) {
                query = query.replaceFirst("@", "");
                type = "userProfile";
            }

            if (query.startsWith("#")) {
                query = query.replaceFirst("#", "");
                type = "hashtag";
            }

            // push() creates a new unique child key, so each search gets its own request node.
            DatabaseReference searchRef = databaseRef.child("search/request").push();
            String key = searchRef.getKey();

            SearchRequest obj = new SearchRequest(query, type);
            // The write is not awaited; the listener below waits for the response node to appear.
            searchRef.setValue(obj);

            Log.d("ActSearch", "Searching - key = " + key + "; Query: " + query);

            // the response is written under the same key as the request
            Query searchNodeRef = databaseRef.child("search/response").child(key);

            Log.d("ActSearch", "Search node ref: " + searchNodeRef);

            searchLoader.setVisibility(View.VISIBLE);

            ValueEventListener responseListener = new ValueEventListener() {

                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    try {
                        // A missing response node leaves the loader visible and the listener
                        // attached, so a later write under the key still arrives here.
                        if (snapshot.exists()) {

                            SearchResult result = snapshot.getValue(SearchResult.class);

                            Log.w("ActSearch", "Search result: " + result);

                            searchLoader.setVisibility(View.GONE);

                            // A null result, a null row count or zero rows all show the no-data
                            // text and clear the list.
                            if (result != null && result.getRowCount() != null && result.getRowCount() > 0) {
                                noDataInfoTxtSearch.setVisibility(View.GONE);

                                List<SearchResultItem> rows = result.getRows();

                                results = new ArrayList<>();

                                // Each row adds its _source object, in response order.
                                for (SearchResultItem row : rows) {
                                    SearchResultTarget target = row.get_source();
                                    results.add(target);
                                }
                                SearchResultAdapter adapter = new SearchResultAdapter(results);

                                searchResults.setAdapter(adapter);

                            } else {
                                noDataInfoTxtSearch.setVisibility(View.VISIBLE);
                                searchResults.setAdapter(null);
                            }

                        } else {
                            Log.w("ActSearch", "No search results!");
                        }
                    } catch (Exception e) {
                        Log.e("ActSearch", "Error while searching! Message: " + e.getMessage(), e);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Log.e("ActSearch", "Error while searching! Message: " + databaseError.getMessage());
                }
            };

            // addValueEventListener keeps firing on every change to the node until it is removed,
            // so the pair is recorded for removeListeners.
            searchNodeRef.addValueEventListener(responseListener);
            listeners.add(new Pair<>(searchNodeRef, responseListener));

        } else {
            Log.w("ActSearch", "No search string!");

            SnackbarUtils.showSnackbar(searchResults, R.string.search_no_text);
        }
    }

    /**
     * Hides the results area, restores the scrolling toolbar flags, hides the keyboard and
     * detaches response listeners; errors are only logged.
     */
    protected void clearSearch() {
        try {
            searchResultWrap.setVisibility(View.GONE);
            ((AppBarLayout.LayoutParams) main_collapsing.getLayoutParams()).setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
            MainActivity.hideKeyboard(activity);

            removeListeners();
        } catch (Exception e) {
            Log.e("ActSearch", e.getMessage(), e);
        }
    }

    /**
     * Called when searchbar was opened/closed
     *
     * @param enabled is opened?
     */
    @Override
    public void onSearchStateChanged(boolean enabled) {
        Log.v("ActSearch", "Search is " + enabled);
        // Closing the search bar clears the search and then leaves the screen through the back
        // action.
        if (!enabled) {
            Log.v("ActSearch", "Search disabled;");
            clearSearch();
            onBackPressed();
        }
    }

    /**
     * Called when search action occurred
     *
     * @param text user input
     */
    @Override
    public void onSearchConfirmed(CharSequence text) {
        Log.v("ActSearch", "Searching for " + text);
        // String.valueOf turns a null text into "null", which performSearch rejects.
        search(String.valueOf(text));
    }

    @Override
    public void onButtonClicked(int buttonCode) {
        // Only logged; bar buttons have no action here.
        Log.v("ActSearch", "Button on search: " + buttonCode);
    }

    protected void removeListeners() {
        try {

            // Detaches each recorded listener from its query and then empties the list. If a
            // removal throws, the error is logged and the list is not cleared.
            for (Pair<Query, ValueEventListener> entry : listeners) {
                Log.v("ActSearch", "Removing event listener from node: " + entry.first);
                entry.first.removeEventListener(entry.second);
            }

            listeners.clear();
        } catch (Exception e) {
            Log.e("ActSearch", "Error while cleanning up resources! Message:" + e.getMessage(), e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching here stops response callbacks from arriving after the activity is destroyed.
        removeListeners();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy's wrapper, so the activity works through the
        // wrapped context.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
