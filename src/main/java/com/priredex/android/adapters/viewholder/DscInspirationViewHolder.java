/*
 * Binds an inspiration's message text to a row. It keeps the bound item, a random tag per bind,
 * the database root reference and the signed-in user for other code to read. ButterKnife fills the
 * optional message view in the constructor, so bindToItem depends on that having run.
 * Query-listener pairs placed in listenersToRemove are detached and dropped by
 * removeEventListeners.
 */
package com.priredex.android.adapters.viewholder;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.priredex.android.R;
import com.priredex.android.common.DbStructure;
import com.priredex.android.domain.DscInspiration;
import com.priredex.android.pages.AbstractPriredexLoadingActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;

public class DscInspirationViewHolder extends RecyclerView.ViewHolder implements DbStructure {

    private static final String TAG = "DscInspViewHold";
    public View viewObj;
    public AbstractPriredexLoadingActivity actMain;

    /**
     * Optional: a layout without insp_message leaves this null. bindToItem then throws into its
     * own catch and logs the error.
     */
    @Nullable
    @BindView(R.id.insp_message)
    protected TextView message;

    /**
     * Protected, so subclasses and classes in this package can register pairs here for
     * removeEventListeners to detach.
     */
    protected List<Pair<Query, ValueEventListener>> listenersToRemove = Collections.synchronizedList(new ArrayList<Pair<Query, ValueEventListener>>());
    private long viewTag;
    private DscInspiration loadedItem;
    private DatabaseReference dbRootNodeRef;
    private FirebaseUser user;

    public DscInspirationViewHolder(View itemView, AbstractPriredexLoadingActivity actMain) {
        super(itemView);
        this.viewTag = new Random().nextLong();
        this.viewObj = itemView;
        this.actMain = actMain;
        ButterKnife.bind(this, this.viewObj);
        dbRootNodeRef = FirebaseDatabase.getInstance().getReference();
        user = FirebaseAuth.getInstance().getCurrentUser();
    }

    public void bindToItem(DscInspiration newItem) {

        try {
            this.loadedItem = newItem;
            // Replaced on each bind, as in the constructor, so it identifies the current binding.
            this.viewTag = new Random().nextLong();

            if (!StringUtils.isEmpty(newItem.getMessage())) {
                message.setText(String.valueOf(newItem.getMessage()));
            } else {
                // Clears a recycled row so it does not keep the previous item's text when the new
                // item has none.
                message.setText("");
            }
        } catch (Exception ex) {
            Log.e(TAG, "Error occurred while binding view to data! Message: " + ex.getMessage(), ex);
        }
    }

    public DscInspiration getLoadedItem() {
        return loadedItem;
    }

    public DatabaseReference getDbRootNodeRef() {
        return dbRootNodeRef;
    }

    public FirebaseUser getUser() {
        return user;
    }

    /**
     * Prefers the activity passed to the constructor and falls back to the view's own context when
     * that is null.
     */
    public Context getContext() {
        if(this.actMain != null){
            return this.actMain;
        }else{
            return this.viewObj.getContext();
        }
    }

    /**
     * Each pair is detached from its query, then the list is emptied. Errors are logged, not
     * thrown.
     */
    protected void removeEventListeners() {
        try {
            for (Pair<Query, ValueEventListener> pair : listenersToRemove) {
                Log.v(TAG, "Removing event listener from node: " + pair.first);
                pair.first.removeEventListener(pair.second);
            }
            listenersToRemove.clear();
        } catch (Exception ex) {
            Log.e(TAG, "Error while cleaning up resources! Message:" + ex.getMessage(), ex);
        }
    }

}
