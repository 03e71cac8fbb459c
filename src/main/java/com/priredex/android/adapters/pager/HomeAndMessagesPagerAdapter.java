/*
 * Supplies the two main tabs: position 0 is a home feed and position 1 is a list of open
 * solutions. The adapter keeps the feed flag and the most recently created home feed.
 * setFeedEnabled can then update a feed that already exists, and getItem applies the stored flag
 * to one created later.
 */
package com.priredex.android.adapters.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.priredex.android.pages.HomeFeed;
import com.priredex.android.pages.MyOpenSolutionsFragment;

public class HomeAndMessagesPagerAdapter extends FragmentStatePagerAdapter {

    private HomeFeed homeFeed;
    private boolean feedEnabled;

    public HomeAndMessagesPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public synchronized Fragment getItem(int position) {
        Fragment fragment;
        if(position == 0){
            fragment = new HomeFeed();
            // Kept so that later setFeedEnabled calls reach the feed. Each rebuild of position 0
            // replaces this reference with the new HomeFeed.
            this.homeFeed = (HomeFeed)fragment;
            this.homeFeed.setPersonalFeed(this.feedEnabled);

        }else{
            fragment = new MyOpenSolutionsFragment();
        }
        return fragment;
    }


    public CharSequence getPageTitle(int position) {
        if(position == 0){
            return "Novo";
        }
        return "Poruke";
    }

    @Override
    public int getCount() {
        return 2;
    }

    /**
     * Stores the flag and, if the home feed already exists, applies it and rebuilds its adapter.
     */
    public void setFeedEnabled(boolean feedEnabled) {
        this.feedEnabled = feedEnabled;
        if(this.homeFeed != null){
            this.homeFeed.setPersonalFeed(feedEnabled);
            this.homeFeed.setupAdapter();
        }
    }
}
