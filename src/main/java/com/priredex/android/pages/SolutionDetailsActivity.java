/*
 * Loads one solution record by the uid in the intent and shows it. onCreate binds the views and
 * reads the uid, then calls loadSolution. loadSolution shows the loading indicator and reads
 * solutions/<uid> once. On success it stores the Solution and calls showSolution, which fills the
 * author, cover, message, descriptions and the optional prerequisite.
 */
package com.priredex.android.pages;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.pkmmte.view.CircularImageView;
import com.priredex.android.R;
import com.priredex.android.common.DbStructure;
import com.priredex.android.domain.Solution;
import com.priredex.android.util.AnalyticsHub;
import com.priredex.android.util.PriredexUtils;
import com.priredex.android.util.SnackbarUtils;
import com.squareup.picasso.Picasso;

import org.apache.commons.lang3.StringUtils;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Shows the solution whose uid comes in the "solutionUid" extra (from the older feed row,
 * FeedItemViewHolder), read from solutions/<solutionUid>.
 */
public class SolutionDetailsActivity extends AbstractPriredexLoadingActivity implements DbStructure {

    private static final String TAG = "ActSolutionDetails";

    /**
     * Null when the extra is absent. loadSolution treats that the same as an empty uid.
     */
    protected String solutionUid;
    /**
     * Null until the read succeeds; showSolution relies on it being set.
     */
    protected Solution solution;

    protected CircularImageView profilePicture;
    protected TextView authorName;
    protected ImageView coverPhoto;
    protected TextView message;
    protected TextView shortDescription;
    protected TextView description;
    protected View prerequisiteWrap;
    protected TextView prerequisite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.solution_details_act);
        // Binds the loading indicator of the base class.
        ButterKnife.bind(this);

        profilePicture = findViewById(R.id.solution_details_profilePicture);
        authorName = findViewById(R.id.solution_details_authorName);
        coverPhoto = findViewById(R.id.solution_details_coverPhoto);
        message = findViewById(R.id.solution_details_message);
        shortDescription = findViewById(R.id.solution_details_shortDescription);
        description = findViewById(R.id.solution_details_description);
        prerequisiteWrap = findViewById(R.id.solution_details_prerequisiteWrap);
        prerequisite = findViewById(R.id.solution_details_prerequisite);

        // The in-layout back button behaves like the system back key.
        findViewById(R.id.solution_details_backButton).setOnClickListener(v -> onBackPressed());

        try {
            solutionUid = getIntent().getStringExtra("solutionUid");
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        // Called once from onCreate. A second call would show the loading indicator and read the
        // record again.
        loadSolution();
    }

    protected void loadSolution() {
        // Returns before showLoading, so a missing uid never leaves the loading indicator on
        // screen.
        if (StringUtils.isEmpty(solutionUid)) {
            Log.w(TAG, "No solution uid in params");
            SnackbarUtils.showSnackbar(message, R.string.common_data_not_found_message);
            return;
        }

        showLoading();
        FirebaseDatabase.getInstance().getReference().child(DB_SOLUTIONS_PATH).child(solutionUid)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        // Both callbacks hide the loading indicator first, so it goes away even
                        // when showing the data fails.
                        hideLoading();
                        try {
                            // A missing record gets the same "not found" message as a missing uid.
                            if (!snapshot.exists()) {
                                Log.w(TAG, "Solution not found: " + solutionUid);
                                SnackbarUtils.showSnackbar(message, R.string.common_data_not_found_message);
                                return;
                            }
                            solution = snapshot.getValue(Solution.class);
                            showSolution();
                            // Logged only after the solution was displayed without an exception.
                            AnalyticsHub.getInstance().logEvent("SolutionDetails", "solutionUid", solutionUid);
                        } catch (Exception e) {
                            // A record that cannot be mapped to Solution, or a failure while
                            // showing it, is only logged, and the screen keeps its layout
                            // defaults.
                            Log.e(TAG, "Error showing solution! Message: " + e.getMessage(), e);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        hideLoading();
                        Log.e(TAG, "Error loading solution: " + databaseError.getMessage());
                        SnackbarUtils.showSnackbar(message, R.string.comm_loading_data_issue);
                    }
                });
    }

    protected void showSolution() {
        authorName.setText(solution.getAuthorName());
        // With no avatar link, the picture keeps whatever image the layout gives it.
        if (!StringUtils.isEmpty(solution.getAuthorAvatarLink())) {
            Picasso.with(this)
                    .load(solution.getAuthorAvatarLink())
                    .fit()
                    .placeholder(R.drawable.i_default_avatar)
                    .error(R.drawable.i_default_avatar)
                    .into(profilePicture);
        }

        // The cover view takes up space only when there is a photo to load.
        if (!StringUtils.isEmpty(solution.getCoverPhoto())) {
            coverPhoto.setVisibility(View.VISIBLE);
            Picasso.with(this)
                    .load(solution.getCoverPhoto())
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.i_img_loading)
                    .into(coverPhoto);
        } else {
            coverPhoto.setVisibility(View.GONE);
        }

        message.setText(PriredexUtils.formatMessageHtml(solution.getMessage()));
        // Called after setText, on the view that now holds the formatted message.
        PriredexUtils.highlightPrefix(message);

        // A missing short description shows as an empty field rather than the text "null".
        shortDescription.setText(StringUtils.defaultString(solution.getShortDescription()));
        description.setText(PriredexUtils.formatMessageHtml(solution.getDescription()));

        // The whole prerequisite section, not just its text, is hidden when there is no
        // prerequisite.
        if (!StringUtils.isEmpty(solution.getPrerequisite())) {
            prerequisite.setText(solution.getPrerequisite());
            prerequisiteWrap.setVisibility(View.VISIBLE);
        } else {
            prerequisiteWrap.setVisibility(View.GONE);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context so that Calligraphy can apply its fonts to this screen's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
