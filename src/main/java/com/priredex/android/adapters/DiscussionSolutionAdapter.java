/*
 * Shows the solution items of a discussion by reusing the feed solution adapter's sorting and
 * binding. It differs in three ways: it drops the appended header row, uses its own discussion
 * layout, and turns off each holder's ellipsizing and details menu before binding.
 */
package com.priredex.android.adapters;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.priredex.android.R;
import com.priredex.android.adapters.viewholder.FeedSolutionItem_v2;
import com.priredex.android.domain.FeedItem;
import com.priredex.android.pages.AbstractPriredexLoadingActivity;

import java.util.List;

public class DiscussionSolutionAdapter extends FeedSolutionAdapter {


    public DiscussionSolutionAdapter(AbstractPriredexLoadingActivity activity, List<FeedItem> items, String discussionUid, boolean detailsEnabled) {
        super(activity, items, discussionUid, detailsEnabled);

    }

    /**
     * The superclass constructor calls this, so it runs before this constructor's body; it only
     * logs, leaving the list without a header entry.
     */
    @Override
    protected void addHeaderItem() {
        Log.v("FeedSolAdapter", "No head for discussion");
    }

    /**
     * The viewType is not consulted: every holder is inflated from the discussion solution layout.
     */
    @Override
    public FeedSolutionItem_v2 onCreateViewHolder(ViewGroup parent, int viewType) {

        FeedSolutionItem_v2 holder = null;
        View view = null;

        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_solution_discussion_v2, parent, false);

        holder = new FeedSolutionItem_v2(view, activity, detailsEnabled);

        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((FeedSolutionItem_v2) holder, position);
    }

    /**
     * Holder settings are applied before super.bindViewHolder, so its bindToItem call sees the
     * telemetry anchor and the disabled ellipsizing and details menu.
     */
    @Override
    public void bindViewHolder(FeedSolutionItem_v2 holder, int position) {
        holder.setTelemetryAnchor("solutionListDsc");
        holder.disableEllipsizing();
        holder.disableDetailsMenu();
        super.bindViewHolder(holder, position);
    }

    @Override
    public int getItemViewType(int position) {

        int foundView = R.layout.item_feed_v2_invisible;

        // A null entry, or any type other than "sol", maps to the invisible feed layout. items
        // needs no null check here, because the inherited getItemCount reports 0 rows for a null
        // list.
        FeedItem item = items.get(position);
        if (item != null) {
            if ("sol".equals(item.getItemType()))
                foundView = R.layout.item_solution_discussion_v2;
        }


        return foundView;
    }
}
