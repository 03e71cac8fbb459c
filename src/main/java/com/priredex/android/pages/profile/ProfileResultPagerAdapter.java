/*
 * Supplies three profile tabs (stats, discussions, solutions) and fills the last two from Firebase
 * Realtime Database. loadData starts two independent chains. In the first, rated items are
 * fetched, the user's own discussions are added to the same list, and the result is sorted newest
 * first and pushed to the discussions fragment. In the second, commented discussions are read
 * once, filtered, sorted by order index and pushed to the solutions fragment. Empty results get a
 * typed placeholder that ProfileResultAdapter draws with its empty layout, and all subscriptions
 * go into one CompositeDisposable.
 */
package com.priredex.android.pages.profile;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.gson.Gson;
import com.priredex.android.R;
import com.priredex.android.common.DbStructure;
import com.priredex.android.domain.FeedItem;
import com.priredex.android.domain.User;
import com.priredex.android.pages.StatsFragment;
import com.priredex.android.pages.profile.item.ProfileItem;

import durdinapps.rxfirebase2.DataSnapshotMapper;
import durdinapps.rxfirebase2.RxFirebaseDatabase;
import durdinapps.rxfirebase2.RxFirebaseQuery;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ProfileResultPagerAdapter extends FragmentStatePagerAdapter implements DbStructure {

    /**
     * Matches the three branches in getItem and getPageTitle.
     */
    private int pageCount = 3;
    private Activity activity;
    private Fragment currentFragment;
    /**
     * Created with the pager adapter and reused, so loads can push results to them before the
     * pager attaches them.
     */
    private ProfileResultFragment solutionsFragment = new ProfileResultFragment(), discussionsFragment = new ProfileResultFragment();
    private User user;
    private DatabaseReference feedItemsRef;
    private DatabaseReference discussionsQuery;
    private Query ratingsQuery;
    private DatabaseReference commentedQuery;
    private DatabaseReference database;
    private CompositeDisposable disposables;
    private StatsFragment statsFragment;
    /**
     * Defaults to false and is read only in populateDiscussions, so it must be set before the
     * discussions snapshots arrive.
     */
    private boolean includeAnonymous;

    public ProfileResultPagerAdapter(FragmentManager fm, Activity activity, User user) {
        super(fm);
        this.activity = activity;
        database = FirebaseDatabase.getInstance().getReference();
        disposables = new CompositeDisposable();
        this.user = user;
        this.discussionsQuery = database.child("userMyDiscussions").child(user.getUid());
        this.ratingsQuery = database.child("discussionRatingsToUser").child(user.getUid());
        this.feedItemsRef = database.child("feedItems");
        this.commentedQuery = database.child("userCommentedDiscussions").child(user.getUid());
        this.statsFragment = new StatsFragment();
        Bundle bundle = new Bundle();
        // StatsFragment receives the whole user as JSON under the key "userUid".
        bundle.putString("userUid", new Gson().toJson(this.user));
        this.statsFragment.setArguments(bundle);
        Log.v("ProfileResPagerAdapter", "User: " + user.getUid());
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            currentFragment = statsFragment;
        } else if (position == 1) {
            currentFragment = discussionsFragment;
        } else {
            currentFragment = solutionsFragment;
        }
        return currentFragment;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {
            return activity.getResources().getString(R.string.profile_stats_tab_title);
        } else if (position == 1) {
            return activity.getResources().getString(R.string.profile_discussions_tab_title);
        } else {
            return activity.getResources().getString(R.string.profile_solutions_tab_title);
        }
    }

    public void loadData() {
        Comparator<ProfileItem> solutionsComparator = (ProfileItem p1, ProfileItem p2) -> compareByOrderIndex(p1, p2);
        // The two loads run at the same time with no order between them; each pushes to its own
        // fragment.
        loadRatedItems();
        loadSolutions(solutionsComparator);
    }

    /**
     * A null item sorts before any non-null one; an item without an order index goes after the
     * indexed ones.
     */
    private static int compareByOrderIndex(ProfileItem p1, ProfileItem p2) {
        Log.v("ProfileResPagerAdapter", "Items... " + new Gson().toJson(p1) + " " + new Gson().toJson(p2));
        if (p1 == null) {
            return -1;
        } else if (p2 == null) {
            return 1;
        } else if (p2.getOrderIndex() == null) {
            return p1.getOrderIndex() == null ? 0 : -1;
        } else if (p1.getOrderIndex() == null) {
            return 1;
        } else {
            // The reversed compare gives descending order: for indices 5 and 3 it returns
            // 3.compareTo(5) < 0, so 5 comes first.
            return p2.getOrderIndex().compareTo(p1.getOrderIndex());
        }
    }

    private void loadRatedItems() {
        List<ProfileItem> loadedItems = new ArrayList<>();
        // Combines feedItemsRef with ratingsQuery and gathers the emitted snapshots into one list
        // for collectFeedItems.
        Disposable discussions = RxFirebaseQuery.getInstance().filterByRefs(feedItemsRef, ratingsQuery)
                .asList()
                // As an Observable, an exception thrown by the handler also reaches the error consumer.
                .toObservable()
                .subscribe(snapshots -> collectFeedItems(loadedItems, snapshots), throwable -> Log.v("ProfileResPagerAdapter", "Rated items loading error..." + throwable.getLocalizedMessage()));
        disposables.add(discussions);
    }

    private void collectFeedItems(List<ProfileItem> loadedItems, List<DataSnapshot> snapshots) {
        for (DataSnapshot d : snapshots) {
            ProfileItem item = d.getValue(ProfileItem.class);
            // Rated items drop anonymous and mocked entries whatever includeAnonymous says.
            if (!item.getAnonymous() && (item.isMocked() == false)) {
                loadedItems.add(item);
            }
            Log.d("ProfileResPagerAdapter", "FeedItem... " + new Gson().toJson(item));
        }
        // Typed on FeedItem, which works for ProfileItem because ProfileItem extends it.
        Comparator<FeedItem> comparator = (FeedItem f1, FeedItem f2) -> compareByCreationDate(f1, f2);
        // The discussions load starts only after the rated items arrive; if the rated query fails,
        // the error is only logged and this tab is never filled.
        loadMyDiscussions(comparator, loadedItems);
    }

    private static int compareByCreationDate(FeedItem f1, FeedItem f2) {
        if (f1.getCreationDate() == null) {
            return -1;
        } else if (f2.getCreationDate() == null) {
            return 1;
        } else {
            // Newest first; an item with no creation date as the first argument sorts ahead.
            return f2.getCreationDate().compareTo(f1.getCreationDate());
        }
    }

    private void loadMyDiscussions(Comparator<FeedItem> comparator, List<ProfileItem> loadedItems) {
        Disposable discussions = RxFirebaseQuery.getInstance().filterByRefs(feedItemsRef, discussionsQuery)
                .asList()
                .toObservable()
                .subscribe(snapshots -> populateDiscussions(loadedItems, comparator, snapshots), throwable -> Log.v("ProfileResPagerAdapter", "Discussions loading error..." + throwable.getLocalizedMessage()));
        disposables.add(discussions);
    }

    private void populateDiscussions(List<ProfileItem> loadedItems, Comparator comparator, List<DataSnapshot> snapshots) {
        for (DataSnapshot d : snapshots) {
            ProfileItem item = d.getValue(ProfileItem.class);
            // includeAnonymous decides whether the user's anonymous discussions are kept; mocked
            // items are always dropped.
            if (!includeAnonymous) {
                if (!item.getAnonymous() && (item.isMocked() == false)) {
                    loadedItems.add(item);
                }
            } else {
                if (item.isMocked() == false) {
                    loadedItems.add(item);
                }
            }
        }
        // Sorting the combined list interleaves rated and own discussions by date.
        Collections.sort(loadedItems, comparator);
        if (loadedItems.size() < 1) {
            // The "empdsc" type makes ProfileResultAdapter use the empty-list layout.
            loadedItems.add(new ProfileItem("empdsc"));
        }
        discussionsFragment.showResults(loadedItems);
    }

    private void loadSolutions(Comparator<ProfileItem> comparator) {
        List<ProfileItem> loadedItems = new ArrayList<>();

        // A single read of the user's commented discussions, mapped straight to ProfileItem.
        Disposable list = RxFirebaseDatabase.observeSingleValueEvent(commentedQuery,
                DataSnapshotMapper.listOf(ProfileItem.class))
                .subscribe(discussions -> populateSolutions(loadedItems, comparator, discussions), throwable -> logLoadError(throwable), () -> addEmptySolutionPlaceholder(loadedItems));
        disposables.add(list);
    }

    private void populateSolutions(List<ProfileItem> loadedItems, Comparator comparator, List<ProfileItem> discussions) {
        for (ProfileItem item : discussions) {
            // Items flagged hidden stay out of the solutions tab.
            if (item.isHidden() != true) {
                loadedItems.add(item);
            }
        }
        Collections.sort(loadedItems, comparator);
        // Logs the raw count before hidden items are removed.
        Log.v("ProfileResPagerAdapter", "Solutions list size; " + discussions.size());
        solutionsFragment.showResults(loadedItems);
    }

    private static void logLoadError(Throwable throwable) {
        Log.v("ProfileResPagerAdapter", "Solutions loading error..." + throwable.getLocalizedMessage());
    }

    private void addEmptySolutionPlaceholder(List<ProfileItem> loadedItems) {
        if (loadedItems.size() < 1) {
            // The "empsol" type makes ProfileResultAdapter use the empty-list layout.
            loadedItems.add(new ProfileItem("empsol"));
            solutionsFragment.showResults(loadedItems);
        }
    }

    /**
     * Affects only discussions loaded after this call.
     */
    public void setIncludeAnonymous(boolean includeAnonymous) {
        this.includeAnonymous = includeAnonymous;
    }
}
