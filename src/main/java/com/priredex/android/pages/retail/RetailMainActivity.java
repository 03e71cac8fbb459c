/*
 * Hosts the retail area, where a bottom bar of buttons swaps one content fragment into a
 * placeholder and restyles the bar to mark the active tab. onCreate binds the views and attaches
 * the click handlers. onStart shows the solutions fragment when it finds no current one. Each tab
 * press goes through switchFragment and then selectTab. Two back presses less than a second apart
 * open MainActivity and close every activity in the task.
 */
package com.priredex.android.pages.retail;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.priredex.android.R;
import com.priredex.android.common.DbStructure;
import com.priredex.android.pages.AbstractPriredexLoadingActivity;
import com.priredex.android.pages.MainActivity;
import com.priredex.android.util.SnackbarUtils;

public class RetailMainActivity extends AbstractPriredexLoadingActivity implements DbStructure {

    /**
     * The Button fields for home, users and settings carry the click handlers; the ImageButtons
     * are only restyled by resetNavIcons and selectTab.
     */
    @BindView(R.id.homePageAnimBtn) protected Button homePageAnimBtn;
    @BindView(R.id.homePageBtn) protected ImageButton homePageBtn;
    @BindView(R.id.notificationsAnimatedBtn) protected Button notificationsAnimatedBtn;
    @BindView(R.id.notificationsBtn) protected ImageButton notificationsBtn;
    @BindView(R.id.settingsPageBtn) protected ImageButton settingsPageBtn;
    @BindView(R.id.settingsPageAnimatedBtn) protected Button settingsPageAnimatedBtn;
    @BindView(R.id.usersBtn) protected ImageButton usersBtn;
    @BindView(R.id.usersAnimBtn) protected Button usersAnimBtn;

    /**
     * Last fragment passed to switchFragment. It stays null until the first switch, and onStart
     * checks it to decide whether to show the default page.
     */
    Fragment currentFragment;

    /**
     * Static, so the time outlives a single activity instance and is shared by all of them; zero
     * means no press has been recorded yet.
     */
    private static volatile long lastBackPressTime;

    /**
     * Refers to this activity from inside the anonymous listener classes, where this would mean
     * the listener.
     */
    private RetailMainActivity self = this;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            Log.v("RetailActMain", "onCreate");
            // The layout must be set before initListeners, which binds views from it. A failure at
            // any step is logged and skips the steps after it.
            setContentView(R.layout.retail_main_act);

            initListeners();
            showLoading();

