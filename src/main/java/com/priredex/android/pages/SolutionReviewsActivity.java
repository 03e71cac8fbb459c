/*
 * Shows one solution together with the reviews written for it, read from Firebase Realtime
 * Database. onCreate binds the views and passes the intent's solution, discussion and optional
 * review uids to loadSolutionData. That method reads the solution once and, inside that callback,
 * fills the header, wires every button and builds a FirebaseRecyclerAdapter over the review index
 * query. A separate value listener on the same query stores the review count, which the adapter's
 * bind step compares with its own count to know when the list is complete and it can scroll to the
 * target review. Value listeners are kept in pendingListeners and removed in onDestroy, where the
 * adapter is also stopped; a broadcast receiver registered from onStart to onStop swallows some
 * notification types while the page is visible.
 */
package com.priredex.android.pages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ShareCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.Crashlytics;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.gson.Gson;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.priredex.android.R;
import com.priredex.android.util.AnalyticsHub;
import com.priredex.android.util.FeatureConfigs;
import com.priredex.android.util.SnackbarUtils;
import com.priredex.android.util.PriredexUtils;
import com.priredex.android.adapters.viewholder.ReviewViewHolder;
import com.priredex.android.common.DbStructure;
import com.priredex.android.common.firebase.SetValueSuccessLogListener;
import com.priredex.android.common.firebase.UserReactionListener_v2;
import com.priredex.android.custom.EllipsizingTextView;
import com.priredex.android.custom.ILabelledSwitchButton;
import com.priredex.android.custom.IUserReactionButtonsAware;
import com.priredex.android.custom.NonFocusingSupportNestedScrollView;
import com.priredex.android.custom.RatingButton;
import com.priredex.android.domain.AbstractFirebaseEntity;
import com.priredex.android.domain.ChatInfo;
import com.priredex.android.domain.ContentReport;
import com.priredex.android.domain.CurrentUser;
import com.priredex.android.domain.FeedItem;
import com.priredex.android.domain.PendingNotification;
import com.priredex.android.domain.Review;
import com.priredex.android.domain.ShareLink;
import com.priredex.android.domain.dto.analytics.ContentItemDetailsDto;
import com.priredex.android.domain.dto.analytics.ReviewSolDetailsDto;
import com.priredex.android.tasks.UpdateDiscussionCommentsNoTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Implements IUserReactionButtonsAware so that UserReactionListener_v2, created in
 * observeUserReaction with this activity, can reach the rating button, the database root, the
 * signed-in user and the loaded solution through the getters at the end of the class.
 */
public class SolutionReviewsActivity extends AbstractPriredexLoadingActivity implements DbStructure, IUserReactionButtonsAware {

    /**
     * ButterKnife fills these fields in initViews; they are null until ButterKnife.bind runs, so
     * onCreate must call initViews before anything that touches a view, including the error
     * snackbars.
     */
    @BindView(R.id.appBar) protected AppBarLayout appBar;
    @BindView(R.id.menuAnimButton) protected Button menuAnimButton;
    @BindView(R.id.scrollView) protected NonFocusingSupportNestedScrollView scrollView;
    @BindView(R.id.solution_authorName) protected TextView authorName;
    @BindView(R.id.solution_openAuthorDetails) protected Button openAuthorDetails;
    @BindView(R.id.solution_message) protected EllipsizingTextView solutionMessage;
    @BindView(R.id.solution_showMore) protected Button showMore;
    @BindView(R.id.solution_actionButtonsWrap) protected RelativeLayout actionButtonsWrap;
    @BindView(R.id.solution_directMessageWrapBtn) protected Button directMessageWrapBtn;
    @BindView(R.id.solution_profilePicture) protected ImageView profilePicture;
    /**
     * The rating button shows the solution's upvote count as its label; how it behaves on click
     * depends on whether the signed-in user wrote the solution, which is decided in the solution
     * callback.
     */
    @BindView(R.id.solution_thanksBtn) protected RatingButton rating;
    @BindView(R.id.solution_actionButtonsSeparator) protected View actionButtonsSeparator;
    @BindView(R.id.solution_menuBtn) protected ImageButton menuBtn;
    @BindView(R.id.solution_shareBtn) protected ImageButton shareBtn;
    @BindView(R.id.solution_shareCount) protected TextView shareText;
    @BindView(R.id.backButtonAnim) protected Button backButtonAnim;
    @BindView(R.id.review_reviewList) protected RecyclerView reviewList;
    @BindView(R.id.review_addReviewFab) protected FloatingActionButton addReviewFab;
    @BindView(R.id.review_noReviewsInfo) protected RelativeLayout noReviewsInfo;

    /**
     * Created together with the activity, so it points at this instance; it supplies the context
     * for Glide, the layout manager and the intents started by the add-review handlers.
     */
    private WeakReference<SolutionReviewsActivity> activityRef = new WeakReference<>(this);
    /**
     * dbRootRef and firebaseUser stay null until loadSolutionData accepts its uids, so the
     * IUserReactionButtonsAware getters below return null before then and observeUserReaction must
     * not run earlier.
     */
    private DatabaseReference dbRootRef;
    private FirebaseUser firebaseUser;
    /**
     * Parent node of content reports; submitReport pushes each new report as a child of it.
     */
    private DatabaseReference reportRef;
    private Boolean openAddReviewPage;
    private ReviewViewHolder currentHolder;
    /**
     * Each query with a persistent ValueEventListener is recorded here as a query/listener pair so
     * that removeDataListeners can detach it in onDestroy; one-shot reads are not added because
     * they detach themselves.
     */
    protected List<Pair<Query, ValueEventListener>> pendingListeners = Collections.synchronizedList(new ArrayList<Pair<Query, ValueEventListener>>());

    /**
     * Created only after the solution has loaded, so it is still null when the uids are missing or
     * the solution read fails; onDestroy checks for that before calling stopListening.
     */
    protected FirebaseRecyclerAdapter<Review, ReviewViewHolder> reviewAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Set from the single-value read of the solution node and possibly null. The click handlers,
     * the share flow and getLoadedItem all read it, so they depend on that read having finished
     * first.
     */
    private FeedItem solutionItem;

    /**
     * Number of keys under the review index for this solution, written by the count listener.
     * bindReviewViewHolder compares it with the adapter count minus the extra trailing item to
     * tell that every review is present; it stays 0 while the index is empty or not yet read.
     */
    private long reviewCount = 0; // await till all filtered reviews are loaded
    /**
     * Sent as the "anchor" value of the analytics events logged from the share button and the
     * popup menu.
     */
    private String anchorName = "reviewList";

