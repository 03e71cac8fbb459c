/*
 * Runs the two-tab explore search. The pager serves one fixed pair of result fragments: content at
 * position 0 and users at any other position. performSearch either loads the 60 hashtags with the
 * highest totals for an empty query, or pushes a request under search/req and listens on
 * search/resp under the same key for the server's answer. Each search gets a random searchId, and
 * SearchResultListener renders a response only while its captured id still equals the adapter's
 * current one, so late answers to earlier queries are dropped. Response listeners are recorded in
 * activeListeners and detached by the next non-empty search or by release.
 */
package com.priredex.android.pages.explore;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.util.Pair;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.priredex.android.R;
import com.priredex.android.common.DbStructure;
import com.priredex.android.domain.SearchRequest;
import com.priredex.android.domain.SearchResultTarget;
import com.priredex.android.pages.explore.domain.HashtagStat;
import com.priredex.android.pages.explore.domain.SearchServerResponse;
import com.priredex.android.pages.explore.domain.SearchServerResponseRowItem;
import com.priredex.android.util.AnalyticsHub;
import com.priredex.android.util.FeatureConfigs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;

public class SearchPagerAdapter extends FragmentStatePagerAdapter implements DbStructure {
    /**
     * Both tab fragments are created once, together with the adapter, and getItem hands back these
     * same instances instead of building new ones.
     */
    private ExplorePageResultsTabFragment contentTab = new ExplorePageResultsTabFragment();
    private ExplorePageResultsTabFragment usersTab = new ExplorePageResultsTabFragment();

    private String query;
    /**
     * Starts at 2. Because getItem maps every position other than 0 to usersTab, any count above 2
     * repeats the users tab.
     */
    private int pageCount = 2;
    /**
     * Identifies the current search. It is replaced by a new random long on every search that is
     * not skipped as a repeat, and listeners compare their own copy against it.
     */
    private long searchId;

    /**
     * Holds query/listener pairs so they can be detached later. Only the non-empty search branch
     * adds to it.
     */
    protected List<Pair<Query, ValueEventListener>> activeListeners
            = Collections.synchronizedList(new ArrayList<Pair<Query, ValueEventListener>>());
    private DatabaseReference database;
    private ExploreFragment exploreFragment;

    private Activity activity;

    public SearchPagerAdapter(FragmentManager fm, ExploreFragment exploreFragment) {
        super(fm);

        // Root reference; every path used below (hashtags/stats, search/req, search/resp) is a
        // child of it.
        this.database = FirebaseDatabase.getInstance().getReference();

        this.contentTab.setPagerAdapter(this);
        this.usersTab.setPagerAdapter(this);

        this.exploreFragment = exploreFragment;
        // Captured once here. If the explore fragment is not yet attached, this is null, and
        // SearchResultsAdapter checks for that before using it.
        this.activity = exploreFragment.getActivity();
    }

