package com.priredex.android.pages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.priredex.android.R;
import com.priredex.android.common.DbStructure;
import com.priredex.android.domain.CurrentUser;
import com.priredex.android.domain.FeedItem;
import com.priredex.android.domain.Review;
import com.priredex.android.util.AnalyticsHub;
import com.priredex.android.util.FeatureConfigs;
import com.priredex.android.util.PriredexUtils;
import com.priredex.android.util.SnackbarUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Writes a review of a solution ("solutionObj" extra, a FeedItem as JSON) to
 * reviews/allReviews/<key> and its index entry to reviews/solutionToReview/<solution>/<key>, or,
 * with the "reviewObj" extra (a Review as JSON), changes the message of that review. Finishes
 * when the write is done, so the reviews page is shown again.
 */
public class AddReviewActivity extends AbstractPriredexLoadingActivity implements DbStructure {

    private static final String TAG = "AddReviewAct";

    @BindView(R.id.add_review_backButtonAnim)
    protected Button backButtonAnim;
    @BindView(R.id.add_review_title)
    protected TextView title;
    @BindView(R.id.add_review_solutionText)
    protected TextView solutionText;
    @BindView(R.id.add_review_messageEditTxt)
    protected EditText messageEditTxt;
    @BindView(R.id.add_review_anonymousCheckBox)
    protected CheckBox anonymousCheckBox;
    @BindView(R.id.add_review_publishBtn)
    protected Button publishBtn;

