/*
 * Lists feed items as solution rows. The constructor sorts the caller's list in place,
 * highest-ordered or newest first, then appends a header placeholder item. Per position,
 * getItemViewType picks the header or the regular solution layout, and onCreateViewHolder inflates
 * the matching one. Binding hands each FeedItem to a FeedSolutionItem_v2 holder built with the
 * activity and the details flag. Subclasses can replace addHeaderItem, which the constructor calls
 * last.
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

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class FeedSolutionAdapter extends RecyclerView.Adapter {

    AbstractPriredexLoadingActivity activity;
    protected boolean detailsEnabled;
    protected List<FeedItem> items = null;
    protected String discussionUid = null;


    public FeedSolutionAdapter(AbstractPriredexLoadingActivity activity, List<FeedItem> items, String discussionUid, boolean detailsEnabled) {
        super();
        this.activity = activity;
        this.items = items;
        this.discussionUid = discussionUid;

        // Sorting ascending with FeedItemDateComparator and then reversing gives descending order.
        // For example, items A (order index 2), B (no index, date 100) and C (no index, date 200)
        // sort to B, C, A and reverse to A, C, B.
        if (items != null && items.size() > 0) {
            Collections.sort(items, new FeedItemDateComparator());
            Collections.reverse(items);
        }

        this.detailsEnabled = detailsEnabled;

        addHeaderItem();

    }

    /**
     * The placeholder is appended after the sort, so it takes the last position, and later code
     * recognises it only by its item type string. Nothing is added when items is null, and any
     * exception is logged.
     */
    protected void addHeaderItem() {
        try {

            //Adding header placeholder
            if (items != null) {
                FeedItem head = new FeedItem();
                head.setItemType("mockFeedSolListHead");
                head.setCreationDate(Long.MAX_VALUE);
                head.setDiscussionUid(discussionUid);
                items.add(head);
                notifyDataSetChanged();
            }
        } catch (Exception er) {
            Log.e("FeedSolAdapter", er.getMessage(), er);
        }
    }

    @Override
    public int getItemCount() {
        if (items != null)
            return items.size();
        else
            return 0;
    }

    @Override
    public FeedSolutionItem_v2 onCreateViewHolder(ViewGroup parent, int viewType) {

        FeedSolutionItem_v2 holder = null;
        View view = null;

        // Every view type except the header layout id gets the regular solution layout.
        if (viewType != R.layout.item_solution_feed_v2_head) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_solution_feed_v2, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_solution_feed_v2_head, parent, false);
        }

        holder = new FeedSolutionItem_v2(view, activity, detailsEnabled);

        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((FeedSolutionItem_v2) holder, position);
    }

    public void bindViewHolder(FeedSolutionItem_v2 holder, int position) {
        try {
            holder.bindToItem(getItem(position));
        } catch (Exception er) {
            Log.e("FeedSolAdapter", er.getMessage(), er);
        }
    }

    public FeedItem getItem(int position) {
        if (items != null)
            return items.get(position);
        else
            return null;
    }

    @Override
    public int getItemViewType(int position) {

        int foundView = R.layout.item_solution_feed_v2;

        // A null list or entry, or an out-of-range position, is logged here and falls back to the
        // regular solution layout.
        try {
            FeedItem item = items.get(position);

            if ("mockFeedSolListHead".equals(item.getItemType())) {
                foundView = R.layout.item_solution_feed_v2_head;
            } else {
                if (item.isSolution())
                    foundView = R.layout.item_solution_feed_v2;
                else
                    foundView = R.layout.item_solution_feed_v2;

            }

        } catch (Exception er) {
            Log.e("FeedSolAdapter", er.getMessage(), er);
        }

        return foundView;
    }

    public class FeedItemDateComparator implements Comparator<FeedItem> {


        @Override
        public int compare(FeedItem item, FeedItem item2) {

            return compareItems(item, item2);

        }


        /**
         * Null items order first, then items without an order index before those with one; indexed
         * pairs compare by index and the rest by creation date. A null creation date makes
         * compareTo throw, and the constructor does not catch it.
         */
        public int compareItems(FeedItem h, FeedItem h2) {

            if (h == null && h2 == null)
                return 0;

            if (h == null)
                return -1;

            if (h2 == null)
                return 1;

            if (h.getOrderIndex() != null && h2.getOrderIndex() != null)
                return h.getOrderIndex().compareTo(h2.getOrderIndex());

            if (h.getOrderIndex() != null && h2.getOrderIndex() == null)
                return 1;

            if (h.getOrderIndex() == null && h2.getOrderIndex() != null)
                return -1;

            return h.getCreationDate().compareTo(h2.getCreationDate());
        }
    }
}
