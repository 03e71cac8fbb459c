/*
 * Serves a three-page quick start with one fragment class per position. Any position outside 0 to
 * 2 falls back to the first page's fragment.
 */
package com.priredex.android.adapters.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.priredex.android.pages.quickstart.QuickStartFragment1;
import com.priredex.android.pages.quickstart.QuickStartFragment2;
import com.priredex.android.pages.quickstart.QuickStartFragment3;

public class QuickStartPagerAdapter extends FragmentStatePagerAdapter {
    public QuickStartPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are numbered from zero, so position 1 yields "Quickstart1".
        String title = "Quickstart" + position;
        return title;
    }

    @Override
    public synchronized Fragment getItem(int position) {
        Fragment fragment;
        if(position == 0){
            fragment = new QuickStartFragment1();
        }else if(position == 1){
            fragment = new QuickStartFragment2();
        }else if(position == 2){
            fragment = new QuickStartFragment3();
        }else{
            fragment = new QuickStartFragment1();
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Fixed at 3, matching the three explicit branches in getItem.
        return 3;
    }
}
