/*
 * Builds the home feed list from a Firebase query and keeps it live. setupAdapter creates a
 * FirebaseUI adapter whose count is the query's count plus one when there is data. getFeedItemAt
 * turns that extra last position into a synthetic item, so it renders with its own layout. A
 * second value listener on the same query only toggles the loading indicator and the empty-data
 * text. That listener is kept in activeListeners so onDestroy can remove it after stopping the
 * adapter. The adapter is started by hand, not tied to a lifecycle owner, so the stopListening
 * call in onDestroy is what ends its updates.
 */
package com.priredex.android.pages;

import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.firebase.ui.common.ChangeEventType;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.priredex.android.R;
import com.priredex.android.adapters.viewholder.FeedItemViewHolder_v2;
import com.priredex.android.common.DbStructure;
import com.priredex.android.domain.FeedItem;
import com.priredex.android.util.AnalyticsHub;
import com.priredex.android.util.SnackbarUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows the global "feedItems" list, by default ordered by orderIndex, and adds one synthetic
 * "dscCall" row after the last real item. Subclasses (EditorsPick) read another node through
 * getFeedQuery and report another anchor through getFeedKey.
 */
public class HomeFeed extends AbstractPriredexFirebaseListFragment implements DbStructure {
    /**
     * Refreshed from FirebaseAuth on each setupAdapter call; null when no one is signed in.
     */
    protected FirebaseUser currentUser;
    /**
     * When true, getFeedQuery switches from orderIndex ordering to totalSolutions ordering
     * starting at 1.
     */
    protected boolean sortByTotalSolutions = false;
    /**
     * Set by HomeAndMessagesPagerAdapter from the personal feed switch.
     */
    protected boolean personalFeed = false;


    private HomeFeed selfFragment = this;

    /**
     * Held in a field so onDestroy can stop it; replaced on every setupAdapter call.
     */
    private FirebaseRecyclerAdapter<FeedItem, FeedItemViewHolder_v2> adapter;

    // Collection of all active listeners
    protected List<Pair<Query, ValueEventListener>> activeListeners = Collections.synchronizedList(new ArrayList<>());


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base call runs before the null-container check, so it happens even when no view is
        // returned.
        super.onCreateView(inflater, container, savedInstanceState);
        Log.i("HomeFeed", "onCreateView");

        try {
            // With no parent container nothing is inflated and the fragment shows no view.
            if (container == null) {
                Log.w("HomeFeed", "onCreateView(); Container is NULL");
                return null;
            }

            fragmentView = inflater.inflate(R.layout.home_feed, container, false);
            Log.v("HomeFeed", "ViewObject = " + fragmentView);

            // initViews needs fragmentView already set, since it binds ButterKnife against it.
            initViews();

        } catch (Exception ex) {
            // Errors are logged and reported, and the method still returns whatever fragmentView
            // holds.
            Log.e("HomeFeed", ex.getMessage(), ex);
            Crashlytics.logException(ex);
        }

