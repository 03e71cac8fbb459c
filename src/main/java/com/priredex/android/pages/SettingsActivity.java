package com.priredex.android.pages;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.priredex.android.R;
import com.priredex.android.pages.myProfile.SettingsFragment;

/**
 * Settings screen: hosts SettingsFragment and, in the same container, the lists its buttons open.
 */
public class SettingsActivity extends AbstractPriredexLoadingActivity implements ResultCallback {

    private static final String TAG = "SettingsAct";

    /**
     * The fragment last passed to showFragment; onBackPressed reads it.
     */
    Fragment activeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        showFragment(new SettingsFragment());
    }

    /**
     * Open a fragment into the settings fragment container
     *
     * @param fragment to display
     */
    public void showFragment(Fragment fragment) {
        Log.v(TAG, "Changing to fragment: " + fragment);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragment_placeholder, fragment);
        ft.commit();
        activeFragment = fragment;
    }

    @Override
    public void onBackPressed() {
        // As in MainActivity, a list opened from the settings returns to the settings on back.
        if (activeFragment != null && !(activeFragment instanceof SettingsFragment)) {
            Log.d(TAG, "Returning to settings");
            showFragment(new SettingsFragment());
            return;
        }
        super.onBackPressed();
    }

    /**
     * Reply callback of the discussion rows in the hosted lists
     * Opens the add-comment activity
     * @param discussionUid discussion to comment on
     */
    @Override
    public void onResult(String discussionUid) {
        try {
            Log.v(TAG, "showAddCommentPopup; discussionUid = " + discussionUid);
            Intent replyIntent = new Intent(this, AddCommentActivity.class);
            replyIntent.putExtra("commentUid", discussionUid);
            startActivity(replyIntent);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }
}
