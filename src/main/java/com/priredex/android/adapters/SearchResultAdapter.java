/*
 * Shows search results as feed rows, choosing each result's layout from its item type and solution
 * flag and using that layout id as the view type. onCreateViewHolder inflates the layout and pairs
 * it with either a with-source holder or a plain feed holder, both with the bottom bar hidden.
 * onBindViewHolder recomputes the type to pick the matching cast before binding.
 */
package com.priredex.android.adapters;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.priredex.android.R;
import com.priredex.android.adapters.viewholder.FeedItemViewHolder;
import com.priredex.android.adapters.viewholder.FeedItemWithSourceViewHolder;
import com.priredex.android.domain.FeedItem;
import com.priredex.android.domain.SearchResultTarget;

import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter {

    private List<SearchResultTarget> results;

    public SearchResultAdapter(List<SearchResultTarget> results) {
        this.results = results;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;

        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);

        // Only the with-source layout gets FeedItemWithSourceViewHolder; item_feed and
        // item_solution_feed share FeedItemViewHolder.
        if (viewType == R.layout.item_feed_with_source) {
            holder = new FeedItemWithSourceViewHolder(view);
            ((FeedItemWithSourceViewHolder)holder).setHideBottomBar(true);

        } else
        {
            holder = new FeedItemViewHolder(view);
            ((FeedItemViewHolder)holder).setHideBottomBar(true);
        }

        return holder;
    }

    @Override
    public int getItemCount() {
        if (results != null)
            return results.size();
        else
            return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {

            // The type is recomputed from the same results, so the cast below matches the holder
            // that onCreateViewHolder built for this type.
            int foundView = getItemViewType(position);

            if (foundView == R.layout.item_feed) {
                Log.v("SearchResAdapter", "Layout - itemFeed");
                ((FeedItemViewHolder)holder).bindToItem(results.get(position), null);

            } else if (foundView == R.layout.item_solution_feed) {
                Log.v("SearchResAdapter", "Layout - itemSolution");
                FeedItemViewHolder feedHolder = (FeedItemViewHolder)holder;
                // A SearchResultTarget is assignable to FeedItem, so the result binds without
                // conversion.
                FeedItem sol = results.get(position);
                Log.v("SearchResAdapter", "Found solution: " + sol);
                feedHolder.bindToItem(sol, null);

            } else {
                // Reached only for item_feed_with_source, the "comm" case, which is bound through
                // the with-source holder after the warning.
                Log.w("SearchResAdapter", "Not yet implemented!!!! " +
                        "Position: " + position + "; " +
                        "FoundView = " + foundView + "; " +
                        "SOL: " + R.layout.item_solution_feed + "; " +
                        "ITM:" + R.layout.item_feed + "; " +
                        "COMM:" + R.layout.item_feed_with_source);

                ((FeedItemWithSourceViewHolder)holder).bindToItem(results.get(position), null);
            }

        } catch (Exception er) {
            Log.e("SearchResAdapter", "Error binding! " +
                    "Message: " + er.getMessage(), er);
        }

    }

    @Override
    public int getItemViewType(int position) {

        int foundView = R.layout.item_feed;

        SearchResultTarget item = results.get(position);

        // The "comm" check comes first, so a "comm" result uses the with-source layout even when
        // isSolution is true. A null entry throws on this line.
        if ("comm".equals(item.getItemType()))
            foundView = R.layout.item_feed_with_source;
        else {

            if (item.isSolution())
                foundView = R.layout.item_solution_feed;
            else
                foundView = R.layout.item_feed;
        }

        return foundView;
    }
}
