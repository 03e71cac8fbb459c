/*
 * Fills a shared feed list from two Firebase queries in two stages. First, the child keys of both
 * queries are gathered into one set. Once both queries have answered, each key is fetched from the
 * discussions node. Fetched items are filtered by whose profile is shown, appended to the list the
 * adapter displays, and sorted by creation date when every fetch has answered. The callbacks share
 * the key set, the loaded flags and the fetch counter. Call initDataSources after construction; an
 * empty key set makes the fragment show its no-data state.
 */
package com.priredex.android.custom;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.priredex.android.adapters.MultiSourceFeedAdapter;
import com.priredex.android.common.DbStructure;
import com.priredex.android.domain.CurrentUser;
import com.priredex.android.domain.FeedItem;
import com.priredex.android.domain.User;
import com.priredex.android.pages.myProfile.MyQuestionsFragment;
import com.priredex.android.util.AnalyticsHub;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MultiSourceAdapterHelper implements DbStructure {
    private static final String TAG = "MultiSrcHelper";

    /**
     * A zero-length array used only as a lock, so the per-discussion callbacks change the list,
     * the adapter and the counter one at a time.
     */
    private static final Object DISCUSSION_LOADING_MUTEX[] = new Object[0];

    private Query postsQuery;
    private Query myReactedDiscussionsQuery;

    private DatabaseReference dbRootNodeRef;

    /**
     * Owned by the caller and shown by the adapter; this class appends to it and sorts it in
     * place.
     */
    private List<FeedItem> feedItemsList;
    private Fragment fragmentObj;
    private MultiSourceFeedAdapter adapter;
    /**
     * A set, so a key returned by both queries is fetched once: 3 posts and 2 reacted discussions
     * that share one key give 4 fetches.
     */
    private Set<String> listOfDiscussionKeysToLoad;

    /**
     * Per helper instance, and it is reset each time a load starts.
     */
    private volatile int totalIndexedDiscussionLoaded = 0;

    /**
     * The profile owner; comparing their uid with CurrentUser decides which fetched items are
     * kept.
     */
    private User userObj;

    public MultiSourceAdapterHelper(Query postsQuery,
                                    Query myReactedDiscussionsQuery,
                                    MultiSourceFeedAdapter adapter,
                                    List<FeedItem> feedItemsList,
                                    Fragment fragmentObj,
                                    User userObj) {
        this.postsQuery = postsQuery;
        this.myReactedDiscussionsQuery = myReactedDiscussionsQuery;
        this.feedItemsList = feedItemsList;
        this.fragmentObj = fragmentObj;
        this.adapter = adapter;
        this.userObj = userObj;

        this.listOfDiscussionKeysToLoad = new HashSet<>();
        this.dbRootNodeRef = FirebaseDatabase.getInstance().getReference();
    }

    public void initDataSources() {
        populateDataSource();
    }

    private void populateDataSource() {
        try {
            Log.v(TAG, "populateDataSource");
            // One-element arrays let the anonymous listeners change counters and flags from inside
            // callbacks, where only effectively final locals can be used.
            final long[] dataSource1Counter = new long[1];
            dataSource1Counter[0] = 0;
            // Index 0 marks the posts query done and index 1 the reacted query; whichever listener
            // sets the second flag starts populateIndexedItems.
            final boolean[] dataSourcesLoaded = { false, false };
            // Each listener collects discussion keys; populateIndexedItems runs once both sources are loaded
            postsQuery.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.getChildrenCount() > 0) {
                        for (DataSnapshot key : dataSnapshot.getChildren()) {
                            listOfDiscussionKeysToLoad.add(key.getKey());
                            dataSource1Counter[0]++;
                            // The counter equals the child count only on the last child, e.g. on
                            // the third of three keys, so the flag is set only after every key is
                            // in the set.
                            if (dataSource1Counter[0] == dataSnapshot.getChildrenCount()) {
                                Log.v(TAG, "Loaded my discussions, total: " + dataSource1Counter[0]);
                                dataSourcesLoaded[0] = true;
                                if (dataSourcesLoaded[0] && dataSourcesLoaded[1]) {
                                    populateIndexedItems();
                                }
                            }
                        }
                    } else {
                        // With no children the flag is set at once; the check needs only the other
                        // flag because this one was just set.
                        dataSourcesLoaded[0] = true;
                        if (dataSourcesLoaded[1]) {
                            Log.v(TAG, "Loaded my discussions, total: Z");
                            populateIndexedItems();
                        }
                    }
                }

                // A cancelled query leaves its flag false, so the discussion fetch does not start
                // for this load.
                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Log.e(TAG, databaseError.getMessage());
                    AnalyticsHub.getInstance().logDbWriteCancelled(databaseError);
                }
            });
            long[] dataSource2Count = new long[1];
            dataSource2Count[0] = 0;
            myReactedDiscussionsQuery.addListenerForSingleValueEvent(
                    new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            if (snapshot.getChildrenCount() > 0) {
                                for (DataSnapshot key : snapshot.getChildren()) {
                                    listOfDiscussionKeysToLoad.add(key.getKey());
                                    dataSource2Count[0]++;
                                    if (dataSource2Count[0] == snapshot.getChildrenCount()) {
                                        Log.v(TAG, "Loaded my reacted discussions; Total = " + dataSource2Count[0]);
                                        dataSourcesLoaded[1] = true;
                                        if (dataSourcesLoaded[0] && dataSourcesLoaded[1]) {
                                            populateIndexedItems();
                                        }
                                    }
                                }
                            } else {
                                dataSourcesLoaded[1] = true;
                                if (dataSourcesLoaded[0] && dataSourcesLoaded[1]) {
                                    Log.v(TAG, "Loaded my reacted discussions; Total = Z");
                                    populateIndexedItems();
                                }
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            Log.e(TAG, databaseError.getMessage());
                            AnalyticsHub.getInstance().logDbWriteCancelled(databaseError);
                        }
                    }
            );
        } catch (Exception e) {
            // Catches only errors raised while registering the listeners; exceptions thrown later
            // inside the callbacks are not caught here.
            Log.e(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Load the discussions indexed by the collected keys
     */
    private synchronized void populateIndexedItems() {
        // Synchronized on this helper, so two callers cannot register fetches at once. Each key
        // gets one single-value listener on discussions/<key>.
        try {
            Log.v(TAG, "populateIndexedItems; Total loaded: " + listOfDiscussionKeysToLoad.size());
            Log.v(TAG, "Keys: " + new Gson().toJson(listOfDiscussionKeysToLoad));
            // With no keys, nothing is fetched. The else branch casts fragmentObj to
            // MyQuestionsFragment to show its empty state; any other fragment type throws, and the
            // outer catch logs it.
            if (listOfDiscussionKeysToLoad.size() > 0) {
                // Reset before any listener is registered, so this run counts from zero; every
                // fetch that answers adds one.
                totalIndexedDiscussionLoaded = 0;
                for (String discusionThreadKey : listOfDiscussionKeysToLoad) {
                    // The per-key try lets the remaining keys still be registered when one
                    // registration throws.
                    try {
                        dbRootNodeRef.child("discussions")
                                .child(discusionThreadKey).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot discussionSnapshot) {
                                synchronized (DISCUSSION_LOADING_MUTEX) {
                                    Log.v(TAG, "Loaded indexed discussion... Key = " +
                                            discussionSnapshot.getKey() +
                                            "; Exists: " +
                                            discussionSnapshot.exists() );
                                    if (discussionSnapshot.exists()) {
                                        final FeedItem feedItem = discussionSnapshot.getValue(FeedItem.class);
                                        // There are three cases. On the signed-in user's own
                                        // profile every item is kept. On another profile, items
                                        // that profile authored are kept only under the checks
                                        // below. Items by anyone else are kept.
                                        if (userObj.getUid().equals(CurrentUser.getInstance().getUid())) {
                                            // I'm looking at my questions
                                            feedItemsList.add( feedItem );
                                            // Each insert notifies the adapter at the new last
                                            // position, so items appear as they arrive, before
                                            // sorting.
                                            adapter.notifyItemInserted(feedItemsList.size() - 1);
                                        } else if (feedItem.getAuthorUid().equals(userObj.getUid())) {
                                            // Not looking at mine, so need to hide some items
                                            if (!String.valueOf(feedItem.isMocked()).equals("null")) {
                                                if (!feedItem.getAnonymous()
                                                        && !feedItem.isMocked()
                                                        && feedItem.getAuthorName().equals(userObj.getFirstName())) {
                                                    feedItemsList.add( feedItem );
                                                    adapter.notifyItemInserted(feedItemsList.size() - 1);
                                                }
                                            }
                                        } else {
                                            feedItemsList.add( feedItem );
                                            adapter.notifyItemInserted(feedItemsList.size() - 1);
                                        }
                                    } else {
                                        Log.w(TAG, "Discussion not found! Key = " + discussionSnapshot.getKey());
                                    }
                                    // Counted even for missing discussions, so the end is reached
                                    // once every key has answered: with 4 keys and 1 missing, the
                                    // fourth answer still triggers the sort. A cancelled fetch is
                                    // never counted, so then the end is not reached.
                                    totalIndexedDiscussionLoaded++;
                                    if (totalIndexedDiscussionLoaded == listOfDiscussionKeysToLoad.size()) {
                                        Log.v(TAG, "Done loading indexed discussions! Refreshing adapter");
                                        // Sorting moves items away from the positions announced by
                                        // notifyItemInserted, so the whole data set is refreshed
                                        // afterwards.
                                        sortLoadedItemsByTime();
                                        adapter.notifyDataSetChanged();
                                        new Handler().postDelayed(new Runnable() {
                                            public void run() {
                                                Log.w(TAG, "skipping scroll");
                                            }
                                        }, 300);
                                    }
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                Log.e(TAG, databaseError.getMessage());
                                AnalyticsHub.getInstance().logDbWriteCancelled(databaseError);
                            }
                        });
                    } catch (Exception e) {
                        Log.e(TAG, e.getLocalizedMessage());
                    }
                }
            } else {
                ((MyQuestionsFragment) fragmentObj).showNoData();
                ((MyQuestionsFragment) fragmentObj).hideLoading();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error populating list! Message: " + e.getMessage(), e);
        }
    }

    /**
     * Sorts ascending by creation date, oldest first, over the whole list, including items that
     * were there before this load. A null date throws, the catch logs it, and the caller still
     * refreshes the adapter.
     */
    private void sortLoadedItemsByTime() {
        try {
            Log.v(TAG, "Sorting collection, total items: " + feedItemsList.size());
            // Sort collection by date
            Collections.sort(feedItemsList, (o1, o2) -> o1.getCreationDate().compareTo(o2.getCreationDate()));
            Log.v(TAG, "Sorted collection: \n  " + new Gson().toJson(feedItemsList));
            Log.v(TAG, "Sorted Items: ");
            // Builds one line per item, uid then message, for a single info log.
            StringBuffer sb = new StringBuffer();
            for (FeedItem item :
                    feedItemsList) {
                sb.append(item.getUid()+" "+item.getMessage()+"\n");
            }
            Log.i(TAG, String.valueOf(sb));
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

}
