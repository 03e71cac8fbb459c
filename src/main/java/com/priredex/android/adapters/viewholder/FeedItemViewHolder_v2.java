/*
 * Binds one feed card of a RecyclerView to a FeedItem and wires its clicks. bindToItem records the
 * item, draws a new random viewTag and dispatches on itemType: "disc" cards get text, avatar,
 * image, menu, a live query of their solutions and a live rating listener, while "dscCall" cards
 * get the current user's avatar, a blinking cursor and a shortcut to AddDiscussionActivity.
 * Realtime Database listeners are kept in listenersToRemove and detached at the start of the next
 * "disc" bind. loadSolutionList, the SolutionsValueListenerAware method, rebuilds a horizontal
 * snapping list of solutions. In admin mode a panel also moves the item's orderIndex.
 */
package com.priredex.android.adapters.viewholder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.Crashlytics;
import com.facebook.login.LoginManager;
import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.github.demono.AutoScrollViewPager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.luseen.autolinklibrary.AutoLinkTextView;
import com.priredex.android.R;
import com.priredex.android.adapters.FeedSolutionAdapter;
import com.priredex.android.adapters.pager.DscInspirationPagerAdapter;
import com.priredex.android.common.DbStructure;
import com.priredex.android.common.firebase.FeedSolutionsValueListener;
import com.priredex.android.common.firebase.SolutionsValueListenerAware;
import com.priredex.android.common.firebase.UserReactionListener_v2;
import com.priredex.android.custom.ILabelledSwitchButton;
import com.priredex.android.custom.IUserReactionButtonsAware;
import com.priredex.android.custom.LeftImgButton;
import com.priredex.android.custom.RatingButton;
import com.priredex.android.domain.ContentReport;
import com.priredex.android.domain.CurrentUser;
import com.priredex.android.domain.DscInspiration;
import com.priredex.android.domain.FeedItem;
import com.priredex.android.domain.ShareLink;
import com.priredex.android.domain.dto.analytics.ContentItemDetailsDto;
import com.priredex.android.domain.dto.analytics.SolutionListFlingDto;
import com.priredex.android.pages.AbstractPriredexLoadingActivity;
import com.priredex.android.pages.AddDiscussionActivity;
import com.priredex.android.pages.DiscussionActivity;
import com.priredex.android.pages.EditDiscussionActivity;
import com.priredex.android.pages.FullscreenImageActivity;
import com.priredex.android.pages.LandingPageActivity;
import com.priredex.android.pages.ProfileActivity;
import com.priredex.android.pages.ResultCallback;
import com.priredex.android.util.AnalyticsHub;
import com.priredex.android.util.FeatureConfigs;
import com.priredex.android.util.SnackbarUtils;
import com.priredex.android.util.PriredexUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * The listeners created here receive this holder, and the interfaces give them access to the
 * loaded item, the view tag, the reaction button, the root reference and the cached user.
 */
public class FeedItemViewHolder_v2 extends RecyclerView.ViewHolder implements DbStructure, SolutionsValueListenerAware, IUserReactionButtonsAware {
    private static final String TAG = "FeedVHldrV2";
    /**
     * Value sent under the "type" extra so FullscreenImageActivity knows the picture belongs to a
     * discussion; the keys below name the other extras of that intent.
     */
    private static final String INTENT_PARAM_DISCUSSION = "disc";
    private static final String INTENT_DATA_IMG_URI = "imgUrl";
    private static final String INTENT_DATA_PHOTO_TYPE = "type";
    private static final String INTENT_DATA_DISCUSSION = "discussionObj";
    private static final String INTENT_DATA_UPVOTE_COUNT = "upvoteCount";
    private static final String INTENT_DATA_UPVOTED = "upvoted";
    public View viewObj;
    /**
     * Package-private so DeleteDiscussionListener can write its deletes and backups through the
     * holder it is given.
     */
    DatabaseReference dbRootNodeRef;
    @BindView(R.id.item_dscCallLabel)
    protected TextView item_dscCallLabel;
    @BindView(R.id.item_dscCallLabelWrap)
    protected View item_dscCallLabelWrap;
    @BindView(R.id.item_addCommentAnimButton)
    protected Button item_addCommentAnimBtn;
    @BindView(R.id.itemDetailsAnimButton)
    protected Button item_detailsAnimButton;
    @BindView(R.id.item_dscCallCursor)
    protected TextView item_dscCallCursor;
    @BindView(R.id.item_question)
    protected AutoLinkTextView item_question;
    /**
     * Replaced by a new adapter on every loadSolutionList call.
     */
    private FeedSolutionAdapter adapterObj;
    private FeedItem loadedItem;
    /**
     * Captured once in the constructor, so a sign-in or sign-out after the holder is created is
     * not seen by the checks that read this field; the add-comment button instead asks
     * FirebaseAuth at click time.
     */
    private FirebaseUser user;
    @BindView(R.id.item_hasImageWrap)
    protected RelativeLayout hasImageWrap;
    @BindView(R.id.itemAuthorDetailsBtn)
    public Button itemAuthorDetailsBtn;
    @BindView(R.id.item_addCommentButtonWrap)
    RelativeLayout addCommentButtonWrap;
    @BindView(R.id.feedItemRoot)
    protected LinearLayout feedItemRoot;
    @BindView(R.id.item_profilePicture)
    public ImageView item_profilePicture;
    @BindView(R.id.item_authorName)
    protected TextView item_authorName;
    @BindView(R.id.item_timestampTxt)
    public RelativeTimeTextView item_timestampTxt;
    @BindView(R.id.item_iNeedItBtn)
    protected RatingButton iNeedItBtn;
    @BindView(R.id.item_commentBtn)
    protected LeftImgButton commentBtn;
    @BindView(R.id.item_menuBtn)
    protected ImageButton menuBtn;
    @BindView(R.id.item_image)
    protected ImageView image;
    @BindView(R.id.item_imageBtn)
    protected Button imageBtn;
    @BindView(R.id.item_imageWrap)
    protected View imageWrap;
    @BindView(R.id.item_itemBottomBarWrap)
    public View itemBottomBarWrap;
    @BindView(R.id.item_admin_editWrap)
    protected RelativeLayout editWrap;
    @BindView(R.id.item_admin_editBtn)
    protected Button editBtn;
    @BindView(R.id.item_admin_orderIndex)
    protected TextView orderIndexText;
    @BindView(R.id.item_admin_upVote)
    protected Button upVote;
    @BindView(R.id.item_admin_downVote)
    protected Button downVote;
    @BindView(R.id.item_adminPanel)
    protected CardView adminPanel;
    @BindView(R.id.item_solutionsListWrap)
    RelativeLayout solutionsListWrap;
    @BindView(R.id.solution_authorName)
    TextView solution_authorNameTxt;
    @BindView(R.id.solution_title)
    TextView solution_title;
    @BindView(R.id.item_solutionsListScrollView)
    RecyclerView solutionsListRecyclerView;
    @BindView(R.id.item_addSolutionBtn)
    protected Button addSolutionBtn;
    @BindView(R.id.solution_openAuthorDetails)
    protected Button openAuthorDetails;
    // From call
    @BindView(R.id.call_pager)
    protected AutoScrollViewPager pager;
    @BindView(R.id.item_callWrap)
    protected RelativeLayout callWrap;
    @BindView(R.id.call_tabDots)
    protected TabLayout tabDots;
    @BindView(R.id.call_addDiscussionBtn)
    protected Button addDiscussionBtn;
    /**
     * Replaced with a new random value on every bindToItem and handed to each listener created
     * during that bind, so listeners from different binds carry different tags.
     */
    private long viewTag = new Random().nextLong();
    /**
     * Uid of the inspiration page last scrolled to; set only by the pager listener in
     * loadInspirations.
     */
    private String visibleItemInspirationUid;
    /**
     * Stays -1 until the inspiration pager reports a page, and is sent as PARAM_INSPIRATION_INDEX
     * to AddDiscussionActivity, so that activity can receive -1.
     */
    private int visibleInspirationIndex = -1;
    /**
     * Created lazily in bindToItem unless a pool was set through the setter first, then attached
     * to the inner solutions RecyclerView on each bind.
     */
    private RecyclerView.RecycledViewPool innerSolutionListViewPool = null;
    /**
     * Every query and listener added in a "disc" bind is recorded here; removeEventListeners walks
     * this list, detaches each pair and empties it.
     */
    protected List<Pair<Query, ValueEventListener>> listenersToRemove = Collections.synchronizedList(new ArrayList<Pair<Query, ValueEventListener>>());
    /**
     * Receives the item uid when a signed-in user asks to add a comment or solution. getContext
     * casts it to Context and loadSolutionList casts it to AbstractPriredexLoadingActivity, so
     * when set it has to be such an activity or those casts throw.
     */
    public ResultCallback actMain;
    /**
     * Passed to DscInspirationPagerAdapter in loadInspirations, so setFragMngr has to run before
     * inspirations load.
     */
    private FragmentManager fragMngr;
    /**
     * Set at the start of bindToQuestionItem; loadSolutionList reads its author, anonymity and
     * solutionUid, so solutions can only be shown after a "disc" bind.
     */
    private FeedItem discussion;
    private boolean hideBottomBar = false;
    private DatabaseReference dbReportsNodeRef;
    /**
     * Assigned inside bindToQuestionItem; until the first such bind it is null.
     */
    private DialogInterface.OnClickListener userNotLoggedInDialogClickListener;
    /**
     * Exists only when the layout had a solutions list at construction; loadSolutionList uses it
     * only inside its own solutionsListRecyclerView null check.
     */
    private SnapHelper snapHelper;
    // Purely for FB reporting purposes
    private String anchor;
    /**
     * Keeps the last non-null list given to loadSolutionList; scrollToSolution searches it by uid.
     */
    private List<FeedItem> solutionsList;

