/*
 * Holds a given item view with no fields and no binding logic, so the row shows that view
 * unchanged.
 */
package com.priredex.android.pages.explore.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.priredex.android.common.DbStructure;

public class BlankViewHolder extends RecyclerView.ViewHolder implements DbStructure {

    public BlankViewHolder(View itemView) {
        super(itemView);
    }
}
