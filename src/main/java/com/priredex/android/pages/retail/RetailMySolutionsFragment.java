/*
 * Shows a scrolling list of Solution records read from the database's solutions node, ordered by
 * their lastMessageTimestamp child. onCreateView inflates the feed layout and calls initViews,
 * which binds the annotated views before handing over to the base list fragment. setupAdapter then
 * builds the query and wraps it in a FirebaseRecyclerAdapter tied to this fragment's lifecycle. It
 * attaches that adapter to recyclerView. Each row is a SolutionChatListViewHolder filled by
 * bindToItem, and exceptions during setup or row binding are logged rather than thrown.
 */
package com.priredex.android.pages.retail;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.priredex.android.R;
import com.priredex.android.adapters.viewholder.SolutionChatListViewHolder;
import com.priredex.android.common.DbStructure;
import com.priredex.android.domain.Solution;
import com.priredex.android.pages.AbstractPriredexFirebaseListFragment;

public class RetailMySolutionsFragment extends AbstractPriredexFirebaseListFragment implements DbStructure {

    private FirebaseRecyclerAdapter<Solution, SolutionChatListViewHolder> adapter;

    /**
     * Set from FirebaseAuth in setupAdapter, so it is null before that call and whenever no user
     * is signed in.
     */
    protected FirebaseUser currentUser;

    // lifecycle owner
    private RetailMySolutionsFragment lifecycleOwner = this;

    // ================================================================================
    // Life cycle
    // ================================================================================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setup UI
        super.onCreateView(inflater, container, savedInstanceState);

        // Any failure while inflating or binding is logged and reported, and whatever fragmentView
        // holds by then is returned.
        try {
            // With no parent container there is nowhere to attach a view, so the fragment shows no
            // UI and initViews is never reached from here.
            if (container == null) {
                Log.w("RetailMySolFrag", "onCreateView(); Container is NULL");
                return null;
            }
            // attachToRoot is false because the fragment manager adds the returned view to
            // container itself.
            fragmentView = inflater.inflate(R.layout.home_feed, container, false);
            Log.v("RetailMySolFrag", "ViewObject = " + fragmentView);

            // bind UI
            initViews();
        } catch (Exception e) {
            Log.e("RetailMySolFrag", e.getMessage(), e);
            Crashlytics.logException(e);
        }

        // Still returned after a caught exception, in which case it may be null or only partly
        // bound.
        return fragmentView;
    }

    @Override
    protected void initViews() {
        try {
            Log.d("RetailMySolFrag", "initComponents(); View = " + fragmentView);
            // Binding comes before super.initViews, so the annotated fields are already filled
            // when the base setup runs.
            ButterKnife.bind(this, fragmentView);

            super.initViews();
        } catch (Exception e) {
            Log.e("RetailMySolFrag", e.getMessage(), e);
            Crashlytics.logException(e);
        }
    }

    @Override
    protected void setupAdapter() {
        try {
            Log.d("RetailMySolFrag", "initData()");
            // initialize Database
            database = FirebaseDatabase.getInstance().getReference();

            // Get Current Use
            currentUser = FirebaseAuth.getInstance().getCurrentUser();

            // build query
            Query query = buildQuery(database);

            recyclerView.setAdapter(null);
            LinearLayoutManager mManager = new LinearLayoutManager(getContext());
            mManager.setOrientation(LinearLayoutManager.VERTICAL);
            mManager.setAutoMeasureEnabled(true);

            // With this fragment as lifecycle owner, FirebaseUI starts listening to the query when
            // the fragment starts and stops when it stops, so no startListening or stopListening
            // call is needed here.
            FirebaseRecyclerOptions<Solution> options =
                    new FirebaseRecyclerOptions.Builder<Solution>()
                            .setQuery(query, Solution.class)
                            .setLifecycleOwner(lifecycleOwner)
                            .build();

            adapter = new FirebaseRecyclerAdapter<Solution, SolutionChatListViewHolder>(options) {

                @Override
                protected void onBindViewHolder(SolutionChatListViewHolder holder, int position, Solution item) {
                    bindItem(holder, position, item);
                }

                @Override
                public SolutionChatListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    return createItemHolder(parent, viewType);
                }

                public SolutionChatListViewHolder createItemHolder(ViewGroup parent, int viewType) {
                    // viewType is the layout resource id returned by getItemViewType, so it is
                    // passed straight to inflate; RecyclerView attaches the row itself, hence
                    // attachToRoot is false.
                    View solutionView = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
                    return new SolutionChatListViewHolder(solutionView);
                }

                protected void bindItem(final SolutionChatListViewHolder holder, final int position,
                                        final Solution model) {
                    try {
                        // A row whose binding throws is logged and reported but stays in the list,
                        // so one malformed record does not stop the others from showing.
                        holder.bindToItem(model, null);
                    } catch (Exception e) {
                        Log.e("RetailMySolFrag", "Error while populating view! Message: " + e.getMessage(), e);
                        Crashlytics.logException(e);
                    }
                }

                @Override
                public int getItemViewType(int position) {
                    // Every row uses the same layout, and its id doubles as the view type that
                    // createItemHolder inflates.
                    return R.layout.item_solution_chat;
                }

            };
            // The loading indicator is hidden as soon as the adapter is built, without waiting for
            // the first query result.
            hideLoading();

            recyclerView.setAdapter(adapter);
            recyclerView.setNestedScrollingEnabled(true);

        } catch (Exception e) {
            Log.e("RetailMySolFrag", "Data error! Message: " + e.getMessage(), e);
        }
    }

    public Query buildQuery(DatabaseReference db) {
        // Covers every child of solutions with no filter; Firebase sorts ascending, so the oldest
        // lastMessageTimestamp comes first and children lacking that value sort ahead of all
        // others.
        return db.child("solutions").orderByChild("lastMessageTimestamp");
    }
}
