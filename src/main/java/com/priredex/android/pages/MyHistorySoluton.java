/*
 * Fragment that lists the current user's entries under closedSolutions/<userId> in the Firebase
 * Realtime Database through a FirebaseUI recycler adapter. It inflates its layout, sets the
 * empty-list text and builds the adapter, using fields such as fragmentView, recyclerView,
 * database and noDataInfoText inherited from its parent. A separate one-shot read of the same
 * query decides whether to show the no-data view, and then hides the loading indicator.
 */
package com.priredex.android.pages;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.priredex.android.R;
import com.priredex.android.adapters.viewholder.FeedItemViewHolder;
import com.priredex.android.domain.ChatInfo;

public class MyHistorySoluton extends AbstractPriredexFirebaseListFragment {

    private FirebaseRecyclerAdapter<ChatInfo, FeedItemViewHolder> adapter;
    private MyHistorySoluton selfFragment = this;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // A null container means there is no parent to attach to, so the fragment gets no view and
        // initViews is skipped.
        if (container == null) {
            return null;
        }

        fragmentView = inflater.inflate(R.layout.my_history_solutions, container, false);

        initViews();

        return fragmentView;
    }

    @Override
    protected void initViews() {
        super.initViews();

        // Text used by the no-data state. It is set after super.initViews, so noDataInfoText must
        // be assigned by the time that call returns.
        this.noDataInfoText.setText("Trenutno nema zavr\u0161enih magija.");
    }

    @Override
    protected void setupAdapter() {
        try {
            database = FirebaseDatabase.getInstance().getReference();

            final Query query = buildQuery(database);

            // With the fragment as lifecycle owner, FirebaseUI starts and stops listening along
            // with the fragment's lifecycle.
            FirebaseRecyclerOptions<ChatInfo> options =
                    new FirebaseRecyclerOptions.Builder<ChatInfo>()
                            .setQuery(query, ChatInfo.class)
                            .setLifecycleOwner(selfFragment)
                            .build();

            // Raw adapter type: the overrides receive Object and RecyclerView.ViewHolder and cast
            // them to ChatInfo and FeedItemViewHolder.
            adapter = new FirebaseRecyclerAdapter(options) {

                @Override
                protected void onBindViewHolder(RecyclerView.ViewHolder holder, int position, Object data) {
                    bindViewHolder((FeedItemViewHolder) holder, position, (ChatInfo) data);
                }

                @Override
                public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
                    return inflateViewHolder(parent, viewType);
                }

                // The view type is the layout id itself, as getItemViewType returns, so it can be
                // passed straight to inflate.
                public FeedItemViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
                    View view = LayoutInflater.from(parent.getContext())
                            .inflate(viewType, parent, false);
                    return new FeedItemViewHolder(view);
                }

                // Logs the item's database key and hands the host activity to the holder as
                // MainActivity. A failed cast, when the host is another activity, is logged as a
                // warning and leaves actMain unset. No model fields are written to the holder
                // here.
                protected void bindViewHolder(FeedItemViewHolder viewHolder, int position, ChatInfo model) {

                    Log.d("MyHistorySolutionsFrag", "Loaded item ID " + getRef(position).getKey());

                    try {
                        viewHolder.actMain = (MainActivity) getActivity();
                    } catch (Exception ex) {
                        Log.w("MyHistorySolutionsFrag", "Error while setting activity to viewholder! Message: " + ex.getMessage(), ex);
                    }

                    Log.e("MyHistorySolutionsFrag", "// TODO  ISPRAVITI OVO GORE, refaktorisano");

                }

                @Override
                public int getItemViewType(int position){
                    return R.layout.item_feed;
                }
            };

            recyclerView.setAdapter(adapter);



            // A one-shot read of the same query, separate from the adapter, so it fires once no
            // matter what the adapter loads. Example: with no node at closedSolutions/<uid>,
            // exists() is false, so the no-data view is shown and then the loading indicator is
            // hidden.
            query.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    Log.d("MyHistorySolutionsFrag", "Data loaded! Data exists: " + dataSnapshot.exists());
                    if(!dataSnapshot.exists()) {
                        showNoData();
                    }

                    hideLoading();
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    Log.d("MyHistorySolutionsFrag", "Data not loaded! Message:" + error.getMessage());
                    hideLoading();
                }
            });
        } catch (Exception ex) {
            // Any exception during setup, for example from getCurrentUserId, is only logged; this
            // path does not hide the loading indicator.
            Log.e("MyHistorySolutionsFrag", "Data error! Message: " + ex.getMessage(), ex);
        }
    }

    /**
     * Reads the child named by getCurrentUserId under closedSolutions.
     */
    public Query buildQuery(DatabaseReference database) {
        return database.child("closedSolutions").child(getCurrentUserId());
    }

}
