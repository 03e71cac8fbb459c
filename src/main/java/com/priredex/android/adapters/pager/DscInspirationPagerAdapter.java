/*
 * Shows each inspiration as its own swipeable page, ordered by order index. The constructor sorts
 * the given list in place and keeps that same list, so the caller's list also sees the new order.
 * getItem wraps the entry at a position in a new fragment, and getInspirationUid reads from the
 * same sorted list, so a pager position maps to the same entry in both.
 */
package com.priredex.android.adapters.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.priredex.android.domain.DscInspiration;
import com.priredex.android.pages.DscInspirationFragment;

import java.util.Collections;
import java.util.List;

public class DscInspirationPagerAdapter extends FragmentStatePagerAdapter {

    private List<DscInspiration> inspirations;

    public DscInspirationPagerAdapter(FragmentManager fm, List<DscInspiration> inspirations) {
        super(fm);
        this.inspirations = inspirations;
        // Collections.sort is stable, and that is what keeps items without an index in their
        // incoming order.
        Collections.sort(this.inspirations, (q1, q2) -> compareByOrderIndex(q1, q2));
    }

    /**
     * Items without an index go after those with one, and keep their order among themselves.
     */
    private static int compareByOrderIndex(DscInspiration q1, DscInspiration q2){
        if(q1.getOrderIndex() != null && q2.getOrderIndex() != null){
            return q1.getOrderIndex().compareTo(q2.getOrderIndex());
        }else{
            // Reached when at least one index is null. False sorts before true, so a non-null
            // index goes first, and two nulls compare as 0. For example, indices 2, null, 1 end up
            // as 1, 2, null.
            return Boolean.compare(q1.getOrderIndex() == null, q2.getOrderIndex() == null);
        }
    }

    @Override
    public synchronized Fragment getItem(int position) {
        DscInspirationFragment fragment;
        fragment = new DscInspirationFragment();
        fragment.setInspiration(inspirations.get(position));
        return fragment;
    }

    @Override
    public int getCount() {
        if(inspirations == null){
            return 0;
        }
        return inspirations.size();
    }


    public CharSequence getPageTitle(int position) {
        // Every page gets the same whitespace-only title.
        return "   ";
    }

    /**
     * Returns the uid of the inspiration at the given position, or an empty string if it can't be read.
     */
    public String getInspirationUid(int position){
        String uid = "";
        try{
            uid = inspirations.get(position).getUid();
        }catch(Exception ex){
            Log.e("DscInspViewPgr", ex.getMessage(), ex);
        }
        return uid;
    }


}