        return fragmentView;
    }

    @Override
    protected void initViews() {
        super.initViews();

        try {
            Log.d("HomeFeed", "initComponents(); View = " + fragmentView);

            ButterKnife.bind(this, fragmentView);
        } catch (Exception ex) {
            Log.e("HomeFeed", ex.getMessage(), ex);
            Crashlytics.logException(ex);
        }
    }

    /**
     * Public so HomeAndMessagesPagerAdapter can rebuild the list when the feed mode changes.
     */
    @Override
    public void setupAdapter() {
        try {
            Log.d("HomeFeed", "initData()");
            database = FirebaseDatabase.getInstance().getReference();
            currentUser = FirebaseAuth.getInstance().getCurrentUser();
            // The query comes from getFeedQuery, so an override or the sortByTotalSolutions flag
            // decides which node and order are read.
            Query query = getFeedQuery(database);
            // keepSynced keeps a local copy of this query's data updated even while no listener is
            // attached.
            query.keepSynced(true);
            // Clears the list before the new adapter is built and attached.
            recyclerView.setAdapter(null);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            linearLayoutManager.setAutoMeasureEnabled(true);
            // One pool is shared by every row's inner solution list, so nested item views can be
            // reused across rows; each rebuild creates a new pool.
            final RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();

            FirebaseRecyclerOptions<FeedItem> options = new FirebaseRecyclerOptions.Builder<FeedItem>()
                    .setQuery(query, FeedItem.class)
                    .build();
            adapter = new FirebaseRecyclerAdapter<FeedItem, FeedItemViewHolder_v2>(options){
                @Override
                public FeedItem getItem(int position) {
                    return getFeedItemAt(position);
                }

                @Override
                protected void onBindViewHolder(FeedItemViewHolder_v2 holder, int position, FeedItem model) {
                    bindViewHolder(holder, position, model);
                }

                @Override
                public FeedItemViewHolder_v2 onCreateViewHolder(ViewGroup parent, int viewType) {
                    return createItemViewHolder(parent, viewType);
                }

                @Override
                public int getItemCount() {
                    // An empty query yields no rows at all, so the dscCall row only appears with
                    // real data. Example: 3 items from Firebase give a count of 4, and position 3
                    // is the dscCall row.
                    if(super.getItemCount() == 0){
                        return 0;
                    }else {
                        return super.getItemCount() + 1;
                    }
                }

                // The "dscCall" row goes with the last real item, so its removal is announced too.
                @Override
                public void onChildChanged(ChangeEventType type, DataSnapshot snapshot, int newIndex, int oldIndex) {
                    super.onChildChanged(type, snapshot, newIndex, oldIndex);
                    // Example: removing the only real item drops getItemCount from 2 to 0; super
                    // announces one removal at index 0, and this call announces the second.
                    if (type == ChangeEventType.REMOVED && super.getItemCount() == 0) {
                        notifyItemRemoved(0);
                    }
                }

                // The last position holds an extra "dscCall" item
                public FeedItem getFeedItemAt(final int position){
                    // Compares against the padded count, so with N real items position N is
                    // synthetic and positions 0 to N-1 are read from the query.
                    if(position == getItemCount() - 1){
                        FeedItem dsCallModel = new FeedItem();
                        dsCallModel.setItemType("dscCall");
                        // The maximum long gives this item the highest possible orderIndex.
                        dsCallModel.setOrderIndex(Long.MAX_VALUE);

                        return dsCallModel;
                    }else{
                        return super.getItem(position);
                    }
                }

                @Override
                public int getItemViewType(int position) {
                    // The return value is a layout resource id, and createItemViewHolder inflates
                    // it directly, so each view type maps one to one to a layout.
                    try {
                        FeedItem itemObj = getFeedItemAt(position);
                        // isSolution is checked before itemType, so a solution item gets the
                        // solution layout whatever its type string.
                        if (itemObj.isSolution()) {
                            Log.w("HomeFeed", "Deprecated item type - solution; Item: " + itemObj);
                            return R.layout.item_solution_feed;
                        } else if("disc".equals(itemObj.getItemType())) {
                            return R.layout.item_feed_v2;
                        } else if("dscCall".equals(itemObj.getItemType())){
                            return R.layout.item_feed_dsc_call;
                        } else {
                            Log.w("HomeFeed", "Item not supported! Obj: " + itemObj);
                            return R.layout.item_feed_unsupported;
                        }
                    } catch (Exception ex){
                        Log.e("HomeFeed", ex.getMessage(), ex);
                        AnalyticsHub.getInstance().logError("FeedItemTypeError", ex);

                        return R.layout.item_feed_unsupported;
                    }
                }

                public FeedItemViewHolder_v2 createItemViewHolder(ViewGroup parent, int viewType) {
                    View view = LayoutInflater.from(parent.getContext())
                            .inflate(viewType, parent, false);
                    return new FeedItemViewHolder_v2(view);
                }

                protected void bindViewHolder(FeedItemViewHolder_v2 holder, int position, FeedItem model) {
                    try {
                        // Each bind re-applies the shared pool, activity callback and fragment
                        // manager, because a recycled holder may have been bound before.
                        holder.setInnerSolutionListViewPool(recycledViewPool);
                        // Casts the host activity to ResultCallback; a host of another type throws
                        // here, the error is logged, and the row is left unbound.
                        holder.actMain = (ResultCallback) getActivity();
                        holder.setFragMngr(getActivity().getSupportFragmentManager());
                        // getFeedKey tells the holder which feed the row belongs to, along with
                        // the row position.
                        holder.bindToItem(model, getFeedKey(), position);
                    } catch (Exception ex) {
                        Log.e("HomeFeed", "Error while populating view! Message: " + ex.getMessage(), ex);
                        Crashlytics.logException(ex);
                    }
                }
            };

            // No lifecycle owner is set on the options, so listening is started by hand here and
            // stopped in onDestroy.
            adapter.startListening();
            recyclerView.setAdapter(adapter);
            recyclerView.setNestedScrollingEnabled(true);
            recyclerView.setHasFixedSize(true);

            recyclerView.setDrawingCacheEnabled(true);
            recyclerView.setItemViewCacheSize(5);
            recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);

            // This listener only reacts to whether the query has any data; row content comes from
            // the adapter's own listening.
            ValueEventListener listener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    hideLoading();
                    if (dataSnapshot.exists()) {
                        noDataInfoText.setVisibility(View.GONE);
                    } else {
                        Log.v("HomeFeed", "No data! Snapshot: " + dataSnapshot);
                        noDataInfoText.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Log.w("HomeFeed", "Canceled! Message: " + databaseError.getMessage() + "; " + databaseError.getDetails());
                    hideLoading();
                    // Cancellation hides the loader and shows a snackbar but leaves the adapter
                    // and list as they are.
                    SnackbarUtils.showSnackbar(fragmentView, R.string.comm_loading_data_issue);
                }
            };

            query.addValueEventListener(listener);
            // Recording the pair lets onDestroy detach exactly this listener from this query.
            activeListeners.add(new Pair<Query, ValueEventListener>(query, listener));

        } catch (Exception ex) {
            // Failures are only logged and may leave the list without an adapter.
            Log.e("HomeFeed", "Data error! Message: " + ex.getMessage(), ex);
        }
    }

    /**
     * Returns the children of feedItems ordered by orderIndex by default.
     */
    public Query getFeedQuery(final DatabaseReference databaseReference) {

        Query query;

        if (sortByTotalSolutions) {
            // startAt 1.0 leaves out items whose totalSolutions sorts below 1, such as 0. The
            // second argument only narrows items whose value is exactly 1.0, by child key.
            query = databaseReference.child("feedItems")
                    .orderByChild("totalSolutions")
                    .startAt(1.0, "totalSolutions");
        } else {
            query = databaseReference.child("feedItems")
                    .orderByChild("orderIndex");
        }

        return query;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            Log.v("HomeFeed", "onDestroy");

            // adapter is null when setupAdapter never ran or failed before creating it.
            if (adapter != null) {
                adapter.stopListening();
            } else {
                Log.w("HomeFeed", "Unable to clean up resources! It seems like adapter is not initialized...");
            }
            // Each stored listener is removed from the query it was added to, then the list is
            // emptied so a repeated call has nothing left to remove.
            for (Pair<Query, ValueEventListener> pair : activeListeners) {
                pair.first.removeEventListener(pair.second);
            }
            activeListeners.clear();
        } catch (Exception ex) {
            Log.e("HomeFeed", "Error cleaning up resources! Message: " + ex.getMessage(), ex);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only logs; the adapter and listeners stay attached while paused and are released in
        // onDestroy.
        Log.v("HomeFeed", "onPause");
    }

    /**
     * Returns the key handed to each row's bindToItem call.
     */
    public String getFeedKey() {
        return "feed";
    }

    public void setPersonalFeed(boolean personalFeed) {
        this.personalFeed = personalFeed;
    }

}