    private DatabaseReference dbRootRef;
    private FirebaseUser firebaseUser;
    /**
     * The reviewed solution; null when an existing review is edited.
     */
    private FeedItem solution;
    /**
     * The edited review; null when a new review is written.
     */
    private Review editedReview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_review_act);
        // Binding must follow setContentView, because every lookup is required and throws if its
        // view is not inflated yet.
        ButterKnife.bind(this);

        dbRootRef = FirebaseDatabase.getInstance().getReference();
        firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

        backButtonAnim.setOnClickListener(v -> onBackPressed());
        publishBtn.setOnClickListener(this::onPublishClicked);

        try {
            Intent intent = getIntent();
            String reviewJson = intent.getStringExtra("reviewObj");
            String solutionJson = intent.getStringExtra("solutionObj");

            // reviewObj wins when both extras are present: the screen edits that review and
            // solutionObj is ignored.
            if (!StringUtils.isEmpty(reviewJson)) {
                editedReview = new Gson().fromJson(reviewJson, Review.class);
                Log.d(TAG, "Editing review: " + reviewJson);

                title.setText(R.string.addreview_edit_title);
                publishBtn.setText(R.string.addreview_save);
                solutionText.setVisibility(View.GONE);
                // The anonymity of a review is chosen once, when it is written.
                anonymousCheckBox.setVisibility(View.GONE);
                messageEditTxt.setText(editedReview.getMessage());
                // Puts the cursor after the existing text.
                messageEditTxt.setSelection(messageEditTxt.getText().length());
            } else {
                solution = new Gson().fromJson(solutionJson, FeedItem.class);
                Log.d(TAG, "Reviewing solution: " + solutionJson);

                title.setText(R.string.addreview_title);
                publishBtn.setText(R.string.addreview_publish);
                solutionText.setText(solution.getAuthorName() + ": " + PriredexUtils.formatMessageHtml(solution.getMessage()));

                if (FeatureConfigs.isFeatureEnabled(FeatureConfigs.FeatureConfigKey.anonymousReviewsEnabled)) {
                    anonymousCheckBox.setVisibility(View.VISIBLE);
                } else {
                    anonymousCheckBox.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            // Without a solution or a review there is nothing to write; publishing then shows
            // the loading error.
            Log.e(TAG, "Error while loading params; Message: " + e.getMessage(), e);
            SnackbarUtils.showSnackbar(backButtonAnim, R.string.comm_loading_error);
            Crashlytics.logException(e);
        }
    }

    private void onPublishClicked(View v) {
        try {
            String message = messageEditTxt.getText().toString().trim();

            // The message is trimmed first, so one holding only spaces or newlines counts as empty
            // and nothing is written.
            if (StringUtils.isEmpty(message)) {
                SnackbarUtils.showSnackbar(publishBtn, R.string.addreview_empty_warning);
                return;
            }

            if (editedReview != null) {
                updateReview(message);
            } else if (solution != null) {
                addReview(message);
            } else {
                SnackbarUtils.showSnackbar(publishBtn, R.string.comm_loading_error);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error while publishing review! Message: " + e.getMessage(), e);
            SnackbarUtils.showSnackbar(publishBtn, R.string.addreview_error);
        }
    }

    /**
     * The review is written first and its index entry after it, so the reviews page never holds
     * an index entry whose review is missing. orderIndex is the creation time: the page orders
     * the index by it.
     */
    private void addReview(String message) {
        // One timestamp feeds creationDate, orderIndex and the index entry, so all three are
        // equal, e.g. 1700000000000 for each.
        final long now = System.currentTimeMillis();
        // push().getKey() only makes a new, time-ordered key locally, and nothing is written yet.
        // The same key names both the review and its index entry.
        final String reviewUid = dbRootRef.child(DB_REVIEWS_PATH).child(DB_ALL_REVIEWS_PATH).push().getKey();
        final CurrentUser currentUser = CurrentUser.getInstance();
        // A hidden box never makes a review anonymous, even when it is checked: the box is hidden
        // when the anonymousReviewsEnabled feature is off, and in edit mode, where addReview is
        // not reached.
        final boolean anonymous = anonymousCheckBox.getVisibility() == View.VISIBLE && anonymousCheckBox.isChecked();

        final Review review = new Review();
        review.setUid(reviewUid);
        // firebaseUser is read once in onCreate. If nobody was signed in, this throws, and
        // onPublishClicked shows the publish error before any loading starts.
        review.setAuthorUid(firebaseUser.getUid());
        // An anonymous review keeps its author uid (the menu's author checks need it) but shows
        // neither the name nor the avatar.
        if (anonymous) {
            review.setAuthorName("Anonymous");
            review.setAuthorAvatarLink(PriredexUtils.getAnonymousLogoUrl());
        } else {
            review.setAuthorName(currentUser.getFirstName());
            review.setAuthorAvatarLink(currentUser.getAvatar());
        }
        review.setAnonymous(anonymous);
        review.setCreationDate(now);
        review.setDiscussionUid(solution.getDiscussionUid());
        review.setSolutionUid(solution.getUid());
        review.setMessage(message);
        review.setOrderIndex(now);

        final Map<String, Object> indexEntry = new HashMap<>();
        indexEntry.put(DB_ORDER_INDEX, now);

        // Publishing stays disabled until the write finishes or fails. Each addReview call pushes
        // a fresh key, so a second tap would store a second review.
        showLoading();
        publishBtn.setEnabled(false);

        dbRootRef.child(DB_REVIEWS_PATH).child(DB_ALL_REVIEWS_PATH).child(reviewUid).setValue(review, (reviewError, reviewRef) -> {
            if (reviewError != null) {
                onWriteFailed("Error writing review: " + reviewError.getMessage());
                return;
            }

            // The index entry carries only orderIndex, stored under the solution's uid and the
            // review's own key.
            dbRootRef.child(DB_REVIEWS_PATH).child(DB_SOLUTION_TO_REVIEW_PATH).child(solution.getUid()).child(reviewUid).setValue(indexEntry, (indexError, indexRef) -> {
                if (indexError != null) {
                    onWriteFailed("Error writing review index: " + indexError.getMessage());
                    return;
                }

                Log.v(TAG, "Review added: " + reviewUid);
                AnalyticsHub.getInstance().logEvent("RevAdded", "solUid", solution.getUid(), "revUid", reviewUid, "anonymous", String.valueOf(anonymous));
                hideLoading();
                finish();
            });
        });
    }

    /**
     * Only the message changes; the rest of the review and its index entry stay as they are.
     */
    private void updateReview(String message) {
        showLoading();
        publishBtn.setEnabled(false);

        // Writing only the message child leaves creationDate and orderIndex untouched, so an
        // edited review keeps its place in the list.
        dbRootRef.child(DB_REVIEWS_PATH).child(DB_ALL_REVIEWS_PATH).child(editedReview.getUid()).child(DB_PROP_MESSAGE).setValue(message, (error, ref) -> {
            if (error != null) {
                onWriteFailed("Error updating review: " + error.getMessage());
                return;
            }

            Log.v(TAG, "Review updated: " + editedReview.getUid());
            AnalyticsHub.getInstance().logEvent("RevEdited", "solUid", editedReview.getSolutionUid(), "revUid", editedReview.getUid());
            hideLoading();
            finish();
        });
    }

    /**
     * Re-enabling publish lets the user retry, and the typed message stays in the field.
     */
    private void onWriteFailed(String logMessage) {
        Log.w(TAG, logMessage);
        hideLoading();
        publishBtn.setEnabled(true);
        SnackbarUtils.showSnackbar(publishBtn, R.string.addreview_error);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy must wrap the base context here, before any view is inflated, for its fonts
        // to apply to this screen.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
