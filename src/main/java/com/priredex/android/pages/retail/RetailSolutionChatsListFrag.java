/*
 * Lists the chat summaries for one solution, read from solutionProviderChatInfo under the uid
 * given as the solutionUid argument and ordered by lastMessageTimestamp. setupAdapter first writes
 * a server timestamp to the solution's lastViewTimestamp. It then attaches a
 * FirebaseRecyclerAdapter tied to this fragment's lifecycle. Finally it runs a one-off read of the
 * same query to decide whether to show the empty-state text and when to hide the loading
 * indicator. Rows are OpenSolutionItemViewHolder instances switched to retail mode before binding.
 */
package com.priredex.android.pages.retail;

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
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.priredex.android.R;
import com.priredex.android.adapters.viewholder.OpenSolutionItemViewHolder;
import com.priredex.android.common.DbStructure;
import com.priredex.android.domain.ChatInfo;
import com.priredex.android.pages.AbstractPriredexFirebaseListFragment;

public class RetailSolutionChatsListFrag extends AbstractPriredexFirebaseListFragment implements DbStructure {
    private FirebaseRecyclerAdapter<ChatInfo, OpenSolutionItemViewHolder> adapter;

    // lifecycle owner
    private RetailSolutionChatsListFrag lifecycleOwner = this;

    // solution uid
    private String solutionUid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No container means no view: fragmentView is not inflated and initViews is skipped.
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

        // Runs after super.initViews, so this text replaces anything the base setup put in
        // noDataInfoText.
        noDataInfoText.setText("Nemate aktivnih \"Evo na klik\" za ovu kategoriju");
    }

    @Override
    protected void setupAdapter() {
        try {
            // fetch solution uid
            solutionUid = getArguments().getString("solutionUid");

            // initialize Database
            database = FirebaseDatabase.getInstance().getReference();

            // build query
            Query query = buildQuery(database);

            // mark chats as viewed
            DatabaseReference lastViewTimestamp = database
                    .child("solutions")
                    .child(solutionUid)
                    .child("lastViewTimestamp");
                    // ServerValue.TIMESTAMP is replaced by the server's own time in milliseconds
                    // when the write lands, so the device clock does not matter; the write happens
                    // each time setupAdapter runs, before any chat is loaded.
                    lastViewTimestamp.setValue(ServerValue.TIMESTAMP);

            FirebaseRecyclerOptions<ChatInfo> options =
                    new FirebaseRecyclerOptions.Builder<ChatInfo>()
                            .setQuery(query, ChatInfo.class)
                            .setLifecycleOwner(lifecycleOwner)
                            .build();

            adapter = new FirebaseRecyclerAdapter<ChatInfo, OpenSolutionItemViewHolder>(options) {
                @Override
                protected void onBindViewHolder(OpenSolutionItemViewHolder holder, int position, ChatInfo itemData) {
                    bindItem(holder, position, itemData);
                }

                @Override
                public OpenSolutionItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    return createItemHolder(parent, viewType);
                }

                public OpenSolutionItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
                    // viewType carries the layout id from getItemViewType, so it is inflated
                    // directly.
                    View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
                    return new OpenSolutionItemViewHolder(view);
                }

                protected void bindItem(final OpenSolutionItemViewHolder holder, final int position,
                                        final ChatInfo chatData) {
                    // getRef(position) is the database reference of this row's child, so its key
                    // is the chat's id under the solution.
                    Log.d("RetailSolFrags", "Loaded item ID " + getRef(position).getKey());
                    // Retail mode is set before bindToItem so the holder already has its mode
                    // while filling the row.
                    holder.setRetailMode(true);
                    holder.bindToItem(chatData);
                }

                @Override
                public int getItemViewType(int position) {
                    return R.layout.chat_item_feed;
                }
            };

            recyclerView.setAdapter(adapter);

            // This one-off read runs separately from the adapter's own listener and only settles
            // the empty state. showNoData is called when the solution has no chats, and loading is
            // hidden on success or failure alike.
            query.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    Log.d("RetailSolFrags", "Data loaded! Data exists: " + dataSnapshot.exists());
                    if (!dataSnapshot.exists()) {
                        showNoData();
                    }

                    hideLoading();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // A cancelled read, for example one refused by database rules, hides the
                    // loader without showing the empty-state text.
                    Log.d("RetailSolFrags", "Data not loaded! Message:" + databaseError.getMessage());

                    hideLoading();
                }
            });
        } catch (Exception e) {
            Log.e("RetailSolFrags", "Data error! Message: " + e.getMessage(), e);
        }
    }

    public Query buildQuery(DatabaseReference db) {
        // Firebase orders ascending, so the chat with the oldest lastMessageTimestamp comes first
        // and chats lacking that value sort ahead of all others.
        return db
                .child("solutionProviderChatInfo")
                .child(solutionUid)
                .orderByChild("lastMessageTimestamp");
    }
}
