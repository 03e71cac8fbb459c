/*
 * Runs a three-page introduction in a ViewPager with three indicator dots, a Next button and a
 * Skip link. Each page change resets all dots and highlights the one for the new position. On the
 * last page (index 2) it relabels Next as sign-in and hides Skip. Next advances one page, or from
 * the last page opens LandingPageActivity, as Skip does from any page. Back must be pressed twice
 * within a second to leave, which starts MainActivity and closes this activity.
 */
package com.priredex.android.pages;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.priredex.android.R;
import com.priredex.android.adapters.pager.QuickStartPagerAdapter;
import com.priredex.android.util.SnackbarUtils;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class QuickStartActivity extends AbstractPriredexLoadingActivity {

    /**
     * Static, so the time of the last back press outlives any single instance; 0 means no press
     * has been recorded yet.
     */
    private static volatile long lastBackPressTime = 0;
    private QuickStartActivity activity = this;

    @BindView(R.id.viewPager) protected ViewPager pager;
    @BindView(R.id.dot1)      protected View      dot1;
    @BindView(R.id.dot2)      protected View      dot2;
    @BindView(R.id.dot3)      protected View      dot3;
    @BindView(R.id.quickstart_skip)       protected TextView quickstartSkip;
    @BindView(R.id.quickstart_nextButton) protected Button   quickstartNextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.quick_start_activity);
        ButterKnife.bind(this);

        try {
            // setStatusBarColor exists only from Lollipop on, so older devices keep their default
            // status bar. Any failure here is only logged, and the pager is still set up.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();

                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.priredex_default));
            }
        } catch (Exception e) {
            Log.w("QuickStartAct", "Error occurred while setting status bar color; Message: " + e.getMessage(), e);
        }

        setupPager();
    }

    private void setupPager () {
        ButterKnife.bind(activity);

        // Keeps one page on each side of the current one alive, which with the middle page shown
        // covers all three.
        pager.setOffscreenPageLimit(1);

        QuickStartPagerAdapter adapter = new QuickStartPagerAdapter(activity.getSupportFragmentManager());
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Log.i("QuickStartAct", "Quickstart page changed! Position = " + position);
                resetDots();
                highlightDot(position);

                if (position == 2) {
                    quickstartNextButton.setText(getResources().getString(R.string.quickstart_sign_in));
                    quickstartSkip.setVisibility(View.INVISIBLE);
                } else {
                    quickstartNextButton.setText(getResources().getString(R.string.quickstart_next));
                    quickstartSkip.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    protected void resetDots () {
        dot1.setBackground(ContextCompat.getDrawable(activity, R.drawable.comm_vpgr_dot_default));
        dot2.setBackground(ContextCompat.getDrawable(activity, R.drawable.comm_vpgr_dot_default));
        dot3.setBackground(ContextCompat.getDrawable(activity, R.drawable.comm_vpgr_dot_default));
    }
    protected void highlightDot (int index) {
        View highlightedDot = null;
        // Pages are numbered from 0 and dots from 1. Index 0 selects dot1, 1 selects dot2, and 2
        // or any other value falls to dot3, so highlightedDot is never null when it is used.
        switch (index + 1) {
            case 1: highlightedDot = dot1;
                    break;
            case 2: highlightedDot = dot2;
                    break;
            default:highlightedDot = dot3;
                    break;
        }
        highlightedDot.setBackground(ContextCompat.getDrawable(activity, R.drawable.comm_vpgr_dot_selected));
    }

    @Override
    public void onBackPressed() {
        long currTime = System.currentTimeMillis();

        Log.d("QuickStartAct", "Back btn pressed... Last time pressed: " + lastBackPressTime + " Current time: " + currTime);

        // A press counts as the first of a pair when none is recorded or at least 1000 ms have
        // passed. Example: a press at 5000 ms shows the snackbar and stores 5000. A press at 5600
        // ms (600 ms later) exits, while one at 6200 ms shows the snackbar again.
        if (lastBackPressTime == 0 || (currTime - lastBackPressTime) >= 1000) {
            lastBackPressTime = currTime;
            SnackbarUtils.showSnackbar(pager, R.string.quickstart_confirm_exit_on_back);
        } else { // Double tap, exit app
            startActivity(new Intent(activity, MainActivity.class));
            // ActivityCompat.finishAffinity finishes this activity and those below it in the task
            // that share its affinity; the other branch finishes only this one.
            if (Build.VERSION.SDK_INT > 15) {
                ActivityCompat.finishAffinity(this);
            } else {
                Log.d("QuickStartAct", "Killing process...");
                finish();
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy, so its font handling applies to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @OnClick(R.id.quickstart_skip)
    public void onQuickstartSkipClicked() {
        startActivity(new Intent(activity, LandingPageActivity.class));
    }

    @OnClick(R.id.quickstart_nextButton)
    public void onQuickstartNextButtonClicked() {
        // Index 2 is the last page. Below it Next only advances; on it, Next opens the landing
        // page just as Skip does.
        if (pager.getCurrentItem() != 2) {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        } else {
            startActivity(new Intent(activity, LandingPageActivity.class));
        }
    }
}
