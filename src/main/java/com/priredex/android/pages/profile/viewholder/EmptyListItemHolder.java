/*
 * Shows a placeholder message in a profile list row when a list has no entries. The holder binds
 * its text view once, at construction, and picks the message from the item's type code each time a
 * row is bound.
 */
package com.priredex.android.pages.profile.viewholder;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.priredex.android.R;
import com.priredex.android.pages.profile.item.ProfileItem;

public class EmptyListItemHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.emptyList_infoText)
    protected TextView infoCell;

    /**
     * Kept only to reach a Context for loading the string resources in bindItem.
     */
    private View rootView;


    public EmptyListItemHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        rootView = itemView;
    }

    /**
     * Any type other than the two codes checked leaves the text as it was, so a recycled row keeps
     * whatever message it showed before.
     */
    public void bindItem(ProfileItem item) {
        Log.v("EmptyListHolder", "Binding item: " + new Gson().toJson(item));

        if ("empdsc".equals(item.getType())) {
            infoCell.setText(rootView.getContext().getResources().getString(R.string.profile_empty_disc_list));
        } else if ("empsol".equals(item.getType())) {
            infoCell.setText(rootView.getContext().getResources().getString(R.string.profile_empty_sol_list));
        }
    }
}
