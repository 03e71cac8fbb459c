/*
 * Lists the current user's chat records with a FirebaseUI recycler adapter over one query, binding
 * each record as ChatInfo through OpenSolutionItemViewHolder. A separate value listener on the
 * same query switches between the no-chats notice and the list, and hides the loading indicator.
 * The adapter is tied to this fragment's lifecycle, while the value listener is removed by hand in
 * onDestroy. If setupAdapter fails, the error is logged and neither is set up.
 */
package com.priredex.android.pages;

import android.os.Bundle;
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
import com.priredex.android.adapters.viewholder.OpenSolutionItemViewHolder;
import com.priredex.android.common.DbStructure;
import com.priredex.android.domain.ChatInfo;

/**
 * The "messages" page: the current user's open chats (userSolutionChats/<uid>), ordered by their
 * last message; a row opens its chat.
 */
public class MyOpenSolutionsFragment extends AbstractPriredexFirebaseListFragment implements DbStructure {

    private FirebaseRecyclerAdapter<ChatInfo, OpenSolutionItemViewHolder> adapter;
    /**
     * Passed as the adapter's lifecycle owner, so FirebaseUI starts the adapter listening in
     * onStart and stops it in onStop; no manual startListening call is needed.
     */
    private MyOpenSolutionsFragment lifecycleOwner = this;

    private Query query;
    private ValueEventListener noDataListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container there is no view to build, so the fragment returns no view.
        if (container == null) {
            return null;
        }

        fragmentView = inflater.inflate(R.layout.my_open_solutions, container, false);

        initViews();

        return fragmentView;
    }

    @Override
    protected void initViews() {
        super.initViews();

        // Replaces the generic empty-list text with the no-open-chats message, which showNoData
        // then displays.
        noDataInfoText.setText(R.string.chat_no_open_chats);
    }

    @Override
    protected void setupAdapter() {
        try {
            // Stores the root reference in the inherited database field before buildQuery uses it.
            database = FirebaseDatabase.getInstance().getReference();

            query = buildQuery(database);

            FirebaseRecyclerOptions<ChatInfo> options =
                    new FirebaseRecyclerOptions.Builder<ChatInfo>()
                            .setQuery(query, ChatInfo.class)
                            .setLifecycleOwner(lifecycleOwner)
                            .build();

            adapter = new FirebaseRecyclerAdapter<ChatInfo, OpenSolutionItemViewHolder>(options) {
                @Override
                protected void onBindViewHolder(OpenSolutionItemViewHolder holder, int position, ChatInfo chatInfo) {
                    // getRef(position).getKey() gives the chat's key under the user's node, for
                    // logging only.
                    Log.d("MyOpenSolutionsFrag", "Loaded item ID " + getRef(position).getKey());
                    holder.setRetailMode(false);
                    holder.bindToItem(chatInfo);
                }

                @Override
                public OpenSolutionItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    // getItemViewType returns a layout id, so viewType is inflated directly; with
                    // one type, every row uses chat_item_feed.
                    View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
                    return new OpenSolutionItemViewHolder(view);
                }

                @Override
                public int getItemViewType(int position) {
                    // The same layout is returned for every position, so the adapter never mixes
                    // row types.
                    return R.layout.chat_item_feed;
                }
            };

            // The adapter is attached before the value listener, so rows can appear as soon as
            // FirebaseUI delivers them.
            recyclerView.setAdapter(adapter);

            // Kept listening, so the notice gives way to the list once the first chat is
            // recorded, and comes back when none is left.
            noDataListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    Log.d("MyOpenSolutionsFrag", "Data loaded! Data exists: " + dataSnapshot.exists());
                    if (!dataSnapshot.exists()) {
                        showNoData();
                    } else {
                        noDataInfoText.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }

                    hideLoading();
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    Log.d("MyOpenSolutionsFrag", "Data not loaded! Message:" + error.getMessage());
                    // On failure only the loading indicator is hidden; the list and notice keep
                    // whatever state they had.
                    hideLoading();
                }
            };
            // The query now has two listeners, the adapter's and this one; the first callback of
            // either kind hides the loading indicator.
            query.addValueEventListener(noDataListener);
        } catch (Exception ex) {
            Log.e("MyOpenSolutionsFrag", "Data error! Message: " + ex.getMessage(), ex);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Both checks cover the case where setupAdapter never ran, or threw before these fields
        // were assigned.
        if (query != null && noDataListener != null) {
            query.removeEventListener(noDataListener);
        }
    }

    /**
     * Path is userSolutionChats/<current user id>, where the chat records each of its users' chats.
     */
    public Query buildQuery(DatabaseReference database) {
        // orderByChild sorts ascending, so the chat with the oldest last-message timestamp comes
        // first and records without that property come before all others.
        return database.child(DB_USER_SOLUTION_CHATS).child(getCurrentUserId()).orderByChild(DB_PROP_LAST_MESSAGE_TIMESTAMP);
    }
}
