/*
 * Feeds a list of profile items into a RecyclerView and uses the layout resource id itself as the
 * view type. getItemViewType picks the empty-list layout for placeholder items and the feed layout
 * for all others. onCreateViewHolder inflates that id and builds the matching holder, and
 * onBindViewHolder casts to that holder. The list is held by reference, so changes its owner makes
 * show up after a notify call.
 */
package com.priredex.android.pages.profile;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.priredex.android.R;
import com.priredex.android.adapters.viewholder.FeedItemViewHolder_v2;
import com.priredex.android.pages.ResultCallback;
import com.priredex.android.pages.profile.item.ProfileItem;
import com.priredex.android.pages.profile.viewholder.EmptyListItemHolder;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ProfileResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * May be null; the feed holder is then built without a callback.
     */
    private ResultCallback listener;

    private List<ProfileItem> items;
    private final int feedLayoutRes = R.layout.item_feed_v2;
    private final int emptyLayoutRes = R.layout.item_empty_list;

    public ProfileResultAdapter(List<ProfileItem> items, ResultCallback listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Since viewType is a layout id, it is inflated directly with no lookup table.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        Log.v("ProfileRecyclerAdapter", "Item loaded");
        if (viewType == feedLayoutRes) {
            Log.v("ProfileRecyclerAdapter", "Loaded item type: " + viewType);
            if (listener != null) {
                return new FeedItemViewHolder_v2(view, listener);
            } else {
                return new FeedItemViewHolder_v2(view);
            }
        } else if (viewType == emptyLayoutRes) {
            Log.v("ProfileRecyclerAdapter", "Loaded item type: " + viewType);
            return new EmptyListItemHolder(view);
        } else {
            Log.v("ProfileRecyclerAdapter", "Loaded item type: " + viewType);
            return new FeedItemViewHolder_v2(view, listener);
        }
    }

    // Placeholder items for empty solution/discussion lists use the empty-list layout
    @Override
    public int getItemViewType(int position) {
        // Example: a type of null or "" gives feedLayoutRes, "empsol" or "empdsc" gives
        // emptyLayoutRes, and any other string gives feedLayoutRes.
        return StringUtils.isEmpty(items.get(position).getType()) || (!items.get(position).getType().equals("empsol") && !items.get(position).getType().equals("empdsc")) ? feedLayoutRes : emptyLayoutRes;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the position, so each cast below must match the holder that
        // onCreateViewHolder made for the same id.
        int viewType = getItemViewType(position);
        Log.v("ProfileRecyclerAdapter", "Bind item type: " + viewType);
        if (viewType == emptyLayoutRes) {
            ((EmptyListItemHolder) holder).bindItem(items.get(position));
        } else if (viewType == feedLayoutRes) {
            ((FeedItemViewHolder_v2) holder).bindToItem(items.get(position), "profileRecyclerAdapter", position);
        }
    }

    @Override
    public int getItemCount() {
        // Follows the shared list directly, so the count changes as soon as the owner edits it.
        return items.size();
    }
}