    /**
     * Binds the annotated views, then caches the database root, its contentReport child and the
     * signed-in user for all later binds.
     */
    public FeedItemViewHolder_v2(View viewObj) {
        super(viewObj);
        this.viewObj = viewObj;
        ButterKnife.bind(this, viewObj);
        dbRootNodeRef = FirebaseDatabase.getInstance().getReference();
        dbReportsNodeRef = dbRootNodeRef.child("contentReport");
        this.user = FirebaseAuth.getInstance().getCurrentUser();
        if (solutionsListRecyclerView != null) {
            snapHelper = new LinearSnapHelper();
        }
    }

    /**
     * Same as the one-argument constructor, plus the callback that also serves as this holder's
     * Context.
     */
    public FeedItemViewHolder_v2(View view, ResultCallback actMain) {
        this(view);
        this.actMain = actMain;
    }

    /**
     * Fills a "disc" card and sets each click listener again, since a recycled holder still
     * carries the listeners of its previous item. Near the end it swaps the database listeners:
     * old ones are removed before the solutions query and the rating listener are added.
     */
    private void bindToQuestionItem(final FeedItem item, boolean shrinkDiscussions, boolean needToFetchDiscussion, int itemPosition) {
        this.discussion = item;
        // -------------- LOGGING VIEW
        // Assuming this call initiated a view/bind action
        AnalyticsHub.getInstance().logContentView(item, anchor, itemPosition);

        item_question = (AutoLinkTextView) viewObj.findViewById(R.id.item_question);
        item_authorName = (TextView) viewObj.findViewById(R.id.item_authorName);

        PriredexUtils.setupAutoLink(item_question, item.getMessage());
        // Opens the item's own uid, even for a solution, unlike the details and comment buttons,
        // which use OpenDiscussionAfterOnClick and fall back to the parent discussion uid.
        item_question.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), DiscussionActivity.class);
            intent.putExtra("discussionUid", item.getUid());
            getContext().startActivity(intent);
        });

        if (item_authorName != null) {
            item_authorName.setText(item.getAuthorName());
        }

        try {
            if (item_addCommentAnimBtn != null) {
                item_addCommentAnimBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Asks FirebaseAuth at click time rather than using the cached user
                            // field. A null or anonymous user gets the sign-in dialog, whose
                            // buttons share one new listener from
                            // userNotLoggedInDialogClickListener(); anyone else sends the item uid
                            // to actMain.
                            FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                            if (currentUser == null || currentUser.isAnonymous()) {
                                AlertDialog.Builder builder =
                                        new AlertDialog.Builder(viewObj.getContext())
                                                .setCancelable(true)
                                                .setMessage("Da biste mogli da postavljate komentare morate kreirati Lumen nalog! Da li \u017eelite da se ulogujete?")
                                                .setPositiveButton("Da!", userNotLoggedInDialogClickListener())
                                                .setNegativeButton("Ne", userNotLoggedInDialogClickListener());

                                AlertDialog dialog = builder.create();
                                dialog.show();
                            } else {
                                actMain.onResult(item.getUid());
                                AnalyticsHub.getInstance().logEvent("ShowAddSolScr", "discussionUid", item.getDiscussionUid(), "anchor", anchor);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        try {
            // The timestamp is hidden on every "disc" card; the try only guards against a missing
            // view.
            item_timestampTxt.setVisibility(View.GONE);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        OpenDiscussionAfterOnClick openDiscussionAfterOnClick;
        if (item.isDiscussion()) {
            // Item itself is a discussion and is valid for loading
            openDiscussionAfterOnClick = new OpenDiscussionAfterOnClick(item.getUid());
        } else {
            // Item is a solution. Thus sticking to the original discussion
            openDiscussionAfterOnClick = new OpenDiscussionAfterOnClick(item.getDiscussionUid());
        }

        if (item_detailsAnimButton != null) {
            item_detailsAnimButton.setOnClickListener(openDiscussionAfterOnClick);
        }

        if (commentBtn != null) {
            commentBtn.setOnClickListener(openDiscussionAfterOnClick);
        }

        if (itemAuthorDetailsBtn != null) {
            itemAuthorDetailsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.i(TAG, "Item head clicked! Item: " + item);
                    try {
                        Context context = viewObj.getContext();
                        // Anonymous items open no profile and log no event, so the author's uid is
                        // never passed on.
                        if (item.getAnonymous()) {
                            Log.w(TAG, "Skipping for anonymous user");
                        } else {
                            Intent authorInfoIntent = new Intent(context, ProfileActivity.class);
                            authorInfoIntent.putExtra("userUid", item.getAuthorUid());
                            context.startActivity(authorInfoIntent);
                            AnalyticsHub.getInstance().logEvent(
                                    "ProfileClic",
                                    "anchor", anchor,
                                    "itemUid", item.getUid()
                            );
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                }
            });
        }

        try {
            // A non-empty avatar link loads through Glide, with the default avatar as placeholder
            // and error image; an empty or null link shows the default avatar through Picasso, so
            // a recycled view never keeps the previous author's face.
            if (item_profilePicture != null && !StringUtils.isEmpty(item.getAuthorAvatarLink())) {
                Glide.with(getContext())
                        .load(item.getAuthorAvatarLink())
                        .apply(
                                new RequestOptions().placeholder(R.drawable.i_default_avatar)
                                        .error(R.drawable.i_default_avatar)
                                        .centerCrop()
                        )
                        .into(item_profilePicture);
            } else if (item_profilePicture != null) {
                // Using default avatar
                Picasso.with(viewObj.getContext())
                        .load(R.drawable.i_default_avatar)
                        .fit()
                        .into(item_profilePicture);
            }
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }

        // The indicator follows the question image: shown for a non-empty URL, hidden for null or
        // empty.
        if (!StringUtils.isEmpty(item.getQuestionImageUrl()) && hasImageWrap != null) {
            hasImageWrap.setVisibility(View.VISIBLE);
        } else if (hasImageWrap != null) {
            hasImageWrap.setVisibility(View.GONE);
        }

        if (commentBtn != null) {
            // A null count hides the button, while a count of 0 still shows it with the label "0".
            if (item.getTotalComments() != null) {
                commentBtn.setText(String.valueOf(item.getTotalComments()));
                commentBtn.setVisibility(View.VISIBLE);
            } else {
                commentBtn.setVisibility(View.GONE);
            }
        }

        // Hide bottom bar wrap
        if (itemBottomBarWrap != null && hideBottomBar) {
            itemBottomBarWrap.setVisibility(View.GONE);
        }

        if (addCommentButtonWrap != null) {
            // The author cannot comment on their own item; a signed-out holder has no author.
            if (user != null && user.getUid().equals(item.getAuthorUid())) {
                addCommentButtonWrap.setVisibility(View.GONE);
            } else {
                addCommentButtonWrap.setVisibility(View.VISIBLE);
            }
        }

        addSolutionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Signed-out and anonymous users are asked to sign in. The dialog uses the
                    // field listener, assigned later in this method.
                    if (user == null || user.isAnonymous()) {
                        new android.support.v7.app.AlertDialog.Builder(getContext())
                                .setMessage("Da biste mogli da postavljate komentare morate kreirati Lumen nalog! Da li \u017eelite da se ulogujete?")
                                .setPositiveButton("Da!", userNotLoggedInDialogClickListener)
                                .setNegativeButton("Ne", userNotLoggedInDialogClickListener)
                                .show();

                    } else {
                        actMain.onResult(item.getUid());
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });

        // Creating click listener to navigate to login page
        userNotLoggedInDialogClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int choice) {
                switch (choice) {
                    case DialogInterface.BUTTON_POSITIVE:
                        FirebaseAuth.getInstance().signOut();
                        try {
                            LoginManager.getInstance().logOut();
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage(), e);
                        }
                        Intent intent = new Intent(getContext(), LandingPageActivity.class);
                        Activity activity = null;
                        // When getContext is not an Activity the cast throws, the catch leaves
                        // activity null, and the landing page is still started without finishing
                        // anything.
                        try {
                            activity = (Activity) getContext();
                        } catch (Exception e) {
                            // Well - it was just-in-case handler
                        }
                        getContext().startActivity(intent);
                        if (activity != null) {
                            activity.finish();
                        }
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        Log.v(TAG, "Skipping login");
                        break;
                }
            }
        };

        // Must run before the new listeners are added; otherwise a recycled holder would keep
        // receiving solution and rating updates for the item it showed before.
        removeEventListeners();
        if (solutionsListRecyclerView != null) {
            // Clearing the adapter keeps the previous item's solutions from showing until the new
            // query answers.
            solutionsListRecyclerView.setAdapter(null);
            solutionsListRecyclerView.setHasFixedSize(true);
            // Only items with a non-null, non-zero comment count open a query; for example a count
            // of 0 hides the solutions area without touching the database.
            if (item.getTotalComments() != null && item.getTotalComments() != 0) {
                // Reads discussionComments/<uid> and keeps only children whose itemType equals
                // "sol", so plain comments never reach the solution list.
                Query ref = dbRootNodeRef.child("discussionComments").child(item.getUid())
                        .orderByChild("itemType").equalTo("sol");
                // Keeps this node cached locally; removeEventListeners later detaches the listener
                // but does not turn the sync off.
                ref.keepSynced(true);

                // The listener is given this holder and the current viewTag.
                FeedSolutionsValueListener listener = new FeedSolutionsValueListener(getViewTag(), this, item.getUid());
                ref.addValueEventListener(listener);

                // Recording the pair lets the next bind or removeEventListeners detach exactly
                // this listener from this query.
                listenersToRemove.add(new Pair<>(ref, listener));
            } else {
                solutionsListWrap.setVisibility(View.GONE);
            }
        }

        // Setting up buttons
        initRateButtons(item);

        // The menu is built fresh on every tap, so the visibility rules below are checked against
        // the item and admin mode at that moment.
        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // -------------- LOGGING VIEW
                    // Assuming a show action - discussion details
                    AnalyticsHub.getInstance().logEvent(
                            "MenuShowContent",
                            "anchor", anchor,
                            "details", new ContentItemDetailsDto(item)
                    );

                    // Menu actions run inside their own try, so a failing action is logged without
                    // closing anything else.
                    PopupMenu popup = new PopupMenu(menuBtn.getContext(), menuBtn);
                    //inflating menu from xml resource
                    popup.inflate(R.menu.discussion_item_menu);
                    //adding click listener
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            try {
                                switch (menuItem.getItemId()) {
                                    case R.id.item_menu_details:
                                        Log.v(TAG, "Details");
                                        showDiscussionDetails(item.getUid());
                                        break;
                                    case R.id.item_menu_share:
                                        shareLink(item);
                                        break;
                                    // Edits go to the parent discussion when the item carries one,
                                    // otherwise to the item itself.
                                    case R.id.item_menu_edit:
                                        Log.v(TAG, "Editing discussion: " + item.getUid());
                                        try {
                                            String discussionUid = item.getUid();
                                            if (!StringUtils.isEmpty(item.getDiscussionUid())) {
                                                discussionUid = item.getDiscussionUid();
                                            }
                                            Context context = editBtn.getContext();

                                            Intent editActivityIntent = new Intent(context, EditDiscussionActivity.class);
                                            editActivityIntent.putExtra("discussionUid", discussionUid);

                                            context.startActivity(editActivityIntent);
                                        } catch (Exception e) {
                                            Log.e(TAG, e.getMessage(), e);
                                        }
                                        break;
                                    case R.id.item_menu_delete:
                                        Log.v(TAG, "Delete!");
                                        showDeleteConfirmationDialog(item);
                                        break;
                                    // Blocking is not implemented; the user only sees a
                                    // not-yet-available message and the request is logged.
                                    case R.id.item_menu_blockUser:
                                        Log.v(TAG, "block user");
                                        SnackbarUtils.showSnackbar(menuBtn, R.string.comm_feature_not_yet_available);
                                        AnalyticsHub.getInstance().logEvent("BlockUser", "anchor", anchor, "userUid", item.getAuthorUid(), "dscUid", item.getUid());
                                        break;
                                    case R.id.item_menu_report:
                                        Log.v(TAG, "item report");
                                        showReportDialog(R.string.report_discussion_title, dbReportsNodeRef, item);

                                        // -------------- LOGGING VIEW
                                        AnalyticsHub.getInstance().logEvent("ReportContent", "anchor", anchor, "dscUid", item.getUid());
                                        break;
                                }
                            } catch (Exception ex) {
                                Log.e(TAG, "Error on menu! Message:" + ex.getMessage(), ex);
                            }
                            // Returning false tells PopupMenu the click was not consumed.
                            return false;
                        }
                    });

                    // Edit & delete only for the discussion owner or in admin mode
                    if (user != null && user.getUid().equals(item.getAuthorUid()) ||
                            PriredexUtils.isAdminModeOn()) {
                        // Reached when the signed-in user wrote the item, or whenever admin mode
                        // is on, since && binds tighter than ||.
                        Log.v(TAG, "Mine or admin, enabling delete");
                        popup.getMenu().findItem(R.id.item_menu_delete).setVisible(true);
                    } else {
                        // For everyone else both delete and edit are hidden.
                        popup.getMenu().findItem(R.id.item_menu_delete).setVisible(false);
                        popup.getMenu().findItem(R.id.item_menu_edit).setVisible(false);
                    }

                    // If share count > 0 - show
                    boolean isSharingFeatureEnabled = FeatureConfigs.isFeatureEnabled(FeatureConfigs.FeatureConfigKey.discussionShareVisible);
                    Log.d(TAG, "Share count: " + item.getShareCount() + " " + isSharingFeatureEnabled);
                    // With sharing enabled and, for example, a share count of 3, the entry reads
                    // as the share string followed by " (3)"; a null or zero count keeps the plain
                    // title.
                    if (isSharingFeatureEnabled && item.getShareCount() != null && item.getShareCount() > 0) {
                        popup.getMenu().findItem(R.id.item_menu_share).setTitle(getContext().getResources().getString(R.string.discussion_share) + " (" + item.getShareCount() + ")");
                    }

                    // Users cannot block or report themselves, so both entries are hidden on their
                    // own items.
                    if (user != null && user.getUid().equals(item.getAuthorUid())) {
                        popup.getMenu().findItem(R.id.item_menu_blockUser).setVisible(false);
                        popup.getMenu().findItem(R.id.item_menu_report).setVisible(false);
                    }

                    popup.show();
                } catch (Exception e) {
                    Log.e(TAG, "Error: " + e.getMessage(), e);
                }
            }
        });

        try {
            // A non-empty image URL shows the image area, loads it with Glide and sets the
            // full-screen handler; otherwise the area is hidden.
            if (!StringUtils.isEmpty(item.getQuestionImageUrl())) {
                Log.v(TAG, "Item image - " + item.getQuestionImageUrl());
                imageWrap.setVisibility(View.VISIBLE);
                Glide.with(getContext())
                        .load(item.getQuestionImageUrl())
                        .apply(
                                new RequestOptions().placeholder(R.drawable.i_img_loading)
                                        .error(R.drawable.i_img_loading)
                                        .centerCrop()
                        )
                        .into(image);
                imageBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The rating label is set in initRateButtons, so a null label means
                            // the card has not finished binding and the tap is ignored.
                            if (item.getQuestionImageUrl() == null || iNeedItBtn.getLabelString() == null) {
                                Log.w(TAG, "Data may be not loaded.");
                            } else {
                                Intent intent = new Intent(getContext(), FullscreenImageActivity.class);
                                intent.putExtra(INTENT_DATA_IMG_URI, item.getQuestionImageUrl());
                                intent.putExtra(INTENT_DATA_PHOTO_TYPE, INTENT_PARAM_DISCUSSION);
                                // The whole item travels as a Gson JSON string, together with the
                                // current upvote label and state, so the full-screen page can show
                                // them.
                                intent.putExtra(INTENT_DATA_DISCUSSION, new Gson().toJson(item));
                                intent.putExtra(INTENT_DATA_UPVOTE_COUNT, iNeedItBtn.getLabelString());
                                intent.putExtra(INTENT_DATA_UPVOTED, iNeedItBtn.isActive());
                                // pass the view's TRANSITION NAME
                                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) getContext(), imageWrap, ViewCompat.getTransitionName(imageWrap));
                                getContext().startActivity(intent, options.toBundle());
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "Error loading popup! Message: " + e.getMessage(), e);
                        }
                    }
                });
            } else {
                imageWrap.setVisibility(View.GONE);
                // Clearing the drawable stops a recycled card from showing the previous item's
                // picture.
                image.setImageResource(android.R.color.transparent);
                Log.v(TAG, "Item image - NONE!");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error loading item's image! Message: " + e.getMessage(), e);
        }
    }

    /**
     * Creates a share link record first and only builds and offers the URL once the database has
     * accepted the record.
     */
    private void shareLink(FeedItem item) {
        Log.v(TAG, "Share... Item = " + item);

        // -------------- LOGGING VIEW
        AnalyticsHub.getInstance().logEvent("ShareContent", "anchor", anchor, "solutionUid", "", "dscUid", item.getUid());
        if (!FeatureConfigs.isFeatureEnabled(FeatureConfigs.FeatureConfigKey.contentShareEnabled)) {
            SnackbarUtils.showSnackbar(menuBtn, R.string.comm_feature_not_yet_available);
            return;
        }
        // The record holds the item uid, the sharing user's uid and the current time; it needs a
        // signed-in user.
        ShareLink link = new ShareLink(item.getUid(), null, user.getUid(), System.currentTimeMillis());
        // push() generates the key on the client, so the URL can be built from it without a second
        // read.
        String linkKey = dbRootNodeRef.child("shareLinks").push().getKey();

        dbRootNodeRef.child("shareLinks").child(linkKey).setValue(link,
                (e, ref) -> {
                    try {
                        if (e == null) {
                            AnalyticsHub.getInstance().logEvent("ShareLinkCreated", "details", String.valueOf(link));

                            Context context = getContext();
                            String linkPrefix = FeatureConfigs.getFeatureConfig(FeatureConfigs.FeatureConfigKey.contentSharePrefix);

                            StringBuilder builder = new StringBuilder("https://")
                                    .append(context.getString(R.string.sharing_link_host))
                                    .append(context.getString(R.string.sharing_link_path_prefix))
                                    .append(linkKey);

                            String linkUrl = builder.toString();

                            // A remote prefix containing {link} wraps the URL; for example "see
                            // {link}" yields "see " followed by the URL. A prefix without {link},
                            // or an empty one, leaves the URL unchanged.
                            if (!StringUtils.isEmpty(linkPrefix) &&
                                    linkPrefix.contains("{link}")) {
                                linkUrl = linkPrefix.replace("{link}", linkUrl);
                            }

                            // The count is taken from this holder's copy of the item plus one,
                            // with null treated as 0, so 2 becomes 3 and null becomes 1.
                            if (item.getShareCount() != null) {
                                item.setShareCount(item.getShareCount() + 1);
                            } else {
                                item.setShareCount(1);
                            }


                            // The same count is written to both the discussions and the feedItems
                            // copies, so the menu title shows it on either screen.
                            dbRootNodeRef.child("discussions").child(item.getUid()).child("shareCount").setValue(item.getShareCount());
                            dbRootNodeRef.child("feedItems").child(item.getUid()).child("shareCount").setValue(item.getShareCount());
                            Log.i(TAG, "Share URL = " + linkUrl);
                            // Casting getContext to Activity is required by the chooser builder.
                            ShareCompat.IntentBuilder
                                    .from((Activity) getContext())
                                    .setType("text/plain")
                                    .setChooserTitle(getContext().getResources().getString(R.string.discussion_share))
                                    .setText(linkUrl)
                                    .startChooser();
                            Log.v(TAG, "Share - done;");
                        } else {
                            // A rejected write shows a loading error and no chooser is opened.
                            Log.v(TAG, "Error building link! Message: " + e.getMessage());
                            SnackbarUtils.showSnackbar(menuBtn, R.string.comm_loading_error);
                        }
                    } catch (Exception ex) {
                        Log.e(TAG, "Error on share: " + ex.getMessage(), ex);
                    }
                }
        );
    }

    /**
     * Builds a custom report dialog over a transparent window, so the inflated layout draws its
     * own background.
     */
    private void showReportDialog(int titleStringRes, DatabaseReference refNode, FeedItem item) {
        View parentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_report_layout, null);
        TextView reportDialogTitle = parentView.findViewById(R.id.report_title);
        EditText reportCommentEditText = parentView.findViewById(R.id.report_enterComment);
        TextView cancelReportButton = parentView.findViewById(R.id.report_cancel);
        TextView confirmReportButton = parentView.findViewById(R.id.report_confirm);
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getContext());
        builder.setView(parentView);
        android.support.v7.app.AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
        reportDialogTitle.setText(getContext().getResources().getString(titleStringRes));
        cancelReportButton.setOnClickListener(view -> {
            alertDialog.dismiss();
        });
        confirmReportButton.setOnClickListener(view -> {
            // An empty comment leaves the dialog open and shows a warning, so no report without
            // text is written.
            if (StringUtils.isEmpty(reportCommentEditText.getText())) {
                SnackbarUtils.showSnackbar(parentView, getContext().getResources().getString(R.string.enter_comment_warning));
            } else {
                // The push key is used both as the child key and as the report's own id field.
                String uuid = refNode.push().getKey();
                // The report stores the key, the current time, the item uid, the typed comment and
                // the current user's first name and uid, with status "open" and type
                // "reportDiscussion".
                ContentReport contentReport = new ContentReport(
                        uuid,
                        System.currentTimeMillis(),
                        item.getUid(),
                        reportCommentEditText.getText().toString(),
                        CurrentUser.getInstance().getFirstName(),
                        CurrentUser.getInstance().getUid(),
                        null,
                        "open",
                        "reportDiscussion"
                );

                Log.d(TAG, "Reporting discussion: " + new Gson().toJson(contentReport));
                // Success and failure both close the dialog; only the toast differs.
                refNode.child(uuid).setValue(contentReport)
                        .addOnSuccessListener(v -> {
                            // Task completed successfully
                            Toast.makeText(getContext(), getContext().getResources().getString(R.string.report_success), Toast.LENGTH_LONG).show();
                            alertDialog.dismiss();
                        })
                        .addOnFailureListener(e -> {
                            // Task failed with an exception
                            Log.e(TAG, e.getMessage());
                            e.printStackTrace();
                            Toast.makeText(getContext(), getContext().getResources().getString(R.string.report_failed), Toast.LENGTH_LONG).show();
                            alertDialog.dismiss();
                        });
            }
        });
    }

    /**
     * One DeleteDiscussionListener serves both buttons; it branches on which button was pressed.
     */
    protected void showDeleteConfirmationDialog(FeedItem item) {
        try {
            DeleteDiscussionListener deleteDiscussionListener = new DeleteDiscussionListener(this, item);
            android.support.v7.app.AlertDialog.Builder builder =
                    new android.support.v7.app.AlertDialog.Builder(viewObj.getContext())
                            .setMessage("Da li ste sigurni da zelite da izbrisete ovu diskusiju? Svi podaci (uklju\u010duju\u0107i i komentare) \u0107e biti trajno izgubljeni")
                            .setPositiveButton("Da", deleteDiscussionListener)
                            .setNegativeButton("Ne", deleteDiscussionListener);

            android.support.v7.app.AlertDialog dialog = builder.create();
            dialog.show();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Feeds the inspiration pager and starts it cycling. A null list is passed to the adapter as
     * is; only the offscreen limit below is guarded against it.
     */
    public void loadInspirations(final List<DscInspiration> inspirationList) {
        try {
            if(inspirationList != null) {
                Log.v(TAG, "Loading inspiration list; total =  " + inspirationList.size() + "; List: " + inspirationList);
            } else {
                Log.i(TAG, "Empty list;");
            }
            DscInspirationPagerAdapter adapterObj = new DscInspirationPagerAdapter(fragMngr, inspirationList);
            pager.setAdapter(adapterObj);
            try {
                // Keeping as many offscreen pages as there are inspirations keeps every page
                // built, for example 5 inspirations keep 5 pages on each side.
                pager.setOffscreenPageLimit(inspirationList.size());
            } catch (Exception e) {
                Log.w(TAG, "Unable to set offscreen limit; Message: " + e.getMessage(), e);
            }
            // Each call adds a further page-change listener to the same pager.
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPx) {
                    try {
                        // onPageScrolled fires many times during a swipe; comparing with the last
                        // index updates the uid and logs the event once per newly reached page.
                        if (position != visibleInspirationIndex) {
                            visibleInspirationIndex = position;
                            DscInspirationPagerAdapter currentAdapter = (DscInspirationPagerAdapter) pager.getAdapter();
                            visibleItemInspirationUid = currentAdapter.getInspirationUid(position);
                            // -------------- LOGGING VIEW
                            AnalyticsHub.getInstance().logEvent("InspirationSelected", "anchor", anchor);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Error getting inspiration details! Message: " + e.getMessage(), e);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageSelected(int position) {
                }
            });
            // setCycle lets the pager wrap from the last page to the first, and startAutoScroll
            // then advances it by itself.
            pager.setCycle(true);
            pager.startAutoScroll();
        } catch (Exception e) {
            Log.e(TAG, "Error loading inspiration list! MessagE:" + e.getMessage(), e);
        }
    }

    /**
     * Variant of the call card that loads inspirations from the database and shows them in the
     * pager.
     */
    private void bindToDscCallItem_v2(final FeedItem item) {
        try {
            addDiscussionBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Log.i(TAG, "AddDsc call clicked!");
                        Context context = addDiscussionBtn.getContext();
                        Intent intent = new Intent(context, AddDiscussionActivity.class);
                        // Sends whichever inspiration page was last scrolled to, or -1 if none.
                        intent.putExtra("PARAM_INSPIRATION_INDEX", visibleInspirationIndex);

                        context.startActivity(intent);
                        AnalyticsHub.getInstance().logEvent("AddDiscScreenCall", "anchor", "call");
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                }
            });

            // Linking the dots to the pager keeps the dot indicator in step with the current page.
            tabDots.setupWithViewPager(pager, true);

            // One read of dscMotivation/android ordered by orderIndex; the listener is not
            // recorded, because a single-value listener removes itself after its first answer.
            dbRootNodeRef.child("/dscMotivation/android/").orderByChild("orderIndex").addListenerForSingleValueEvent(
                    new ValueEventListener() {

                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            try {
                                if (snapshot.exists()) {
                                    List<DscInspiration> inspirationList = new ArrayList<>();
                                    new Gson().toJson(snapshot.getValue());
                                    GenericTypeIndicator<Map<String, Object>> typeIndicator = new GenericTypeIndicator<Map<String, Object>>() {
                                    };
                                    // Each child of the node becomes one map entry keyed by its
                                    // child key.
                                    Map<String, Object> mapObj = (Map<String, Object>) snapshot.getValue();
                                    Set<String> keys = mapObj.keySet();

                                    for (String key : keys) {
                                        Object val = mapObj.get(key);
                                        Log.v(TAG, "Loaded obj: " + val + "; Class: " + val.getClass());

                                        Gson gsonDeser = new Gson();

                                        // Each value goes through a Gson JSON tree and is then
                                        // read back as a DscInspiration, which turns the
                                        // database's generic maps into typed objects.
                                        JsonElement jsonString = gsonDeser.toJsonTree(val);

                                        DscInspiration inspiration = gsonDeser.fromJson(jsonString, DscInspiration.class);
                                        inspirationList.add(inspiration);
                                    }

                                    // Only an existing snapshot reaches the pager; a missing node
                                    // just logs a warning.
                                    loadInspirations(inspirationList);
                                } else {
                                    Log.w(TAG, "Data not found! Snapshot: " + snapshot);
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "Error processing inspiration text! Message: " + e.getMessage(), e);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            Log.e(TAG, "Error processing inspirations: " + databaseError.getMessage());
                        }
                    }
            );
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Fills the call-to-action card: the current user's avatar, a blinking cursor, a coloured
     * label and the button that opens AddDiscussionActivity.
     */
    private void bindToDscCallItem(final FeedItem item) {
        try {
            if (item_profilePicture != null) {
                // Uses the signed-in user's avatar rather than the item's author, with the default
                // avatar as placeholder and error image.
                Picasso.with(item_profilePicture.getContext())
                        .load(CurrentUser.getInstance().getAvatar())
                        .fit()
                        .placeholder(R.drawable.i_default_avatar)
                        .error(R.drawable.i_default_avatar)
                        .into(item_profilePicture);
            }

            // Blinking cursor
            try {
                // Fades from invisible to opaque over 500 ms, then reverses, repeating forever,
                // which is one blink per second after a 20 ms start offset.
                Animation anim = new AlphaAnimation(0.0f, 1.0f);
                anim.setDuration(500); //You can manage the time of the blink with this parameter
                anim.setStartOffset(20);
                anim.setRepeatMode(Animation.REVERSE);
                anim.setRepeatCount(Animation.INFINITE);

                item_dscCallCursor.startAnimation(anim);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }

            if (item_dscCallLabel != null) {
                item_dscCallLabel.setText("HO\u0106U ...");
                // The span covers characters 0 to 4, the first word of the label, and colours it
                // dark blue.
                Spannable spanText = new SpannableString(item_dscCallLabel.getText());
                spanText.setSpan(new ForegroundColorSpan(ContextCompat
                        .getColor(item_dscCallLabel.getContext(),
                                R.color.solution_dark_blue)), 0, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                item_dscCallLabel.setText(spanText);
            }

            if (item_detailsAnimButton != null) {
                item_detailsAnimButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Uses the cached user field, unlike the add-comment button, which
                            // reads the current user at click time.
                            if (user == null || user.isAnonymous()) {
                                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int choice) {
                                        switch (choice) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                FirebaseAuth.getInstance().signOut();
                                                try {
                                                    LoginManager.getInstance().logOut();
                                                } catch (Exception e) {
                                                    Log.e(TAG, e.getMessage(), e);
                                                    // This dialog also reports a failed logout to
                                                    // Crashlytics; the field listener only logs it.
                                                    Crashlytics.logException(e);
                                                }
                                                Intent intent = new Intent(getContext(), LandingPageActivity.class);
                                                Activity activity = null;
                                                try {
                                                    activity = (Activity) getContext();
                                                } catch (Exception e) {
                                                    // Well - it was just-in-case handler
                                                }
                                                getContext().startActivity(intent);
                                                if (activity != null) {
                                                    activity.finish();
                                                }
                                                break;
                                            case DialogInterface.BUTTON_NEGATIVE:
                                                Log.v(TAG, "Skipping login");
                                                break;
                                        }
                                    }
                                };
                                AlertDialog.Builder builder =
                                        new AlertDialog.Builder(getContext())
                                                .setMessage("Da biste mogli da postavljate \u017eelje i diskusije morate kreirati Lumen nalog! Da li \u017eelite da se ulogujete?")
                                                .setPositiveButton("Da!", dialogClickListener)
                                                .setNegativeButton("Ne", dialogClickListener);

                                AlertDialog dialog = builder.create();
                                dialog.show();
                            } else {
                                Context context = item_detailsAnimButton.getContext();
                                Intent intent = new Intent(context, AddDiscussionActivity.class);
                                intent.putExtra("PARAM_INSPIRATION_INDEX", visibleInspirationIndex);

                                // The two pairs match the avatar and label wrap to views named
                                // "profilePicture" and "dscTxtWrap" in the opened activity, so the
                                // shared-element animation moves them across.
                                Pair<View, String> pair1 = Pair.create(item_profilePicture, "profilePicture");
                                Pair<View, String> pair2 = Pair.create(item_dscCallLabelWrap, "dscTxtWrap");

                                context.startActivity(
                                        intent,
                                        ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, pair1, pair2)
                                                .toBundle());
                                AnalyticsHub.getInstance().logEvent("AddDiscScreenCall", "anchor", "call");
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    // Initiates INITIAL state and DB listener for the "I need it" button
    private void initRateButtons(FeedItem item) {
        // The label shows the upvote count only when it is above 0; a count of 0 or null leaves it
        // empty.
        if (getReaction1Button() != null) {
            if (item.getUpvotes() != null) {
                if (item.getUpvotes() > 0) {
                    getReaction1Button().setLabel(String.valueOf(item.getUpvotes()));
                } else {
                    getReaction1Button().setLabel("");
                }
            } else {
                getReaction1Button().setLabel("");
            }
            // Authors cannot rate their own items, so the button is hidden on them.
            if (user != null && user.getUid().equals(item.getAuthorUid())) {
                iNeedItBtn.setVisibility(View.GONE);
            } else {
                iNeedItBtn.setVisibility(View.VISIBLE);
            }
        }

        // Needs loadedItem, which bindToItem assigns before dispatching here. The line after it
        // clears the old click handler, so a signed-out holder keeps none from a previous bind.
        Log.v(TAG, "Binding reactions on " + this + "; TagView" + getViewTag() + "; ItemUid = " + loadedItem.getUid());
        ((View) getReaction1Button()).setOnClickListener(null);
        // A signed-out holder has no reaction of its own to listen to.
        if (user == null) {
            // Returning here adds no rating listener, so the button keeps no click handler.
            return;
        }
        // Added to listenersToRemove, so the next bind detaches it.
        Query ratingRef = dbRootNodeRef.child("discussionRatings").child(item.getUid() + "/" + user.getUid());
        // The listener reads discussionRatings/<itemUid>/<userUid> and is given this holder, the
        // current viewTag and the "feedDsc" label.
        ValueEventListener ratingListener = new UserReactionListener_v2(this, getViewTag(), "feedDsc");
        ratingRef.addValueEventListener(ratingListener);
        // Added to listenersToRemove, so the next "disc" bind detaches it along with the solutions
        // listener.
        listenersToRemove.add(new Pair<>(ratingRef, ratingListener));

    }

    @Override
    public FeedItem getLoadedItem() {
        return loadedItem;
    }


    @Override
    public void hideLoading() {
        // Stub - no action required
    }

    /**
     * Called by bindToItem and by the admin vote buttons; like hideLoading it does nothing here.
     */
    public void showLoading() {
        // Stub - no action required
    }

    /**
     * Rebuilds the solution list from scratch on each call, and keeps the user's horizontal
     * position when the data tag is the same as on the previous call.
     */
    @Override
    public void loadSolutionList(List<FeedItem> solutionList, final String previousTag) {
        try {
            if(solutionList != null) {
                // A null list still builds an adapter with it, but keeps the last non-null list
                // for scrollToSolution.
                this.solutionsList = solutionList;
                Log.v(TAG, "Loading solution list; total =  " + solutionList.size() + "; List: " + solutionList);
            } else {
                Log.i(TAG, "Empty list;");
            }
            if (solutionsListRecyclerView != null) {
                Parcelable layoutManagerData = null;

                try {
                    // Attaching a SnapHelper to the RecyclerView it already serves does nothing,
                    // so it is detached first; the re-attach below then registers its scroll
                    // listener again after clearOnScrollListeners has removed it.
                    snapHelper.attachToRecyclerView(null);
                } catch (Exception e) {
                    Log.w(TAG, e.getMessage(), e);
                }

                // Tag and layout state are read before anything is replaced, so the restore step
                // below can compare against the previous call.
                Object tagBeforeAdapterSet = solutionsListRecyclerView.getTag();
                if (solutionsListRecyclerView.getLayoutManager() != null) {
                    layoutManagerData = solutionsListRecyclerView.getLayoutManager().onSaveInstanceState();
                }
                solutionsListRecyclerView.clearOnScrollListeners();
                snapHelper.attachToRecyclerView(solutionsListRecyclerView);
                // The last flag is true only when the current user wrote the discussion and posted
                // it anonymously.
                adapterObj = new FeedSolutionAdapter((AbstractPriredexLoadingActivity) actMain,
                        solutionList, previousTag,
                        (discussion.getAuthorUid().equals(CurrentUser.getInstance().getUid()) && discussion.getAnonymous()));
                // A new horizontal layout manager is set each time, which is why its old state was
                // saved above.
                LinearLayoutManager horizontalLayoutManager
                        = new LinearLayoutManager(getContext());
                horizontalLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

                solutionsListRecyclerView.setLayoutManager(horizontalLayoutManager);
                solutionsListRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    // Set once a fling has been logged and cleared when the user starts dragging
                    // again, so each fling is logged once.
                    boolean reported = false;
                    // Make it more 'greppable'
                    long randomTag = new Random().nextLong();
                    // Per-listener lock around the idle check, so state changes for this list are
                    // handled one at a time.
                    Object[] LISTENER_MUTEX = new Object[0];

                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        try {
                            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                                Log.v(TAG, "Re-setting fling flag");
                                reported = false;
                            }

                            synchronized (LISTENER_MUTEX) {
                                // I want to log position and bindList ONLY in ONE-handling event (once per fling).
                                if (newState == RecyclerView.SCROLL_STATE_IDLE && !reported) {
                                    // Empty strings stand in when the snapped item cannot be read,
                                    // so the event is still logged with its position.
                                    String snappedItemUid = "";
                                    String snappedItemType = "";
                                    FeedSolutionAdapter adapterFetcher;
                                    FeedItem snappedItem = null;
                                    int snappedItemPosition;
                                    //Determine the current visible view
                                    //1. get layout manager
                                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                                    if (layoutManager != null) {
                                        //2. get snap view
                                        View snappedView = snapHelper.findSnapView(layoutManager);
                                        //3. get position of the current visible
                                        snappedItemPosition = layoutManager.getPosition(snappedView);
                                        try {
                                            adapterFetcher = (FeedSolutionAdapter) recyclerView.getAdapter();
                                            if (adapterFetcher != null) {
                                                snappedItem = adapterFetcher.getItem(snappedItemPosition);
                                                if (snappedItem != null) {
                                                    snappedItemUid = snappedItem.getUid();
                                                    snappedItemType = snappedItem.getItemType();
                                                }
                                            }
                                        } catch (Exception e) {
                                            Log.w(TAG, "Error loading snapped item details! Message: " + e.getMessage(), e);
                                        }
                                    } else {
                                        // Integer.MIN_VALUE marks a list without a layout manager;
                                        // such a scroll is not logged.
                                        snappedItemPosition = Integer.MIN_VALUE;
                                    }

                                    if (snappedItemPosition != Integer.MIN_VALUE) {
                                        Log.w("Snapped Item Position:", snappedItemPosition + "; UID : " + snappedItemUid + "; Type: " + snappedItemType + "; TAG: " + randomTag);
                                        AnalyticsHub.getInstance().logEvent(
                                                "SolutionListFling",
                                                "position", snappedItemPosition,
                                                "uid", snappedItemUid,
                                                "details", new SolutionListFlingDto(snappedItem)
                                                );
                                        reported = true;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }
                });

                solutionsListRecyclerView.setAdapter(adapterObj);
                // A discussion that points at one solution scrolls the list to it when the
                // solution is found.
                if (discussion.getSolutionUid() != null) {
                    scrollToSolution(discussion.getSolutionUid());
                }
                // An empty adapter hides the solutions area, for example when the query found no
                // matching solutions.
                if (adapterObj.getItemCount() > 0) {
                    solutionsListWrap.setVisibility(View.VISIBLE);
                } else {
                    solutionsListWrap.setVisibility(View.GONE);
                }
                // The state is restored only when the tag stored on the view equals previousTag;
                // for example two updates both tagged "abc" keep the position, while a new tag
                // starts from the adapter's default position.
                try {
                    // I have to be sure that FeedItem is same as before; And WITH same bindList data
                    if (tagBeforeAdapterSet != null &&
                            String.valueOf(tagBeforeAdapterSet).equals(previousTag) &&
                            layoutManagerData != null) {
                        Log.v(TAG, "Restoring previous scroll stage");
                        solutionsListRecyclerView.getLayoutManager().onRestoreInstanceState(layoutManagerData);
                    } else {
                        Log.v(TAG, "Tag is not same!");
                    }
                } catch (Exception e) {
                    Log.w(TAG, "Error on scrolling to previous location! Message: " + e.getMessage(), e);
                }
                // Stored on the view so the next call can tell whether it shows the same data.
                solutionsListRecyclerView.setTag(previousTag);
            } else {
                Log.e(TAG, "Skipping; View is recycled to a one without solution list");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error loading solution list. Message: :" + e.getMessage(), e);
        }
    }

    /**
     * Binds with both flags true.
     */
    public void bindToItem(final FeedItem item, String anchor, int position) {
        bindToItem(item, anchor, true, true, position);
    }

    public void bindToItem(final FeedItem item, String anchor, boolean shrinkDiscussions, boolean needToFetchDiscussion, int position) {
        try {
            // Must be set before dispatching, since initRateButtons and getLoadedItem read it.
            loadedItem = item;
            // A new tag for every bind, so each listener created below carries the tag of this
            // bind.
            viewTag = new Random().nextLong();


            Log.v(TAG, "binging to item, anchor: " + anchor + "; ITEM UID = " + item.getUid());
            this.anchor = anchor;
            // One pool per holder, created on first bind and reused on later binds.
            if (innerSolutionListViewPool == null) {
                innerSolutionListViewPool = new RecyclerView.RecycledViewPool();
            }

            if (solutionsListRecyclerView != null) {
                solutionsListRecyclerView.setRecycledViewPool(innerSolutionListViewPool);
            }

            showLoading();
            // Only "disc" and "dscCall" are drawn; any other type only logs a warning and leaves
            // the card as it was.
            if ("disc".equals(item.getItemType())) {
                bindToQuestionItem(item, shrinkDiscussions, needToFetchDiscussion, position);
            } else if ("dscCall".equals(item.getItemType())) {
                bindToDscCallItem(item);
            } else {
                Log.w(TAG, "Item is not supported! Obj: " + item);
            }

            // The admin panel is shown only in admin mode and when the layout has one.
            if (adminPanel != null && PriredexUtils.isAdminModeOn()) {
                adminPanel.setVisibility(View.VISIBLE);

                orderIndexText.setText(String.valueOf(item.getOrderIndex()));
                // Solutions get no edit button; INVISIBLE rather than GONE keeps the panel layout
                // unchanged.
                if (!item.isSolution()) {
                    editBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.v(TAG, "Editing discussion: " + item.getUid());
                            try {
                                String discussionUid = item.getUid();
                                if (!StringUtils.isEmpty(item.getDiscussionUid())) {
                                    discussionUid = item.getDiscussionUid();
                                }
                                Context context = editBtn.getContext();

                                Intent editActivityIntent = new Intent(context, EditDiscussionActivity.class);
                                editActivityIntent.putExtra("discussionUid", discussionUid);

                                context.startActivity(editActivityIntent);
                            } catch (Exception e) {
                                Log.e(TAG, e.getMessage(), e);
                            }
                        }
                    });
                    editWrap.setVisibility(View.VISIBLE);
                } else {
                    editWrap.setVisibility(View.INVISIBLE);
                }

                upVote.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            showLoading();
                            // Up adds 1 to the item's orderIndex, for example 5 becomes 6, then
                            // saves it through updateOrderIndex; a null index changes nothing.
                            if (item.getOrderIndex() != null) {
                                item.setOrderIndex(item.getOrderIndex() + 1);
                                Log.v(TAG, "Setting order index to+ " + item.getOrderIndex());
                                PriredexUtils.updateOrderIndex(item);
                            }
                            hideLoading();
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }
                });

                downVote.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            showLoading();
                            if (item.getOrderIndex() != null) {
                                // Down subtracts 1, so 5 becomes 4; a null index is left
                                // untouched.
                                item.setOrderIndex(item.getOrderIndex() - 1);
                                Log.v(TAG, "Setting order index to+ " + item.getOrderIndex());
                                PriredexUtils.updateOrderIndex(item);
                            }
                            hideLoading();
                            Log.v(TAG, "kliknuto na UP-vote:" + item.getUid());
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            Log.e(TAG, "Error occurred while binding view to data! Message: " + e.getMessage(), e);
        }
    }

    /**
     * Opens DiscussionActivity with the uid under "discussionUid", the same extra used by the
     * question text click.
     */
    protected void showDiscussionDetails(String discussionUid) {
        try {
            Log.v(TAG, "Discussion details; UID = " + discussionUid);
            Context context = viewObj.getContext();
            Intent intent = new Intent(context, DiscussionActivity.class);
            intent.putExtra("discussionUid", discussionUid);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "Error! Message: " + e.getMessage(), e);
        }
    }


    public boolean isHideBottomBar() {
        return hideBottomBar;
    }

    /**
     * Read during bindQuestionItem, so it has to be set before bindToItem.
     */
    public void setHideBottomBar(boolean hideBottomBar) {
        this.hideBottomBar = hideBottomBar;
    }

    @Override
    public ILabelledSwitchButton getReaction1Button() {
        return iNeedItBtn;
    }

    public LeftImgButton getReaction2Button() {
        // There is no second reaction button on this card, so null is returned.
        return null;
    }

    @Override
    public DatabaseReference getDbRootNodeRef() {
        return dbRootNodeRef;
    }

    @Override
    public FirebaseUser getFirebaseUser() {
        return user;
    }

    @Override
    public long getViewTag() {
        return viewTag;
    }

    public Context getContext() {
        // Prefers actMain as the Context, falling back to the item view's context when no callback
        // was given.
        if (actMain != null) {
            return (Context) actMain;
        } else {
            return viewObj.getContext();
        }
    }

    /**
     * Returns a new listener each call, with the same sign-out and landing-page steps as the field
     * listener, but it uses the item view's context instead of getContext.
     */
    private DialogInterface.OnClickListener userNotLoggedInDialogClickListener() {
        return new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int choice) {
                switch (choice) {
                    case DialogInterface.BUTTON_POSITIVE:
                        FirebaseAuth.getInstance().signOut();
                        try {
                            LoginManager.getInstance().logOut();
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage(), e);
                        }

                        Intent i = new Intent(viewObj.getContext(), LandingPageActivity.class);
                        Activity activity = null;
                        try {
                            activity = (Activity) viewObj.getContext();
                        } catch (Exception e) {
                            // Well - it was just-in-case handler
                        }
                        viewObj.getContext().startActivity(i);
                        if (activity != null) {
                            activity.finish();
                        }
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        Log.v(TAG, "Skipping login");
                        break;
                }
            }
        };
    }

    /**
     * Removes event listeners on item manually.
     * Used for cases where we handle recycle of feed-discussion items
     */
    protected void removeEventListeners() {
        try {
            // Each recorded pair is detached from its own query, so a listener added twice to
            // different queries is removed from both.
            for (Pair<Query, ValueEventListener> nodeAndListener : listenersToRemove) {
                Log.v(TAG, "Removing event listener from node: " + nodeAndListener.first);

                nodeAndListener.first.removeEventListener(nodeAndListener.second);
            }

            // Emptying the list after detaching keeps the next call from removing the same
            // listeners again.
            listenersToRemove.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error while cleaning up resources! Message:" + e.getMessage(), e);
        }
    }

    /**
     * Exposes the pool so a caller can share one pool among several holders.
     */
    public RecyclerView.RecycledViewPool getInnerSolutionListViewPool() {
        return innerSolutionListViewPool;
    }

    /**
     * Setting a pool before the first bind stops bindToItem from creating its own.
     */
    public void setInnerSolutionListViewPool(RecyclerView.RecycledViewPool innerSolutionListViewPool) {
        this.innerSolutionListViewPool = innerSolutionListViewPool;
    }

    /**
     * Needed by loadInspirations for the inspiration pager adapter.
     */
    public void setFragMngr(FragmentManager fragMngr) {
        this.fragMngr = fragMngr;
    }

    /**
     * Scrolls to the first matching solution in solutionsList and stops there.
     */
    private void scrollToSolution(String solutionUid) {
        Log.v(TAG, "Solution items: " + solutionsList.size());
        Log.v(TAG, "Solution UID: " + solutionUid);
        for (int i = 0; i < solutionsList.size(); i++) {
            // String.valueOf turns a null uid into "null" instead of throwing; anonymous solutions
            // are skipped even when their uid matches.
            if (String.valueOf(solutionsList.get(i).getUid()).equals(solutionUid) &&
                    !solutionsList.get(i).getAnonymous()) {
                solutionsListRecyclerView.scrollToPosition(i);
                break;
            }
        }
    }

    /**
     * Inner class listening to open discussion event
     */
    public class OpenDiscussionAfterOnClick implements View.OnClickListener {

        /**
         * Fixed when the listener is created in bindToQuestionItem: the item's own uid for a
         * discussion, the parent discussion's uid for a solution.
         */
        private String discussionUid;

        public OpenDiscussionAfterOnClick(String discussionUid) {
            this.discussionUid = discussionUid;
        }

        @Override
        public void onClick(View v) {
            Log.d(TAG, "Item clicked!");
            // Delegates to the holder, so this listener works only as an inner instance of a bound
            // holder.
            showDiscussionDetails(discussionUid);
        }

    }
}
