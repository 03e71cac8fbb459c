/*
 * Base for fragments that show a list in a RecyclerView found inside fragmentView. initViews, once
 * fragmentView is set, finds the list and the no-data text and then calls the subclass's
 * setupAdapter. onStart attaches a reversed LinearLayoutManager only once, guarded by
 * layoutManagerSet, which onDestroy resets. onSaveInstanceState stores the last fully visible
 * position, and onActivityCreated scrolls back to it.
 */
package com.priredex.android.pages;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.priredex.android.R;

/**
 * Base class: fragment with recycler view.
 */
public abstract class AbstractPriredexFirebaseListFragment extends AbstractPriredexFragment {

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    protected DatabaseReference database;
    /**
     * True once onStart has given recyclerView its layout manager. onDestroy sets it back to false
     * only when recyclerView is not null.
     */
    private boolean layoutManagerSet;
    protected TextView noDataInfoText;


    protected abstract void setupAdapter();

    protected void initViews(){
        try{
            recyclerView = (RecyclerView) fragmentView.findViewById(R.id.feedList);
            recyclerView.setHasFixedSize(false);

            noDataInfoText = (TextView) fragmentView.findViewById(R.id.noDataInfoTxt);

            // Runs after both views are looked up, so the subclass can use recyclerView and
            // noDataInfoText. Any exception, including a null fragmentView, is only logged and
            // leaves the fields as far as they got.
            setupAdapter();
        }catch (Exception e){
            Log.e(getLogTag(), "Error occurred while initializing components! Message: " + e.getMessage(), e);
        }
    }

    @Override
    public void onStart(){
        super.onStart();

    	try {
    		if(recyclerView != null){

                if(!layoutManagerSet) {
                    layoutManagerSet = true;
                    Log.d(getLogTag(),"super.onActivityCreated()");
                    layoutManager = new LinearLayoutManager(getActivity());
                    // Reverse layout draws adapter position 0 at the bottom edge, with higher
                    // positions stacked above it.
                    layoutManager.setReverseLayout(true);
                    layoutManager.setStackFromEnd(true);

                    recyclerView.setLayoutManager(layoutManager);

                }else{
                    Log.v(getLogTag(),"Already initialized layout manager...");
                }

    		}

		} catch (Exception e) {
			Log.e(getLogTag(),e.getMessage(),e);
		}
    }

    protected FirebaseUser getCurrentUser(){
        return FirebaseAuth.getInstance().getCurrentUser();
    }

    protected String getCurrentUserId(){
        // Throws NullPointerException when no user is signed in, because FirebaseAuth returns a
        // null current user then.
        return getCurrentUser().getUid();
    }

    /**
     * Both fields must already be set by initViews; nothing here catches a null.
     */
    public void showNoData(){
    	noDataInfoText.setVisibility(View.VISIBLE);
    	recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy(){
    	super.onDestroy();

    	try {
            Log.d(getLogTag(),"Cleaning up adapter..");
            if(recyclerView != null){
                layoutManagerSet = false;
            }else{
                Log.w(getLogTag(),"Adapter not cleaned - recucler is null");
            }
		} catch (Exception e) {
            Log.e(getLogTag(),"Error while destroying fragment! Message:" + e.getMessage(), e);
		}
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        try{
            // If onStart never set layoutManager, this call throws and the save is logged and
            // skipped, so no scrollPosition is written.
            outState.putInt("scrollPosition", layoutManager.findLastCompletelyVisibleItemPosition());
        }catch (Exception e){
            Log.w("AbsFbListFrag", "Non-fatal while saving state: " + e.getMessage());
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            try{
                Log.v("AbsFbListFrag","Restoring instance state...");

                // getInt returns 0 for an absent key, so a skipped save scrolls to position 0.
                int scrollPosition = savedInstanceState.getInt("scrollPosition");
                if(recyclerView != null) {
                    recyclerView.smoothScrollToPosition(scrollPosition);
                }


            }catch (Exception e){
                Log.e("AbsFbListFrag", e.getMessage(), e);
            }
        }
    }

}
