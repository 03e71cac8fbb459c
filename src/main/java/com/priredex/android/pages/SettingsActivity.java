package com.priredex.android.pages;

import android.os.Bundle;
import android.util.Log;

import com.priredex.android.pages.myProfile.SettingsFragment;

/**
 * Settings screen: a MainActivity that shows SettingsFragment, so the fragment's list buttons
 * open their lists through MainActivity.showFragment in this screen.
 */
public class SettingsActivity extends MainActivity {

    private static final String TAG = "SettingsAct";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before onStart, which then keeps it instead of opening the home fragment.
        showFragment(new SettingsFragment());
    }

    @Override
    public void onBackPressed() {
        // A list opened from the settings returns to the settings; back on the settings closes
        // the screen.
        if (activeFragment != null && !(activeFragment instanceof SettingsFragment)) {
            Log.d(TAG, "Returning to settings");
            showFragment(new SettingsFragment());
            return;
        }
        // Finishing here means MainActivity's own back handling never runs on this screen.
        finish();
    }
}
