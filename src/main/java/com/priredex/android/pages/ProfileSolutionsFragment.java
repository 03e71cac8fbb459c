/*
 * Lists the discussions a given user has commented on, read live from the Firebase Realtime
 * Database into a RecyclerView. onCreateView restores the user and the anonymous flag from the
 * arguments, then initViews builds the query and the adapter through setupAdapter. getItemViewType
 * returns a layout resource id, which createItemViewHolder inflates directly, and each bound
 * holder receives the item and the fragment manager. A separate one-time read of the same query
 * only chooses between the empty-state message and the list, and hides the loader. The adapter
 * listens from setup until onDestroy.
 */
package com.priredex.android.pages;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.priredex.android.R;
import com.priredex.android.adapters.viewholder.FeedItemViewHolder_v2;
import com.priredex.android.common.DbStructure;
import com.priredex.android.domain.CurrentUser;
import com.priredex.android.domain.FeedItem;
import com.priredex.android.domain.User;
import com.priredex.android.util.AnalyticsHub;

/**
 * Fragment for showing user's Questions he/she has given answers to
 */
public class ProfileSolutionsFragment extends AbstractPriredexFirebaseListFragment implements DbStructure {

    // Data
    private User user;
    /**
     * When false, only entries whose anonymousComment child equals false are queried; a missing
     * argument defaults it to false.
     */
    private boolean showAnonymous;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_profile_solutions, container, false);

        Bundle args = getArguments();
        // The argument keyed userUid carries a whole User serialized as JSON, not just an id. user
        // must be set before initViews, because buildQuery and getEmptyMessage both read its uid.
        user = new Gson().fromJson(args.getString("userUid"), User.class);
        showAnonymous = args.getBoolean("showAnonymous", false);

        initViews();

        return fragmentView;
    }


    private FirebaseRecyclerAdapter<FeedItem, FeedItemViewHolder_v2> adapter;

    /**
     * Setup RecyclerAdapter
     */
    @Override
    protected void setupAdapter() {
        try {
            // The adapter of an earlier setup stops listening before it is replaced.
            if (adapter != null) {
                adapter.stopListening();
            }
            DatabaseReference rootReference = FirebaseDatabase.getInstance().getReference();
            Query query = buildQuery(rootReference);

            FirebaseRecyclerOptions<FeedItem> options = new FirebaseRecyclerOptions.Builder<FeedItem>()
                    .setQuery(query, FeedItem.class)
                    .build();

            // The raw FirebaseRecyclerAdapter type is used, so the overrides receive Object items
            // and a plain ViewHolder and cast them to FeedItem and FeedItemViewHolder_v2.
            adapter = new FirebaseRecyclerAdapter(options) {

                @Override
                protected void onBindViewHolder(RecyclerView.ViewHolder holder, int position, Object item) {
                    populateViewHolder((FeedItemViewHolder_v2)holder, position, (FeedItem) item);
                }

                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    return createItemViewHolder(parent, viewType);
                }

                @Override
                public int getItemViewType (int position) {
                    try {
                        FeedItem item = (FeedItem) getItem(position);
                        Log.v("ProfileSolutions", "Adapter item: " + new Gson().toJson(item));

                        if (item.isSolution()) {
                            Log.w("ProfileSolutions", "Deprecated item type - solution; Item: " + item);
                            return R.layout.item_solution_feed;
                        } else if ("disc".equals(item.getItemType())) {
                            return R.layout.item_feed_v2;
                        } else if ("dscCall".equals(item.getItemType())) {
                            return R.layout.item_feed_dsc_call_v2;
                        } else {
                            Log.w("ProfileSolutions", "Item not supported! Obj: " + item);
                            return R.layout.item_feed_unsupported;
                        }
                    } catch (Exception e) {
                        Log.e("ProfileSolutions", e.getMessage(), e);
                        AnalyticsHub.getInstance().logError("FeedItemTypeError", e);
                        return R.layout.item_feed_unsupported;
                    }
                }

                public FeedItemViewHolder_v2 createItemViewHolder (ViewGroup parent, int viewType) {
                    View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
                    try {
                        // The hosting activity is cast to ResultCallback and handed to each
                        // holder; an exception from the cast or the constructor is only logged.
                        return new FeedItemViewHolder_v2(view, (ResultCallback) getActivity());
                    } catch (Exception e) {
                        Log.e("ProfileSolutions", e.getMessage(), e);
                    }
                    return null;
                }

                protected void populateViewHolder(FeedItemViewHolder_v2 viewHolder, int position, FeedItem model) {
                    try {
                        // Errors while binding are logged and sent to Crashlytics, so one faulty
                        // item leaves the rest of the list in place.
                        viewHolder.setFragMngr(getFragmentManager());
                        viewHolder.bindToItem(model, "profileSolutions", position);
                    } catch (Exception e) {
                        Log.e("ProfileSolutions", "Error while populating view! Message: " + e.getMessage(), e);
                        Crashlytics.logException(e);
                    }
                }
            };

            // The adapter only receives data after startListening; the next setup or onDestroy
            // stops it to pair with this call.
            adapter.startListening();

            recyclerView.setAdapter(adapter);
            recyclerView.setNestedScrollingEnabled(true);

            // This one-time read runs beside the adapter's own listener. A node with no matching
            // entries shows the empty-state view, and either outcome, including cancellation,
            // hides the loader.
            query.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    Log.d("ProfileSolutions", "Data loaded! Data exists: " + snapshot.exists());
                    if (!snapshot.exists()) {
                        showNoData();
                    }
                    hideLoading();
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    Log.d("ProfileSolutions", "Data not loaded! Message:" + error.getMessage());
                    hideLoading();
                }
            });

            Log.v("ProfileSolutions", "Saved questions node: " + query);

        } catch (Exception e) {
            Log.e("ProfileSolutions", "Data error! Message: " + e.getMessage(), e);
        }
    }

    /**
     * Reads userCommentedDiscussions/<uid>. When anonymous entries are hidden, it orders by
     * anonymousComment and keeps only children where that value equals false, so children lacking
     * the field are left out as well.
     */
    public Query buildQuery(DatabaseReference rootRef) {
        if (showAnonymous) {
            return rootRef.child("userCommentedDiscussions").child(user.getUid());
        } else {
            return rootRef.child("userCommentedDiscussions").child(user.getUid())
                    .orderByChild("anonymousComment").equalTo(false);
        }
    }

    @Override
    public void initViews() {
        super.initViews();

        Log.v("ProfileSolutions", "Initializing components...");
        // The adapter is attached before the list is made visible, and noDataInfoText gets its
        // text ahead of any empty result.
        setupAdapter();

        recyclerView.setVisibility(RecyclerView.VISIBLE);
        noDataInfoText.setText(getEmptyMessage());
    }

    public String getEmptyMessage () {
        // Compares the shown user's uid with the signed-in user's uid. The first message is used
        // on one's own profile, the second on anyone else's.
        if (user.getUid().equals(CurrentUser.getInstance().getUid())) {
            return "Nemate odgovora na pitanja";
        } else {
            return "Korisnik nema odgovora na pitanja";
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            Log.v("ProfileSolutions", "onDestroy");
            // Pairs with startListening in setupAdapter, so the adapter stops receiving database
            // updates once the fragment is destroyed.
            adapter.stopListening();
        } catch (Exception e) {
            Log.e("ProfileSolutions", "Error cleaning up resources! Message: " + e.getMessage(), e);
        }
    }

}