    /**
     * Receives the app's notification broadcasts for the action registered in onStart. The payload
     * is a JSON string under the "data" extra, which Gson parses into a PendingNotification; only
     * the notification type is inspected.
     */
    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Gson gson = new Gson();
                Bundle extras = intent.getExtras();
                PendingNotification notification = gson.fromJson(extras.getString("data"), PendingNotification.class);

                // For a new comment or an up or down rating of a solution or a discussion,
                // abortBroadcast stops an ordered broadcast from reaching lower-priority
                // receivers, so these notifications are not shown while this page is open; every
                // other type passes on untouched.
                if(notification.getNotificationType().equals("newComment") ||
                        notification.getNotificationType().equals("rateDownSolution") || notification.getNotificationType().equals("rateUpSolution")
                        || notification.getNotificationType().equals("rateDownDiscussion") || notification.getNotificationType().equals("rateUpDiscussion")) {
                    abortBroadcast();
                    Log.d("SolReviewAct", "Notification received, not shown");
                }
            }
            catch (Exception ex) {
                // Missing extras, malformed JSON or a null type all end here: the error is logged
                // locally and sent to analytics, and the broadcast is not aborted.
                Log.e("SolReviewAct", "Error handling push notification! Message: " + ex.getMessage(), ex);
                AnalyticsHub.getInstance().logError("pushNotificationError", ex);
            }
        }
    };

    /**
     * Views are bound first because loadSolutionData and the error snackbars use them. If the
     * intent has no extras, getExtras() returns null and the exception is caught below, showing
     * the loading error instead of crashing; an absent "openAddReviewPage" extra reads as false.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("SolReviewAct", "onCreate");
        setContentView(R.layout.activity_solution_reviews);
        initViews();

        try {
            Intent intent = getIntent();
            String solutionUid = intent.getExtras().getString("solutionUid");
            String discussionUid = intent.getExtras().getString("discussionUid");
            String targetReviewUid = intent.getExtras().getString("reviewUid");
            openAddReviewPage = intent.getExtras().getBoolean("openAddReviewPage");
            Log.d("SolReviewAct", "Review UID: " + targetReviewUid);
            Log.d("SolReviewAct", "Data: " + intent.getExtras().getString("data"));
            loadSolutionData(solutionUid, discussionUid, targetReviewUid);

        } catch (final Exception e) {
            Log.e("SolReviewAct", "Error while loading params; Message: " + e.getMessage(), e);
            SnackbarUtils.showSnackbar(backButtonAnim, R.string.comm_loading_error);
            Crashlytics.logException(e);
        }

        Log.v("SolReviewAct", "Created...");
    }

    /**
     * Binds the ButterKnife fields, colours the status bar, raises the app bar while the content
     * is scrolled and routes the layout's own back button to onBackPressed.
     */
    protected void initViews() {
        ButterKnife.bind(this);
        try {
            // setStatusBarColor exists from API 21 on, hence the version check; the system-bar
            // flag is needed for the window to paint the status bar in that colour. Any failure is
            // only logged so the page still opens.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.solution_review_accent_background));
            }
        }
        catch (Exception ex) {
            Log.w("SolReviewAct", "Error occurred while setting status bar color; Message: " + ex.getMessage(), ex);
        }

        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // canScrollVertically(-1) is true while the content can still scroll up, that is,
                // it is not at the top; the app bar then gets elevation 10 so it casts a shadow
                // over the content, and goes flat again at the top.
                if (v.canScrollVertically(-1)) {
                    ViewCompat.setElevation(appBar, 10.0F);
                } else {
                    ViewCompat.setElevation(appBar, 0.0F);
                }
            }
        });

        backButtonAnim.setOnClickListener(this::onBackClicked);
    }

    /**
     * Goes through onBackPressed so that the reviewBackAnimation flag checked there applies to the
     * on-screen button as well as the system back key.
     */
    private void onBackClicked(View v) {
        Log.v("SolReviewAct", "OnBack layout");
        onBackPressed();
    }

    /**
     * Starts the whole data flow. Both the solution and discussion uids are required; the target
     * review uid may be null or empty, in which case no scroll happens. Everything past the root
     * references is set up inside the solution's single-value callback, so the header, buttons and
     * review list exist only once the solution has loaded. The click handlers are members of that
     * anonymous listener and capture its solution and uids.
     */
    protected void loadSolutionData(String solutionUid, String discussionUid, String targetReviewUid) {
        try {
            Log.v("SolReviewAct", "Init data; Solution UID = " + solutionUid + "; Discussion UID = " + discussionUid);

            // StringUtils.isEmpty treats null and "" alike, so a missing extra and an empty one
            // both stop here with the loading error and nothing attached.
            if(StringUtils.isEmpty(solutionUid) || StringUtils.isEmpty(discussionUid)) {
                Log.w("SolReviewAct", "Error loading page! Invalid parameters passed!");
                showLoadingError();
                return;
            }

            dbRootRef = FirebaseDatabase.getInstance().getReference();
            firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

            reportRef = dbRootRef.child("contentReport");

            // The list uses an indexed query: keys under reviews/solutionToReview/<solutionUid>,
            // ordered by their orderIndex child, are looked up in reviews/allReviews to get each
            // Review. The same index query also feeds the count listener further down.
            final Query reviewTargetQueryRef = dbRootRef.child("/reviews/solutionToReview").child(solutionUid).orderByChild("orderIndex");
            final DatabaseReference solutionNodeRef = dbRootRef.child("discussionComments").child(discussionUid).child(solutionUid);
            final DatabaseReference reviewDbRef = dbRootRef.child("/reviews/allReviews/");
            solutionNodeRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    Log.v("SolReviewAct", "Solution info loaded; Snap exists: " + dataSnapshot.exists());
                    // getValue maps the snapshot onto FeedItem and yields null when the node does
                    // not exist; the field is assigned before the null check, so it can hold null
                    // afterwards.
                    final FeedItem solution = dataSnapshot.getValue(FeedItem.class);
                    SolutionReviewsActivity.this.solutionItem = solution;
                    Log.v("SolReviewAct", "Solution = " + solution);
                    // A deleted solution leaves nothing to show: the loading error is shown and no
                    // listeners are attached, as for missing uids.
                    if (solution == null) {
                        showLoadingError();
                        return;
                    }
                    // Whole hours since creation, truncated by integer division: 5,400,000 ms (90
                    // minutes) gives 1. Both this age and the edit limit are captured by the menu
                    // lambda below, so the edit rule uses values from load time and the age does
                    // not grow while the page stays open.
                    final long elapsedHours = (System.currentTimeMillis() - solution.getCreationDate()) / (1000 * 60 * 60);
                    final String editTimeLimit = FeatureConfigs.getFeatureConfig(FeatureConfigs.FeatureConfigKey.editSolutionTime);

                    // The button is made visible in both branches. For someone else's solution it
                    // starts inactive and observeUserReaction reads the user's existing reaction;
                    // for the author it shows the inactive heart, is set active, and its click
                    // only shows a snackbar message through onRatingClicked.
                    if(rating != null) {
                        rating.setActive(false);
                        if (!firebaseUser.getUid().equals(solution.getAuthorUid())) {
                            rating.setVisibility(View.VISIBLE);

                            // listen for user reaction
                            observeUserReaction(solution);
                        } else {
                            rating.setVisibility(View.VISIBLE);
                            rating.setImageDrawable(R.drawable.d_heart_inactive);
                            rating.setActive(true);
                            rating.setOnClickListener(this::onRatingClicked);
                        }

                        // Upvotes above zero show the count, e.g. 7 upvotes give the label "7".
                        // With null or zero upvotes the author sees "0" and everyone else an empty
                        // label.
                        if (solution.getUpvotes() != null && solution.getUpvotes() > 0) {
                            rating.setLabel(String.valueOf(solution.getUpvotes()));
                        } else {
                            if(firebaseUser.getUid().equals(solution.getAuthorUid())) {
                                rating.setLabel("0");
                            }
                            else {
                                rating.setLabel("");
                            }
                        }
                    }

                    // The share count is shown only when it is positive and the
                    // solutionShareVisible flag is on; otherwise the label is cleared. The click
                    // handler is attached either way, and sharing itself is gated separately by
                    // contentShareEnabled in onShareClicked.
                    if (SolutionReviewsActivity.this.shareBtn != null) {
                        // check if feature is enabled from config
                        final boolean shareCountVisible = FeatureConfigs.isFeatureEnabled(FeatureConfigs.FeatureConfigKey.solutionShareVisible);

                        Gson gson = new Gson();
                        Log.d("SolReviewAct", gson.toJson(SolutionReviewsActivity.this.solutionItem) + " SOLOBJ");

                        if (solution.getShareCount() != null && solution.getShareCount() > 0 && shareCountVisible) {
                            SolutionReviewsActivity.this.shareText.setText(solution.getShareCount() + "");
                            Log.d("SolReviewAct", "Share count: " + solution.getShareCount());
                        } else {
                            SolutionReviewsActivity.this.shareText.setText("");
                        }

                        SolutionReviewsActivity.this.shareBtn.setOnClickListener(this::onShareClicked);
                    }

                    menuBtn.setOnClickListener(v -> onMenuClicked(elapsedHours, editTimeLimit, v));
                    // Logs the page opening with the solution uid, the target review uid (possibly
                    // null) and the string form of the solution's review details.
                    AnalyticsHub.getInstance().logEvent("RevPageOpen", "solUid", solutionUid, "targetReviewUid", targetReviewUid, "d", String.valueOf(new ReviewSolDetailsDto(solution)));
                    authorName.setText(solution.getAuthorName());

                    // Glide shows the default avatar while loading and again when the load fails,
                    // and fits the image into the profile picture view.
                    Glide.with(activityRef.get())
                            .load(solution.getAuthorAvatarLink())
                            .apply(new RequestOptions()
                                    .placeholder(R.drawable.i_default_avatar)
                                    .error(R.drawable.i_default_avatar)
                                    .fitCenter())
                            .into(profilePicture);

                    // Shows the message in full: ellipsizing and its listeners are removed, the
                    // line limit is raised to 999 and the show-more button is hidden before
                    // setupAutoLink puts the text in.
                    solutionMessage.setEllipsize(null);
                    solutionMessage.removeAllEllipsizeListeners();
                    solutionMessage.setMaxLines(999);
                    showMore.setVisibility(View.GONE);
                    PriredexUtils.setupAutoLink(solutionMessage, solution.getMessage());

                    // Anonymous solutions get no click handler on the author area, so their
                    // author's profile cannot be opened from this page.
                    if (!solution.getAnonymous()) {
                        openAuthorDetails.setOnClickListener(this::onAuthorDetailsClicked);
                    }

                    // The direct-message button is wired for every solution, anonymous ones
                    // included; onDirectMessageClicked marks the chat anonymous in that case.
                    directMessageWrapBtn.setOnClickListener(this::onDirectMessageClicked);

                    // Both the floating button and the toolbar button open AddReviewActivity with
                    // the solution as Gson JSON under "solutionObj"; they differ only in the
                    // analytics anchor, "fab" or "btn".
                    addReviewFab.setOnClickListener(v -> onAddReviewFabClicked(solutionUid, v));
                    menuAnimButton.setOnClickListener(v -> onAddReviewButtonClicked(solutionUid, v));

                    FirebaseRecyclerOptions<Review> options = new FirebaseRecyclerOptions.Builder<Review>()
                            .setIndexedQuery(reviewTargetQueryRef, reviewDbRef, Review.class)
                            .build();

                    // The adapter reports one item more than the query holds. With 3 reviews,
                    // super.getItemCount() is 3 and getItemCount() is 4; positions 0 to 2 are
                    // reviews and position 3 is a placeholder Review bound with the
                    // item_review_call layout. With no reviews the list still shows that single
                    // item.
                    reviewAdapter = new FirebaseRecyclerAdapter<Review, ReviewViewHolder>(options) {
                        @Override
                        public Review getItem(int position) {
                            // Overridden because the base getItem reads the loaded snapshot list,
                            // which has no entry for the extra last position; findItemPosition
                            // also goes through this method.
                            return getReviewAt(position);
                        }

                        @Override
                        protected void onBindViewHolder(ReviewViewHolder viewHolder, int position, Review review) {
                            bindReviewViewHolder(viewHolder, position, review);
                        }

                        @Override
                        public ReviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                            return createReviewViewHolder(parent, viewType);
                        }

                        // Layout resource ids double as view types, and createReviewViewHolder
                        // inflates the view type directly, so returning a layout id here is what
                        // picks the row layout.
                        @Override
                        public int getItemViewType(int position) {
                            if (position == getItemCount() - 1) {
                                return R.layout.item_review_call;
                            } else {
                                return R.layout.item_review_details;
                            }
                        }

                        @Override
                        public int getItemCount() {
                            // Both branches give the query count plus one: 0 gives 1 and 3 gives
                            // 4.
                            if (super.getItemCount() == 0) {
                                return 1;
                            }

                            return super.getItemCount() + 1;
                        }

                        // The last position gets a fresh Review on every call with orderIndex set
                        // to Long.MAX_VALUE; every other position comes from the loaded snapshots.
                        public Review getReviewAt(int position) {
                            if (position == getItemCount() - 1) {
                                Review emptyReview = new Review();
                                emptyReview.setOrderIndex(Long.MAX_VALUE);
                                return emptyReview;
                            } else {
                                return super.getItem(position);
                            }
                        }

                        // Inflated with attachToRoot false because RecyclerView attaches item
                        // views itself; the parent is still passed so the row's layout params are
                        // resolved.
                        public ReviewViewHolder createReviewViewHolder(ViewGroup parent, int viewType) {
                            // Create a new instance of the ViewHolder
                            View itemView = LayoutInflater.from(parent.getContext())
                                    .inflate(viewType, parent, false);

                            return new ReviewViewHolder(itemView);
                        }

                        // Binds each row and, once the adapter count minus the extra item equals
                        // reviewCount and at least one review exists, scrolls to the target
                        // review. With reviewCount 3 and getItemCount() 4, 4 - 1 == 3 and the
                        // scroll runs; while reviewCount is still 0, 4 - 1 != 0 and nothing
                        // happens. The check runs again on every later bind, so the scroll is
                        // repeated as rows keep binding.
                        protected void bindReviewViewHolder(final ReviewViewHolder holder, final int position, final Review review) {
                            try {
                                Log.v("SolReviewAct", "Binding holder to item: " + new Gson().toJson(review));
                                currentHolder = holder;
                                // The holder receives the fragment manager, the intent's
                                // openAddReviewPage flag read again on each bind (false when
                                // absent), the screen name, the solution from the enclosing
                                // callback and the total count including the extra item.
                                holder.setFragMngr(getSupportFragmentManager());
                                boolean expandReview = getIntent().getExtras().getBoolean("openAddReviewPage");
                                holder.bindToItem(review, getScreenName(), position, solution, getItemCount(), expandReview);
                                final int initialRenderReviewCount = this.getItemCount();

                                if (initialRenderReviewCount - 1 == reviewCount && initialRenderReviewCount > 1) {
                                    Log.d("SolReviewAct", "Data loaded, data count: " + initialRenderReviewCount);

                                    if (!StringUtils.isEmpty(targetReviewUid)) {
                                        // findItemPosition returns 0 when the uid is not in the
                                        // list, so an unknown target scrolls to position 0, which
                                        // the reverse layout draws at the bottom.
                                        final int targetPosition = findItemPosition(reviewAdapter, targetReviewUid);
                                        Log.v("SolReviewAct", "Scrolling to position: " + targetPosition);
                                        reviewList.scrollToPosition(targetPosition);
                                        reviewList.smoothScrollToPosition(targetPosition);

                                        // When a child view is found, its Y offset inside the list
                                        // is used to scroll the outer NestedScrollView, which does
                                        // the page scrolling because nested scrolling is off for
                                        // the list; otherwise only a warning is logged.
                                        View focusedView = reviewList.getChildAt(targetPosition);
                                        Log.v("SolReviewAct", "Focused view: " + focusedView);

                                        if (focusedView != null) {
                                            Float yCord = focusedView.getY();
                                            Log.v("SolReviewAct", "Y cord: " + yCord);
                                            scrollView.smoothScrollTo(0, yCord.intValue());
                                        }
                                        else {
                                            Log.w("SolReviewAct", "Not scrolling, focused item is NULL");
                                        }
                                    }

                                }
                            } catch (Exception e) {
                                // An exception while binding one row is logged and reported to
                                // Crashlytics; the row keeps whatever was bound before the failure
                                // and the rest of the list carries on.
                                Log.e("SolReviewAct", "Error while populating view! Message: " + e.getMessage(), e);
                                Crashlytics.logException(e);
                            }
                        }
                    };

                    // Persistent listener on the index query: each time the index changes it
                    // toggles the empty-list notice and, when children exist, stores their count
                    // in reviewCount. When the index becomes empty the notice shows but
                    // reviewCount keeps its last value. A cancelled read shows the loading error.
                    ValueEventListener currentPageListener = new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            Log.v("SolReviewAct", "Found reviews: " + dataSnapshot.exists() + "; Path: " + dataSnapshot.getRef());

                            if (dataSnapshot.exists()) {
                                noReviewsInfo.setVisibility(View.GONE);
                                SolutionReviewsActivity.this.reviewCount = dataSnapshot.getChildrenCount();
                                Log.d("SolReviewAct", "Children: " + new Gson().toJson(dataSnapshot.getValue()));
                                Log.d("SolReviewAct", "ChildrenCount: " + dataSnapshot.getChildrenCount());
                            } else {
                                noReviewsInfo.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            Log.e("SolReviewAct", "Error loading reviews: " + databaseError);
                            showLoadingError();
                        }
                    };
                    reviewTargetQueryRef.addValueEventListener(currentPageListener);
                    // Recorded so removeDataListeners detaches it in onDestroy; the adapter's own
                    // listeners are stopped separately through stopListening.
                    pendingListeners.add(new Pair<Query, ValueEventListener>(reviewTargetQueryRef, currentPageListener));

                    layoutManager = new LinearLayoutManager(SolutionReviewsActivity.this.activityRef.get());
                    // With reverse layout position 0 sits at the bottom of the list and the extra
                    // last item, the call to add a review, at the top.
                    layoutManager.setStackFromEnd(true);
                    layoutManager.setReverseLayout(true);
                    reviewList.setLayoutManager(layoutManager);

                    // startListening begins loading the indexed reviews before the adapter is
                    // attached. Nested scrolling is turned off so the outer NestedScrollView
                    // scrolls the page, item height may vary, and up to 5 off-screen rows are kept
                    // before recycling.
                    reviewAdapter.startListening();
                    reviewList.setAdapter(reviewAdapter);
                    reviewList.setNestedScrollingEnabled(false);
                    reviewList.setHasFixedSize(false);
                    reviewList.setDrawingCacheEnabled(true);
                    reviewList.setItemViewCacheSize(5);
                    reviewList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
                    Log.v("SolReviewAct", "List initialized....");
                }

                // Reached only by the solution's author; it shows a fixed message in a snackbar
                // and writes nothing.
                private void onRatingClicked(View v) {
                    SnackbarUtils.showSnackbar(rating, "Ne možete lajkovati svoj Evo");
                }

                // With contentShareEnabled off only a not-available message appears. Otherwise
                // shareSolution starts the asynchronous write and the share icon is swapped for an
                // animated loader, which onShareLinkCreated replaces with the share icon again in
                // its finally block.
                private void onShareClicked(View v) {
                    if (!FeatureConfigs.isFeatureEnabled(FeatureConfigs.FeatureConfigKey.contentShareEnabled)) {
                        SnackbarUtils.showSnackbar(SolutionReviewsActivity.this.shareBtn, R.string.comm_feature_not_yet_available);
                        return;
                    }

                    shareSolution(SolutionReviewsActivity.this.solutionItem);
                    AnalyticsHub.getInstance().logEvent("ShareContent", "anchor", getAnchorName(), "solutionUid", solutionItem.getUid(), "dscUid", solutionItem.getDiscussionUid());

                    // show loading indicator while the share link is created
                    SolutionReviewsActivity.this.shareBtn.setImageResource(R.drawable.animated_loader);
                }

                // Builds a fresh popup menu on each click. The visibility steps run in order, so
                // later ones override earlier ones: delete for the author or in admin mode, with
                // edit and delete hidden for others; review only with reviewsEnabled; for the
                // author, block and report hidden and edit shown only while the age is within the
                // limit, e.g. a limit of "24" allows edits up to 24 whole hours after creation;
                // details always hidden; admin mode finally forces edit on.
                private void onMenuClicked(long elapsedHours, String editTimeLimit, View v) {
                    try {
                        AnalyticsHub.getInstance().logEvent("MenuShowContent", "anchor", getAnchorName(), "details", new ContentItemDetailsDto(SolutionReviewsActivity.this.solutionItem));
                        final PopupMenu popupMenu = new PopupMenu(SolutionReviewsActivity.this.menuBtn.getContext(), SolutionReviewsActivity.this.menuBtn);
                        popupMenu.inflate(R.menu.solution_item_menu);
                        popupMenu.setOnMenuItemClickListener(this::onMenuItemSelected);

                        if(firebaseUser.getUid().equals(solutionItem.getAuthorUid()) || PriredexUtils.isAdminModeOn()) {
                            Log.v("SolReviewAct", "Mine or admin, enabling delete");
                            Log.d("SolReviewAct", "Admin? " + PriredexUtils.isAdminModeOn());
                            popupMenu.getMenu().findItem(R.id.solution_menu_delete).setVisible(true);
                        } else {
                            popupMenu.getMenu().findItem(R.id.solution_menu_delete).setVisible(false);
                            popupMenu.getMenu().findItem(R.id.solution_menu_edit).setVisible(false);
                        }

                        if(FeatureConfigs.isFeatureEnabled(FeatureConfigs.FeatureConfigKey.reviewsEnabled)) {
                            popupMenu.getMenu().findItem(R.id.solution_menu_review).setVisible(true);
                        } else {
                            popupMenu.getMenu().findItem(R.id.solution_menu_review).setVisible(false);
                        }

                        if (firebaseUser.getUid().equals(solutionItem.getAuthorUid())) {
                            popupMenu.getMenu().findItem(R.id.solution_menu_blockUser).setVisible(false);
                            popupMenu.getMenu().findItem(R.id.solution_menu_report).setVisible(false);

                            // editTimeLimit comes from remote config. If it is null or
                            // not a number, Long.valueOf throws and the catch below logs it
                            // without showing the menu.
                            if (elapsedHours <= Long.valueOf(editTimeLimit)) {
                                Log.d("SolReviewAct", "Edit enabled!");
                                popupMenu.getMenu().findItem(R.id.solution_menu_edit).setVisible(true);
                            } else {
                                popupMenu.getMenu().findItem(R.id.solution_menu_edit).setVisible(false);
                            }
                        } else {
                            Log.d("SolReviewAct", "Edit menu visibility! " + elapsedHours);
                        }

                        // details item is always hidden
                        popupMenu.getMenu().findItem(R.id.solution_menu_details).setVisible(false);

                        if(PriredexUtils.isAdminModeOn()) {
                            popupMenu.getMenu().findItem(R.id.solution_menu_edit).setVisible(true);
                        }

                        popupMenu.show();
                    } catch (final Exception e) {
                        Log.e("SolReviewAct", "Error: " + e.getMessage(), e);
                    }
                }

                // Each action reads solutionItem: delete asks for confirmation, report opens the
                // report dialog and logs analytics, details opens the discussion, review opens
                // AddReviewActivity with the solution as JSON, block only shows a not-available
                // message and logs analytics, and edit opens AddCommentActivity. Exceptions are
                // logged, and the method returns false in every case.
                private boolean onMenuItemSelected(MenuItem menuItem) {
                    try {
                        switch (menuItem.getItemId()) {
                            case R.id.solution_menu_delete:
                                Log.v("SolReviewAct", "Delete!");
                                confirmDeleteSolution(SolutionReviewsActivity.this.solutionItem);
                                break;
                            case R.id.solution_menu_report:
                                Log.v("SolReviewAct", "Report content...");
                                showReportDialog(R.string.report_solution_title, reportRef, solutionItem);
                                AnalyticsHub.getInstance().logEvent("ReportContent", "anchor", getAnchorName(), "dscUid", solutionItem.getDiscussionUid(), "solUid", solutionItem.getUid());

                                break;
                            case R.id.solution_menu_details:
                                Log.v("SolReviewAct", "Details");
                                openDiscussion(SolutionReviewsActivity.this.solutionItem.getDiscussionUid());
                                break;

                            case R.id.solution_menu_review:
                                Log.v("SolReviewAct", new Gson().toJson(solutionItem));
                                Intent intent = new Intent(SolutionReviewsActivity.this, AddReviewActivity.class);
                                intent.putExtra("solutionObj", new Gson().toJson(solutionItem));
                                startActivity(intent);
                                break;

                            case R.id.solution_menu_blockUser:
                                Log.v("SolReviewAct", "Block user");
                                SnackbarUtils.showSnackbar(SolutionReviewsActivity.this.menuBtn, R.string.comm_feature_not_yet_available);
                                AnalyticsHub.getInstance().logEvent("BlockUser", "anchor", getAnchorName(), "userUid", solutionItem.getAuthorUid(), "dscUid", solutionItem.getUid());
                                break;
                            case R.id.solution_menu_edit:
                                openAddComment(solutionItem);
                                break;
                            default:
                                Log.w("SolReviewAct", "Not supported!!! Menu item: " + menuItem.getItemId());
                        }
                    } catch (final Exception e) {
                        Log.e("SolReviewAct", "Error on menu! Message:" + e.getMessage(), e);
                    }
                    return false;
                }

                // Opens ProfileActivity for the solution's author; only wired for solutions that
                // are not anonymous.
                private void onAuthorDetailsClicked(View v) {
                    SolutionReviewsActivity.this.openUserProfile(solutionItem.getAuthorUid());
                }

                // Builds a ChatInfo for a chat between the signed-in user and the solution's
                // author. The discussion uid is the solution's sourceUid when that is non-empty
                // and its discussionUid otherwise. The title joins the user's first name and the
                // author's name with an arrow, so first name X and author name Y give "X → Y". Any
                // exception is only logged and no chat opens.
                private void onDirectMessageClicked(View v) {
                    try {
                        Log.i("SolReviewAct", "Opening user-2-user chat;");
                        final ChatInfo chatInfo = new ChatInfo();
                        chatInfo.setSolutionUid(solutionItem.getUid());

                        if (!StringUtils.isEmpty(solutionItem.getSourceUid())) {
                            chatInfo.setDiscussionUid(solutionItem.getSourceUid());
                        } else {
                            chatInfo.setDiscussionUid(solutionItem.getDiscussionUid());
                        }

                        // The anonymous flag is set only when the solution is anonymous; otherwise
                        // ChatInfo keeps its own default.
                        if (solutionItem.getAnonymous()) {
                            chatInfo.setAnonymous(true);
                        }

                        chatInfo.setSolutionName(solutionItem.getAuthorName());
                        chatInfo.setSolutionAvatarLink(solutionItem.getAuthorAvatarLink());
                        chatInfo.setSolutionProviderUid(solutionItem.getAuthorUid());
                        final CurrentUser currentUser = CurrentUser.getInstance();
                        chatInfo.setUserUid(currentUser.getUid());
                        chatInfo.setUserDisplayName(currentUser.getFirstName());
                        chatInfo.setUserAvatarLink(String.valueOf(currentUser.getAvatar()));
                        final String chatTitle = chatInfo.getUserDisplayName() + " → " + chatInfo.getSolutionName();
                        chatInfo.setTitle(chatTitle);
                        PriredexUtils.openChat(chatInfo, SolutionReviewsActivity.this);
                    } catch (final Exception e) {
                        Log.e("SolReviewAct", e.getMessage(), e);
                    }
                }

                // Uses the activity held by activityRef as the intent's context and logs the "fab"
                // anchor after the new page has been started.
                private void onAddReviewFabClicked(String solutionUid, View v) {
                    try {
                        Log.v("SolReviewAct", "Add Review FAB onClick;");
                        Intent intent = new Intent(SolutionReviewsActivity.this.activityRef.get(), AddReviewActivity.class);
                        intent.putExtra("solutionObj", new Gson().toJson(solutionItem));
                        startActivity(intent);
                        AnalyticsHub.getInstance().logEvent("RevAddBtn", "solUid", solutionUid, "anchor", "fab", "d", String.valueOf(new ReviewSolDetailsDto(SolutionReviewsActivity.this.solutionItem)));
                    } catch (final Exception e) {
                        Log.e("SolReviewAct", e.getMessage(), e);
                    }
                }

                // Same as the floating button handler apart from the "btn" analytics anchor;
                // exceptions are caught by the inner block and logged.
                private void onAddReviewButtonClicked(String solutionUid, View v) {
                    try {
                        Log.v("SolReviewAct", "Menu btn click");
                        try {
                            Log.v("SolReviewAct", "Add Review Toolbar Add onClick;");
                            Intent intent = new Intent(SolutionReviewsActivity.this.activityRef.get(), AddReviewActivity.class);
                            intent.putExtra("solutionObj", new Gson().toJson(solutionItem));
                            startActivity(intent);
                            AnalyticsHub.getInstance().logEvent("RevAddBtn", "solUid", solutionUid, "anchor", "btn", "d", String.valueOf(new ReviewSolDetailsDto(SolutionReviewsActivity.this.solutionItem)));
                        } catch (final Exception e) {
                            Log.e("SolReviewAct", e.getMessage(), e);
                        }
                    } catch (final Exception e) {
                        Log.e("SolReviewAct", e.getMessage(), e);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Log.v("SolReviewAct", "Error loading solution: " + databaseError);
                    showLoadingError();
                }
            });
        } catch (final Exception e) {
            // Only exceptions thrown while setting up the references and the read land here; the
            // callbacks run later, outside this try.
            Log.e("SolReviewAct", "Error loading data: " + e.getMessage(), e);
            SnackbarUtils.showSnackbar(backButtonAnim, "Greska prilikom ucitavanja podataka!");
        }

    }

    /**
     * Anchors the snackbar on the scroll view, which ButterKnife has bound by the time any caller
     * runs.
     */
    protected void showLoadingError() {
        SnackbarUtils.showSnackbar(SolutionReviewsActivity.this.scrollView, R.string.comm_loading_error);
    }

    /**
     * Priority 1 puts this receiver ahead of default-priority (0) receivers of an ordered
     * broadcast, which lets abortBroadcast in notificationReceiver keep those from seeing it. It
     * is registered on every start and unregistered in onStop, so it is active only while the page
     * is visible and the calls stay paired.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Log.v("SolReviewAct", "onStart");
        IntentFilter intentFilter = new IntentFilter("com.priredex.android.common.BROADCAST_NOTIFICATION");
        intentFilter.setPriority(1);
        registerReceiver(notificationReceiver, intentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(notificationReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.v("SolReviewAct", "onPause");
    }

    /**
     * Stops the adapter's database listeners if the adapter was created, then detaches the
     * recorded value listeners. The adapter is null when the solution never loaded; any exception
     * during cleanup is only logged.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.v("SolReviewAct", "onDestroy");
        try {
            Log.v("SolReviewAct", "onDestroy");
            if(this.reviewAdapter != null) {
                this.reviewAdapter.stopListening();
            }
            else {
                Log.w("SolReviewAct", "Unable to clean up resources! It seems like adapter is not initialized...");
            }
            removeDataListeners();
        } catch (final Exception e) {
            Log.e("SolReviewAct", "Error cleaning up resources! Message: " + e.getMessage(), e);
        }
    }

    /**
     * With the reviewBackAnimation flag on, the default back handling runs; with it off, finish()
     * closes the page directly.
     */
    @Override
    public void onBackPressed() {
        Log.v("SolReviewAct", "onBackPressed");
        if (FeatureConfigs.isFeatureEnabled(FeatureConfigs.FeatureConfigKey.reviewBackAnimation)) {
            super.onBackPressed();
        } else {
            Log.v("SolReviewAct", "Skipping animation - finishing activity");
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        Log.v("SolReviewAct", "finish");
    }

    /**
     * Linear scan over adapter positions comparing each item's uid with targetUid and returning
     * the first match. The loop runs up to getItemCount(), so it also visits the extra last
     * position through the overridden getItem. An empty uid, no match or an exception all return
     * 0, e.g. a uid not in the list yields position 0.
     */
    public int findItemPosition(final FirebaseRecyclerAdapter<Review, ReviewViewHolder> adapter, final String targetUid) {
        try {
            if (!StringUtils.isEmpty(targetUid)) {
                Log.v("SolReviewAct", "Looking for position of item with UID = " + targetUid);

                for (int p = 0; p < adapter.getItemCount(); p++) {
                    final AbstractFirebaseEntity itemAtPosition = adapter.getItem(p);
                    if (itemAtPosition != null && targetUid.equals(itemAtPosition.getUid())) {
                        Log.v("SolReviewAct", "Item position = " + p + " for uid=" + targetUid);
                        return p;
                    }
                }
            }
        } catch (final Exception e) {
            Log.e("SolReviewAct", e.getMessage(), e);
        }
        Log.w("SolReviewAct", "Position not found for item uid=" + targetUid + "; Adapter = " + adapter);
        return 0;
    }

    /**
     * Detaches every recorded listener from its query and then clears the list, so a second call
     * finds nothing to remove. If an exception stops the loop, it is logged and the list is left
     * uncleared.
     */
    protected void removeDataListeners() {
        try {
            for (final Pair<Query, ValueEventListener> listenerPair : pendingListeners) {
                Log.v("SolReviewAct", "Removing event listener from node: " + listenerPair.first);
                listenerPair.first.removeEventListener(listenerPair.second);
            }
            pendingListeners.clear();
        } catch (final Exception e) {
            Log.e("SolReviewAct", "Error while cleaning up resources! Message:" + e.getMessage(), e);
        }
    }

    /**
     * Passes the user's uid as the "userUid" extra to ProfileActivity.
     */
    private void openUserProfile(final String userUid) {
        Intent intent = new Intent(this, ProfileActivity.class);
        intent.putExtra("userUid", userUid);
        startActivity(intent);
    }

    /**
     * Reads the current user's rating once from
     * solutionRatings/<discussionUid>/<solutionUid>/<userUid>. UserReactionListener_v2 gets this
     * activity as IUserReactionButtonsAware, the tag from getViewTag and the "review" label. It
     * needs dbRootRef and firebaseUser, both set in loadSolutionData before the solution callback
     * calls it.
     */
    private void observeUserReaction(FeedItem solution) {
        if(rating != null) {
            // check if current user rated
            dbRootRef.child("solutionRatings").child(solution.getDiscussionUid() + "/" + solution.getUid() + "/" + firebaseUser.getUid()).addListenerForSingleValueEvent(new UserReactionListener_v2(this, getViewTag(), "review"));
        }
    }

    /**
     * Writes a ShareLink record (discussion uid, solution uid, sharing user, current time) under a
     * new key in shareLinks. push().getKey() creates the key on the device, so the key is known
     * before the write finishes and is handed to the completion callback to build the link.
     */
    private void shareSolution(final FeedItem item) {
        final ShareLink shareObj = new ShareLink(item.getDiscussionUid(), item.getUid(), firebaseUser.getUid(), System.currentTimeMillis());
        final String pushId = dbRootRef.child("shareLinks").push().getKey();
        dbRootRef.child("shareLinks").child(pushId).setValue(shareObj, (databaseError, databaseReference) -> this.onShareLinkCreated(shareObj, pushId, item, databaseError, databaseReference));
    }

    /**
     * Completion callback of the share-link write. On success it builds the link, updates the
     * share count and opens the system share chooser; on a write error it only shows a snackbar.
     * The finally block puts the share icon back in both cases, replacing the loader set in
     * onShareClicked.
     */
    private void onShareLinkCreated(ShareLink shareObj, String pushId, FeedItem item, DatabaseError databaseError, DatabaseReference databaseReference) {
        try {
            if (databaseError == null) {
                AnalyticsHub.getInstance().logEvent("ShareLinkCreated", "details", String.valueOf(shareObj));
                String linkPrefix = FeatureConfigs.getFeatureConfig(FeatureConfigs.FeatureConfigKey.contentSharePrefix);
                String targetUrl = "https://" + getString(R.string.sharing_link_host) + getString(R.string.sharing_link_path_prefix) + pushId;

                if (!StringUtils.isEmpty(linkPrefix) && linkPrefix.contains("{link}")) {
                    targetUrl = linkPrefix.replace("{link}", targetUrl);
                }

                // Increments the count held on the loaded solution: null becomes 1 and 4 becomes
                // 5. The new value is shown and then written to the solution's shareCount child.
                if (item.getShareCount() != null) {
                    item.setShareCount(item.getShareCount() + 1);
                } else {
                    item.setShareCount(1);
                }

                SolutionReviewsActivity.this.shareText.setText(item.getShareCount() + "");

                dbRootRef.child("discussionComments").child(item.getDiscussionUid())
                        .child(item.getUid()).child("shareCount")
                        .setValue(item.getShareCount());

                Log.i("SolReviewAct", "Share URL = " + targetUrl);
                // Opens the system chooser to share the URL as plain text with the title from
                // resources.
                ShareCompat.IntentBuilder.from(SolutionReviewsActivity.this)
                        .setType("text/plain")
                        .setChooserTitle(SolutionReviewsActivity.this.getResources().getString(R.string.sharing_share_title))
                        .setText(targetUrl)
                        .startChooser();
                Log.v("SolReviewAct", "Share - done;");
            } else {
                Log.v("SolReviewAct", "Error building link! Message: " + databaseError.getMessage());
                SnackbarUtils.showSnackbar(shareBtn, R.string.comm_loading_error);
            }
        } catch (final Exception e) {
            Log.e("SolReviewAct", "Error on share: " + e.getMessage(), e);
        } finally {
            try {
                shareBtn.setImageResource(R.drawable.d_share);
            } catch (Exception ex) {
                Log.w("SolReviewAct", "Error updating loading icon; Message:" + ex.getMessage());
            }
        }

    }

    /**
     * Opens DiscussionActivity for the given discussion uid; any error is only logged.
     */
    protected void openDiscussion(final String discussionUid) {
        try {
            Log.v("SolReviewAct", "Discussion details; UID = " + discussionUid);
            final Intent intent = new Intent(SolutionReviewsActivity.this, DiscussionActivity.class);
            intent.putExtra("discussionUid", discussionUid);
            SolutionReviewsActivity.this.startActivity(intent);
        } catch (final Exception e) {
            Log.e("SolReviewAct", "Error! Message: " + e.getMessage(), e);
        }
    }

    /**
     * Shows a yes/no dialog whose two buttons share one listener; onDeleteConfirmed tells them
     * apart by the button constant it receives.
     */
    protected void confirmDeleteSolution(final FeedItem solution) {
        try {
            Log.e("SolReviewAct", "Delete button pressed");
            DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> onDeleteConfirmed(solution, dialog, which);

            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(SolutionReviewsActivity.this);
            builder.setMessage("Da li ste sigurni da zelite da izbrisete ovaj Evo?")
                    .setPositiveButton("Da", dialogClickListener)
                    .setNegativeButton("Ne", dialogClickListener)
                    .show();
        } catch (final Exception e) {
            Log.e("SolReviewAct", e.getMessage(), e);
        }

    }

    /**
     * On the positive button: copies the solution to deletedDiscussionComments, removes its node
     * under discussionComments and logs the result, runs UpdateDiscussionCommentsNoTask for the
     * discussion, queues a copy under toDeleteDiscussionComments and shows a success dialog. None
     * of these writes is awaited, so the dialog can appear before the database confirms. The
     * negative button, or any other value, does nothing.
     */
    private void onDeleteConfirmed(FeedItem solution, DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                //Yes button clicked
                final DatabaseReference solutionRef = dbRootRef.child("discussionComments").child(solution.getDiscussionUid() + "/" + solution.getUid());
                dbRootRef.child("deletedDiscussionComments/" + solution.getDiscussionUid() + "/" + solution.getUid()).setValue(solution);
                solutionRef.setValue(null, (databaseError, databaseReference) -> logDeleteResult(solution, databaseError, databaseReference));

                final UpdateDiscussionCommentsNoTask updateTask = new UpdateDiscussionCommentsNoTask();
                updateTask.execute(solution.getDiscussionUid());

                // queue solution for deletion
                dbRootRef.child("toDeleteDiscussionComments/" + solution.getUid()).setValue(solution, new SetValueSuccessLogListener());
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SolutionReviewsActivity.this);
                dialogBuilder.setMessage(R.string.solution_deleteSuccessfulMessage);
                dialogBuilder.setTitle(R.string.solution_deleteSuccessfulTitle);
                dialogBuilder.setPositiveButton("OK", null);
                dialogBuilder.setCancelable(false);
                dialogBuilder.create().show();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                //No button clicked
                break;
        }
    }

    /**
     * Completion handler for removing the solution node: on success it logs an analytics event
     * with the solution, discussion and author uids, otherwise it logs a warning.
     */
    private static void logDeleteResult(FeedItem solution, DatabaseError publicSolutionError, DatabaseReference publicSolutionRef) {
        if (publicSolutionError == null) {
            Log.v("SolReviewAct", "Solution deleted");
            AnalyticsHub.getInstance().logEvent("DeleteSolutionSucc", "solutionUid", solution.getUid(), "discussionUid", solution.getDiscussionUid(), "authorUid", solution.getAuthorUid());
        } else {
            Log.w("SolReviewAct", "Error on deleting solution! Error " + publicSolutionError);
        }
    }

    /**
     * Wraps the base context with Calligraphy so the library can apply its fonts to the views this
     * activity inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Inflates the report layout into an AlertDialog with a transparent window background, so only
     * the layout's own background shows. The dialog is shown before the title and click handlers
     * are set; the handlers keep the comment field and the dialog so they can submit or dismiss.
     */
    private void showReportDialog(int reportTitle, final DatabaseReference reportRef, final FeedItem solution) {
        View dialogLayout = LayoutInflater.from(this).inflate(R.layout.dialog_report_layout, null);
        TextView reportTitleTV = dialogLayout.findViewById(R.id.report_title);
        EditText enterComment = dialogLayout.findViewById(R.id.report_enterComment);
        TextView cancel = dialogLayout.findViewById(R.id.report_cancel);
        TextView reportIt = dialogLayout.findViewById(R.id.report_confirm);

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setView(dialogLayout);
        AlertDialog alertDialog = dialog.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        reportTitleTV.setText(getResources().getString(reportTitle));

        cancel.setOnClickListener(v -> dismissDialog(alertDialog, v));
        reportIt.setOnClickListener(v -> submitReport(enterComment, dialogLayout, reportRef, solution, alertDialog, v));

    }

    private static void dismissDialog(AlertDialog alertDialog, View v) {
        alertDialog.dismiss();
    }

    /**
     * An empty comment only shows a warning inside the dialog, which stays open; a comment of only
     * spaces counts as non-empty. Otherwise a ContentReport with a new push key, the current time,
     * the discussion and solution uids, the comment, the reporter's first name and uid, status
     * "open" and type "reportSolution" is written under that key.
     */
    private void submitReport(EditText enterComment, View dialogLayout, DatabaseReference reportRef, FeedItem solution, final AlertDialog alertDialog, View v) {
        if (StringUtils.isEmpty(enterComment.getText())) {
            SnackbarUtils.showSnackbar(dialogLayout, getResources().getString(R.string.enter_comment_warning));
        } else {
            String pushId = reportRef.push().getKey();
            final ContentReport reportEntity = new ContentReport(pushId,
                    System.currentTimeMillis(),
                    solution.getDiscussionUid(),
                    enterComment.getText().toString(),
                    CurrentUser.getInstance().getFirstName(),
                    CurrentUser.getInstance().getUid(),
                    solution.getUid(),
                    "open",
                    "reportSolution");
            Log.d("SolReviewAct", "Reporting solution: " + new Gson().toJson(reportEntity));

            reportRef.child(pushId).setValue(reportEntity)
                    .addOnSuccessListener(aVoid -> onReportSuccess(alertDialog, aVoid))
                    .addOnFailureListener(exception -> onReportFailure(alertDialog, exception));
        }
    }

    /**
     * Called once the report has been written: a long toast confirms it and the dialog closes.
     */
    private void onReportSuccess(AlertDialog alertDialog, Void aVoid) {
        Toast.makeText(SolutionReviewsActivity.this, getResources().getString(R.string.report_success), Toast.LENGTH_LONG).show();
        alertDialog.dismiss();
    }

    /**
     * On a failed write the error is logged, a failure toast appears and the dialog closes anyway,
     * so the typed comment is lost.
     */
    private void onReportFailure(AlertDialog alertDialog, Exception exception) {
        Log.e("SolReviewAct", exception.getMessage());
        exception.printStackTrace();
        Toast.makeText(SolutionReviewsActivity.this, getResources().getString(R.string.report_failed), Toast.LENGTH_LONG).show();
        alertDialog.dismiss();
    }

    /**
     * Opens AddCommentActivity with the solution as Gson JSON under "solution"; the edit menu item
     * leads here.
     */
    private void openAddComment(FeedItem solution) {
        Intent intent = new Intent(this, AddCommentActivity.class);
        Log.d("SolReviewAct", new Gson().toJson(solution));

        intent.putExtra("solution", new Gson().toJson(solution));
        startActivity(intent);
    }

    // ********************* IUserReactionButtonsAware members *********************************

    public String getAnchorName() {
        // Returns the analytics anchor for this page, "reviewList".
        return anchorName;
    }

    /**
     * The rating button is the single reaction button that UserReactionListener_v2 updates for
     * this page.
     */
    @Override
    public ILabelledSwitchButton getReaction1Button() {
        return rating;
    }

    @Override
    public DatabaseReference getDbRootNodeRef() {
        return dbRootRef;
    }

    @Override
    public FirebaseUser getFirebaseUser() {
        return firebaseUser;
    }

    @Override
    public FeedItem getLoadedItem() {
        return solutionItem;
    }

    @Override
    public long getViewTag() {
        // Always 0; the same value is passed to UserReactionListener_v2 in observeUserReaction.
        return 0;
    }

    /**
     * Passed to every review holder in bindToItem.
     */
    protected String getScreenName() {
        return "reviewPage";
    }
}
