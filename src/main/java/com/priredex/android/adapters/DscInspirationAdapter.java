/*
 * Presents a list of discussion inspirations with a single row layout, handing each item to a
 * holder built with the owning activity. The list is stored as given, and a null list shows no
 * rows.
 */
package com.priredex.android.adapters;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.priredex.android.R;
import com.priredex.android.adapters.viewholder.DscInspirationViewHolder;
import com.priredex.android.domain.DscInspiration;
import com.priredex.android.pages.AbstractPriredexLoadingActivity;

import java.util.List;

@SuppressWarnings("WeakerAccess")
public class DscInspirationAdapter extends RecyclerView.Adapter {


    AbstractPriredexLoadingActivity activity;

    private List<DscInspiration> items = null;

    public DscInspirationAdapter(AbstractPriredexLoadingActivity activity, List<DscInspiration> items) {
        super();
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        if (items != null)
            return items.size();
        else
            return 0;
    }

    @Override
    public DscInspirationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dsc_inspiration, parent, false);
        return new DscInspirationViewHolder(view, activity);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((DscInspirationViewHolder)holder, position);
    }

    /**
     * A failure while binding is logged and not rethrown, so one bad item does not abort the
     * layout pass.
     */
    public void bindViewHolder(DscInspirationViewHolder holder, int position) {
        try {
            holder.bindToItem(getItem(position));
        } catch (Exception er) {
            Log.e("DscInspirationAdapt", er.getMessage(), er);
        }
    }

    /**
     * Returns null for a null list; otherwise an out-of-range position throws from List.get.
     */
    public DscInspiration getItem(int position) {
        if (items != null)
            return items.get(position);
        else
            return null;
    }

    /**
     * The layout resource id doubles as the only view type, so every row draws from one recycled
     * holder pool.
     */
    @Override
    public int getItemViewType(int position) {
        return R.layout.item_dsc_inspiration;
    }
}