            try {
                // Colouring the status bar needs API 21 (LOLLIPOP), so older devices keep the
                // default bar. A failure here only logs a warning and does not stop onCreate.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(getResources().getColor(R.color.priredex_default));
                }
            } catch (Exception e) {
                Log.w("RetailActMain", "Error occurred while setting status bar color; Message: " + e.getMessage(), e);
            }
        } catch (Exception e) {
            Log.e("RetailActMain", e.getMessage(), e);
        }

    }

    private void initListeners() {
        Log.v("RetailActMain", "initComponents()");

        ButterKnife.bind(self);

        // A new fragment instance is built on every click, so pressing the active tab again
        // replaces the page with a fresh copy.
        homePageAnimBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                switchFragment(new RetailMySolutionsFragment());
                selectTab(0);
            }
        });

        usersAnimBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    switchFragment(new RetailUsersFragment());
                    selectTab(1);
                } catch (Exception e) {
                    Log.e("RetailActMain", e.getMessage(), e);
                }
            }
        });

        settingsPageAnimatedBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                switchFragment(new RetailSettingsFrag());
                // -1 falls to the final else branch of selectTab, which marks settings active. Any
                // number other than 0, 1 or 2 does the same.
                selectTab(-1);
            }
        });
    }

    /**
     * Replaces whatever sits in fragment_placeholder with the given fragment and records it as
     * current. commit only schedules the transaction, so the new fragment is not yet attached when
     * this returns. If commit throws, for example after the state has been saved, the error is
     * logged and currentFragment keeps its old value.
     */
    public void switchFragment(Fragment newFragment) {
        try {
            // Hides the keyboard before the swap, for example when an input field on the outgoing
            // page had focus.
            hideKeyboard(this);

            Log.v("RetailActMain", "Changing to fragment: " + newFragment);

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment_placeholder, newFragment);

            fragmentTransaction.commit();
            currentFragment = newFragment;
        } catch (Exception e) {
            Log.e("RetailActMain", e.getMessage(), e);
        }
    }

    protected void onStart() {
        super.onStart();

        try {
            Log.d("RetailActMain", "OnStart");

            // The default page loads only when no fragment has been shown yet. On later starts,
            // such as coming back from another activity, the current page is kept.
            if (currentFragment == null) {
                Log.v("RetailActMain", "Creating new RetailMySolutionsFragment");
                currentFragment = new RetailMySolutionsFragment();
                switchFragment(currentFragment);
                selectTab(0);
            }
        } catch (Exception e) {
            Log.e("RetailActMain", e.getMessage(), e);
        }
    }

    public void resetNavIcons() {
        homePageBtn.setImageResource(R.drawable.d_button_home);
        usersBtn.setImageResource(R.drawable.d_ic_users);
        notificationsBtn.setImageResource(R.drawable.d_button_notify);
        settingsPageBtn.setImageResource(R.drawable.d_button_settings);
    }

    public void selectTab(int tabNumber) {

        // All four icons go back to their inactive images first, so the chosen branch leaves
        // exactly one active icon.
        resetNavIcons();

        // Tab numbers: 0 is home, 1 users, 2 notifications and anything else settings. Each branch
        // gives the active selector background to one button and the plain selector to the other
        // three.
        if (tabNumber == 0) {
            SnackbarUtils.styleButton(settingsPageBtn, getResources().getDrawable(R.drawable.d_main_menu_selector));
            SnackbarUtils.styleButton(notificationsBtn, getResources().getDrawable(R.drawable.d_main_menu_selector));
            SnackbarUtils.styleButton(homePageBtn, getResources().getDrawable(R.drawable.d_main_menu_selector_active));
            SnackbarUtils.styleButton(usersBtn, getResources().getDrawable(R.drawable.d_main_menu_selector));
            homePageBtn.setImageResource(R.drawable.d_main_home_active);

        } else if (tabNumber == 1) {
            SnackbarUtils.styleButton(settingsPageBtn, getResources().getDrawable(R.drawable.d_main_menu_selector));
            SnackbarUtils.styleButton(notificationsBtn, getResources().getDrawable(R.drawable.d_main_menu_selector));
            SnackbarUtils.styleButton(homePageBtn, getResources().getDrawable(R.drawable.d_main_menu_selector));
            SnackbarUtils.styleButton(usersBtn, getResources().getDrawable(R.drawable.d_main_menu_selector_active));
            usersBtn.setImageResource(R.drawable.d_ic_users_active);

        } else if (tabNumber == 2) {
            SnackbarUtils.styleButton(settingsPageBtn, getResources().getDrawable(R.drawable.d_main_menu_selector));
            SnackbarUtils.styleButton(notificationsBtn, getResources().getDrawable(R.drawable.d_main_menu_selector_active));
            SnackbarUtils.styleButton(homePageBtn, getResources().getDrawable(R.drawable.d_main_menu_selector));
            SnackbarUtils.styleButton(usersBtn, getResources().getDrawable(R.drawable.d_main_menu_selector));
            notificationsBtn.setImageResource(R.drawable.d_main_notification_active);

        } else {
            SnackbarUtils.styleButton(settingsPageBtn, getResources().getDrawable(R.drawable.d_main_menu_selector_active));
            SnackbarUtils.styleButton(notificationsBtn, getResources().getDrawable(R.drawable.d_main_menu_selector));
            SnackbarUtils.styleButton(homePageBtn, getResources().getDrawable(R.drawable.d_main_menu_selector));
            SnackbarUtils.styleButton(usersBtn, getResources().getDrawable(R.drawable.d_main_menu_selector));
            settingsPageBtn.setImageResource(R.drawable.d_main_profile_active);
        }
    }


    public void onBackPressed() {

        // Example: a first press at 5000 ms stores 5000 and shows the snackbar. A second press at
        // 5700 gives 700 < 1000 and exits. A press at 6200 instead gives 1200, stores 6200 as the
        // new start and shows the snackbar again.
        long backPressedTime = System.currentTimeMillis();
        Log.d("RetailActMain", "Back btn pressed... Last time pressed: " + lastBackPressTime + " Current time: " + backPressedTime);

        // a second press within one second leaves retail mode
        if (lastBackPressTime != 0
                && backPressedTime - lastBackPressTime < 1000) {
            // finishAffinity closes this activity and every activity below it in the same task, so
            // pressing back from MainActivity does not return to the retail screens.
            startActivity(new Intent(self, MainActivity.class));
            ActivityCompat.finishAffinity(this);

        } else {
            lastBackPressTime = backPressedTime;
            SnackbarUtils.showSnackbar(homePageAnimBtn, "-- UserMode?? --");
        }
    }
}
