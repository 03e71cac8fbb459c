/*
 * Feeds a RecyclerView from a list that this adapter creates empty and shares with a
 * MultiSourceAdapterHelper. The helper also receives the two database queries, the fragment, the
 * user and the adapter itself. The adapter never adds to the list itself: it reports the list's
 * size as the row count and binds each entry into a FeedItemViewHolder_v2, together with the
 * discussion id, the result callback and the row position.
 */
package com.priredex.android.adapters;

import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.database.Query;
import com.priredex.android.R;
import com.priredex.android.adapters.viewholder.FeedItemViewHolder_v2;
import com.priredex.android.common.DbStructure;
import com.priredex.android.custom.MultiSourceAdapterHelper;
import com.priredex.android.domain.FeedItem;
import com.priredex.android.domain.User;
import com.priredex.android.pages.ResultCallback;

import java.util.ArrayList;
import java.util.List;

public class MultiSourceFeedAdapter extends RecyclerView.Adapter implements DbStructure {

    private List<FeedItem> items = new ArrayList<FeedItem>();
    private MultiSourceAdapterHelper helper;
    private String discussionId;
    private ResultCallback actions;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    public MultiSourceFeedAdapter(
            Query rootDatabase,
            Query userFeedDatabase,
            Fragment fragment,
            User user,
            String discussionId,
            ResultCallback actions
    ) {

        // The helper gets the same list instance the adapter reads. initDataSources runs before
        // discussionId and actions are assigned, so both fields are still null during that call.
        this.helper = new MultiSourceAdapterHelper(rootDatabase, userFeedDatabase, this, items, fragment, user);
        this.helper.initDataSources();
        this.discussionId = discussionId;
        this.actions = actions;
    }


    @Override
    public FeedItemViewHolder_v2 onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d("MultiSrcAdapter", "ViewHolderCreated");

        // The view type is a layout resource id, so it can be inflated directly.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);

        FeedItemViewHolder_v2 holder = new FeedItemViewHolder_v2(view, actions);

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((FeedItemViewHolder_v2) holder, position);
    }

    public void bindViewHolder(FeedItemViewHolder_v2 holder, int position) {
        holder.bindToItem(getItem(position), discussionId, true, true, position);
    }

    private FeedItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Every row gets the item_feed_v2 layout; the item lookup only logs an exception for a
        // position outside the list.
        try {
            FeedItem item = getItem(position);

        } catch (Exception er) {
            Log.e("MultiSrcAdapter", er.getMessage(), er);
        }

        return R.layout.item_feed_v2;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }
}