    @Override
    public synchronized Fragment getItem(int position) {
        Fragment fragment = null;

        // Position 0 is the content tab; every other position falls to the users tab.
        if (position == 0) {
            Log.v("VPgrExplore", "Prvi tab");
            fragment = contentTab;
        } else {
            Log.v("VPgrExplore", "Drugi tab");
            fragment = usersTab;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    public void setPageCount(int pc) {
        Log.i("VPgrExplore", "Overriding page count: " + pc);
        this.pageCount = pc;
        // Makes the pager read getCount again so the new page count takes effect.
        notifyDataSetChanged();
    }

    public void startSearch(String query, SearchType searchType) {
        this.exploreFragment.overrideSearch(query, searchType);
    }

    public void performSearch(String query, SearchType searchType) {
        // String.valueOf turns a null query into the text "null", and that never equals a stored
        // null. So a null query is never skipped, while re-entering the same non-null text, e.g.
        // "abc" twice, skips the second search even if its results have not arrived yet.
        if (String.valueOf(query).equals(this.query)) {//do nothing
            Log.v("VPgrExplore", "Skipping repeated search; " + "Type = " + searchType);
            return;
        }

        Log.v("VPgrExplore", "Searching for: " + query + "; Previous: " + this.query
                + "; Type = " + searchType);

        // Stored before the search runs, so if anything below throws, this query still counts as
        // the last one and an identical retry is skipped.
        this.query = query;

        //analytics event
        AnalyticsHub.getInstance().logEvent("search", "query", query, "uiAnchor",
                String.valueOf(searchType));

        try {
            // True for both null and "", so either one shows popular hashtags instead of running a
            // server search.
            if (StringUtils.isEmpty(query)) {
                Log.v("VPgrExplore", "Empty search");
                // A new id, so responses to an earlier search no longer count as current.
                searchId = new Random().nextLong();

                //FEAT: Display popular hashtags if query string is empty
                contentTab.showLoading();
                usersTab.showLoading();

                // orderByChild plus limitToLast(60) yields the 60 children with the highest total,
                // delivered in ascending order. This branch calls no removeListeners, so a
                // previous search's response listener stays attached, but its responses are
                // ignored because searchId has just changed. The single-value listener fires once
                // and is not tracked.
                database.child("hashtags/stats").orderByChild("total").limitToLast(60).addListenerForSingleValueEvent(new //get 60 most popular hashtags
                        ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                try {
                                    // When the stats node is missing, showResults is never called
                                    // and both tabs stay as showLoading left them.
                                    if (dataSnapshot.exists()) {
                                        List<HashtagStat> stats = new ArrayList<>();

                                        for (DataSnapshot curStatResult : dataSnapshot.getChildren()) {
                                            HashtagStat stat = curStatResult.getValue(HashtagStat.class);
                                            // The node key becomes the display name with a leading
                                            // '#', and the type "popularHashtag" selects the
                                            // popular-hashtag row in SearchResultsAdapter.
                                            stat.setName("#" + curStatResult.getKey());
                                            stat.setType("popularHashtag");
                                            stats.add(stat);
                                        }

                                        // Re-sorts into descending order by total, because the
                                        // query delivered the items in ascending order.
                                        Collections.sort(stats, (h1, h2) -> {
                                            return compareByTotal(h1, h2);
                                        });

                                        Log.v("VPgrExplore", "Loaded: "
                                                + new com.google.gson.Gson().toJson(stats));

                                        // The head entry is placed before the hashtags so it shows
                                        // as the first row of the content tab.
                                        List<SearchResultTarget> contentTabList = new ArrayList<>();
                                        contentTabList.add(new SearchResultTarget("1",
                                                "exploreContentHeadCall", "head"));
                                        contentTabList.addAll(stats);

                                        //setup default info cell for "users" tab
                                        List<SearchResultTarget> usersTabList = new ArrayList<SearchResultTarget>() {{
                                            Log.v("VPgrExplore", "Init - default user search; content tab initialized = "
                                            + (contentTab != null));

                                            if (contentTab != null) {
                                                add(new SearchResultTarget("2341234", "infoCell",
                                                        contentTab.getContext().getString(
                                                                R.string.explore_users_default_placeholder),
                                                        "defaultImage"));
                                            }
                                        }};

                                        contentTab.showResults(contentTabList);
                                        usersTab.showResults(usersTabList);
                                    }
                                } catch (Exception ex) {
                                    Log.e("VPgrExplore", "Error handling result! Message:"
                                            + ex.getMessage(), ex);
                                }
                            }

                            // Orders by descending total. For totals 5 and 9, compare(5, 9) gives
                            // 9.compareTo(5) = 1, so 9 goes first. When h2 has a null total the
                            // result is -1, and when only h1 has one the result is 1, so null
                            // totals end up after the non-null ones.
                            private int compareByTotal(HashtagStat h1, HashtagStat h2) {
                                int result = -1;

                                if (h2.getTotal() == null) {
                                    return -1;
                                }

                                if (h1.getTotal() == null) {
                                    return 1;
                                }

                                result = h2.getTotal().compareTo(h1.getTotal());
                                return result;
                            }

                            // Only logs; the tabs keep showing the loading state.
                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                Log.w("VPgrExplore",
                                        "DbError: " + databaseError.getMessage()
                                                + "; Details:" + databaseError.getDetails());
                            }
                        }
                );
            } else {
                //FEAT: Perform query
                contentTab.showLoading();
                usersTab.showLoading();

                DatabaseReference searchReqsRef = database.child("search/req");
                // push() creates a unique key on the client. That key ties the request written
                // here to the response node read below.
                DatabaseReference newSearchRef = searchReqsRef.push();
                String key = newSearchRef.getKey();

                //Write search params to server
                newSearchRef.setValue(new SearchRequest(query, "mixed"));

                Log.d("VPgrExplore", "Searching - key = " + key + "; Query: " + query);

                // The server's answer is expected under search/resp with the same key as the
                // request.
                Query searchNodeRef = database.child("search/resp").child(key);

                Log.d("VPgrExplore", "Search node ref: " + searchNodeRef);

                // Set before the listener is built, so the listener captures this search's id.
                searchId = new Random().nextLong();

                SearchResultListener resultListener =
                        new SearchResultListener(this, searchId, query);

                // Older searches' listeners are detached first.
                removeListeners();
                // A value listener also fires with the node's current state. If the server has not
                // answered yet, that first callback finds no data and only logs, and the results
                // render on a later callback.
                searchNodeRef.addValueEventListener(resultListener);
                // Recorded so that the next search, or release, can detach it.
                activeListeners.add(new Pair<>(searchNodeRef, resultListener));
            }
        } catch (Exception ex) {
            // Any failure is only logged, so the tabs remain in the loading state.
            Log.e("VPgrExplore", "Error while searching! Message: " + ex.getMessage()
                    + "; Search string: " + query, ex);
        }
    }

    /**
     * Detaches every recorded pair, then empties the list. If removeEventListener throws partway
     * through, clear is skipped and the pairs that remain stay recorded.
     */
    protected void removeListeners() {
        try {
            for (Pair<Query, ValueEventListener> curItem : activeListeners) {
                Log.v("VPgrExplore", "Removing event listener from node: " + curItem.first);
                curItem.first.removeEventListener(curItem.second);
            }
            activeListeners.clear();
        } catch (Exception ex) {
            Log.e("VPgrExplore", "Error while cleanning up resources! Message:"
                    + ex.getMessage(), ex);
        }
    }

    public void release() {
        // Only the tracked response listeners are detached; the single-value hashtag load is never
        // recorded.
        removeListeners();
    }

    public long getSearchId() {
        return searchId;
    }

    public Activity getActivity() {
        return this.activity;
    }

    /**
     * Each constant's label is what toString returns, and performSearch sends it to analytics as
     * the uiAnchor value.
     */
    public enum SearchType {
        TYPING("exploreView"),
        INITIAL("init"),

        BROWSE("browse"),

        POPULAR_HASHTAG("hashtagView");

        private final String label;

        SearchType(String pLabel) {
            this.label = pLabel;
        }

        @Override
        public String toString() {
            return this.label;
        }
    }

    /**
     * As an inner class it reads the outer contentTab and usersTab directly. The adapter field is
     * used only to read the current searchId.
     */
    public class SearchResultListener implements ValueEventListener {
        private SearchPagerAdapter adapter;
        /**
         * Boxed, but compared with the primitive from getSearchId, so == unboxes it and compares
         * values rather than references.
         */
        private Long searchId;
        private String query;

        public SearchResultListener(SearchPagerAdapter adapter, Long searchId, String query) {
            this.adapter = adapter;
            this.searchId = searchId;
            this.query = query;
        }

        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            try {
                if (this.searchId == adapter.getSearchId()) {//is currently active
                    if (dataSnapshot.exists()) {
                        SearchServerResponse value = dataSnapshot
                                .getValue(SearchServerResponse.class);
                        Log.w("VPgrExplore", "Search result: " + new com.google.gson.Gson()
                                .toJson(value));

                        List<SearchResultTarget> contentList = new ArrayList<>();
                        List<SearchResultTarget> userList = new ArrayList<>();

                        // Null rows leave both lists empty, so each tab gets only its not-found
                        // info cell.
                        List<SearchServerResponseRowItem> rows = value.getRows();
                        if (rows != null) {
                            // Sorts the rows in place by descending orderIndex before they are
                            // split between the tabs.
                            Collections.sort(rows, (r1, r2) -> {
                                return compareByOrderIndex(r1, r2);
                            });

                            for (SearchServerResponseRowItem curItem : rows) {
                                // "disc" rows feed the content tab as they are. "user" rows are
                                // given the type "user" so SearchResultsAdapter picks the user
                                // cell layout. Any other type is logged and dropped, as is any row
                                // whose source is null.
                                if ("disc".equals(curItem.getType())) {
                                    if (curItem.get_source() != null) {
                                        contentList.add(curItem.get_source());
                                    }
                                } else if ("user".equals(curItem.getType())) {
                                    Log.v("VPgrExplore", "Found user: " + curItem.get_source());
                                    if (curItem.get_source() != null) {
                                        SearchResultTarget resTarget = curItem.get_source();
                                        resTarget.setType("user");
                                        userList.add(resTarget);
                                    }
                                } else {
                                    Log.w("VPgrExplore",
                                            "Unsupported item type! Type = " + curItem.getType());
                                }
                            }
                        }

                        //FEAT: Add -No results found- message to first tab if result list
                        // is empty
                        if (contentList.size() < 1) {
                            // Added only when no discussion rows survived. The search-details
                            // entry below can still be inserted ahead of it.
                            if (contentTab != null) {
                                contentList.add(new SearchResultTarget("2341234",
                                        "infoCell", contentTab.getContext()
                                        .getString(R.string.explore_content_search_not_found)));
                            }
                        }

                        //FEAT: Add "search details" item to first tab if query is a hashtag
                        if (!StringUtils.isEmpty(query) && query.startsWith("#")
                                && query.length() > 2) {
                            // Applies only to queries that start with '#' and are longer than 2
                            // characters: "#ab" qualifies, "#a" does not. The details entry goes
                            // to index 0, ahead of the results, and only when the personal feed
                            // feature is on.
                            if (FeatureConfigs.isFeatureEnabled(FeatureConfigs
                                    .FeatureConfigKey.personalFeedEnabled)) {
                                contentList.add(0, new SearchResultTarget("asdfg",
                                        "searchDetails", query));
                            } else {
                                Log.v("VPgrExplore",
                                        "Skipping search info, personal feed is disabled");
                            }
                        }

                        contentTab.showResults(contentList);

                        //FEAT: Add -No results found- message to second tab if result list
                        // is empty
                        if (userList.size() < 1) {
                            // The users' not-found text is also read through contentTab's context.
                            if (contentTab != null) {
                                userList.add(new SearchResultTarget("2341234", "infoCell",
                                        contentTab.getContext()
                                                .getString(R.string.explore_users_search_not_found),
                                        "defaultImage"));
                            }
                        }

                        usersTab.showResults(userList);
                    } else {
                        // The node does not exist yet. Nothing is rendered, and because the
                        // listener stays attached, a later write by the server triggers rendering.
                        Log.w("VPgrExplore", "No results!");
                    }
                } else {
                    // A newer search has replaced searchId, so this response is ignored.
                    Log.w("VPgrExplore", "Skipping view processing, view is recycled!");
                }
            } catch (Exception ex) {
                Log.e("VPgrExplore",
                        "Error while searching! Message: " + ex.getMessage(), ex);
            }
        }

        /**
         * Orders rows by descending index. For indexes 3 and 7, compare(3, 7) gives 7.compareTo(3)
         * = 1, so 7 goes first. If reading or converting either index throws, the pair compares as
         * -1 and a warning is logged.
         */
        private int compareByOrderIndex(SearchServerResponseRowItem r1, SearchServerResponseRowItem r2) {
            int result = -1;

            try {
                result = Long.valueOf(r2.getOrderIndex()).compareTo(Long.valueOf(r1.getOrderIndex()));
            } catch (Exception ex) {
                Log.w("VPgrExplore", "Error sorting list; Message: " + ex.getMessage(), ex);
            }

            return result;
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            // Only logs; the tabs stay in whatever state they last showed.
            Log.e("VPgrExplore", "Error while searching! Message: " + databaseError.getMessage());
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Position 0 gets the content tab's title, and every other position gets the users tab's
        // title.
        if (position == 0) {
            return "Sadržaj";
        } else {
            return "Korisnici";
        }
    }
}
