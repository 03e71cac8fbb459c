/*
 * Shows an ExploreFragment in view-only mode for the query in the launching intent's "searchQuery"
 * extra, inside a single fragment container. onCreate sets the layout, binds views, colours the
 * status bar on Lollipop and newer, then builds and configures the fragment and swaps it in
 * through showFragment. As a ResultCallback, it opens the add-comment screen for a discussion id
 * it receives. The remaining lifecycle overrides only log after calling the superclass.
 */
package com.priredex.android.pages.explore;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.priredex.android.R;
import com.priredex.android.pages.AbstractPriredexLoadingActivity;
import com.priredex.android.pages.AddCommentActivity;
import com.priredex.android.pages.ResultCallback;

/**
 * Activity for search results page, in view-only mode
 */
public class ExplorePageActivity extends AbstractPriredexLoadingActivity implements ResultCallback {

    /**
     * Bound here, though showFragment refers to the container by its id rather than through this
     * field.
     */
    @BindView(R.id.fragment_placeholder)
    protected FrameLayout fragment_placeholder;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before binding, or the view lookups have nothing to find.
        setContentView(R.layout.explore_activity);
        bindViews();

        // A failure here is only logged as a warning and does not stop the fragment from loading.
        try {
            // Colour the status bar on Lollipop and newer
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.priredex_default));
            }
        } catch (Exception e) {
            Log.w("ExploreAct", "Error occurred while setting status bar color; Message: " + e.getMessage(), e);
        }

        try {
            // If the intent has no extras, getExtras returns null and this call throws. If only
            // the key is missing, the query is null and the fragment still opens.
            String query = getIntent().getExtras().getString("searchQuery");

            ExploreFragment exploreFragment = new ExploreFragment();
            // true selects view-only mode.
            exploreFragment.configure(query, true);

            showFragment(exploreFragment);
        } catch (NullPointerException e) {
            // Reached when the intent carries no extras; no fragment is added.
            Log.w("ExploreAct", "No discussion Uid in param");
        } catch (Exception e) {
            Log.e("ExploreAct", "Error while loading params; Message: " + e.getMessage(), e);
            // Other failures are also reported to Crashlytics.
            Crashlytics.logException(e);
        }
    }

    private void bindViews() {
        try {
            // A binding failure is logged, and onCreate goes on without the bound field.
            ButterKnife.bind(this);
        } catch (Exception e) {
            Log.e("ExploreAct", "Error occurred while initializing components! Message: " + e.getMessage(), e);
        }
    }

    /**
     * Open a fragment into the main fragment container
     *
     * @param fragment to display
     */
    public void showFragment(Fragment fragment) {
        Log.v("ExploreAct", "Changing to fragment: " + fragment);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Sets only the enter and exit animations; pop animations are left unset.
        ft.setCustomAnimations(R.anim.fade_in_left, R.anim.zoom_enter);
        // replace removes any fragment already in the container before adding this one.
        ft.replace(R.id.fragment_placeholder, fragment);
        // commit schedules the transaction, so the fragment is attached later rather than inside
        // this call.
        ft.commit();
    }

    /**
     * Reply callback
     * Opens the add-comment activity
     * @param discussionUid discussion to comment on
     */
    @Override
    public void onResult(String discussionUid) {
        try {
            Log.v("ExploreAct", "showAddCommentPopup; discussionUid = " + discussionUid);
            Intent replyIntent = new Intent(this, AddCommentActivity.class);
            // The discussion id is passed under the key "commentUid".
            replyIntent.putExtra("commentUid", discussionUid);
            startActivity(replyIntent);
        } catch (Exception e) {
            Log.e("ExploreAct", e.getMessage(), e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.v("ExploreAct", "onPause");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.v("ExploreAct", "onDestroy");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.v("ExploreAct", "onBackPressed");
    }

    @Override
    public void finish() {
        super.finish();
        Log.v("ExploreAct", "finish");
    }
}
