/*
 * Renders one feed row in a RecyclerView, either a solution entry of type "sol" or a list-head row
 * of type ITEM_TYPE_MOCK_LIST_HEAD, and wires its taps to the reviews page, discussion, profile,
 * chat, share, report, edit and delete flows. Each bindToItem call stores the item, draws a fresh
 * random viewTag and starts one-shot Firebase reads. Their callbacks, UserReactionListener_v2 and
 * ReviewCallUiSettingsListener, compare the tag they captured with getViewTag(), so a result meant
 * for an earlier bind of a reused holder is dropped. Feature flags from FeatureConfigs decide
 * which controls appear; many are read again when a tap happens. Author-only choices compare the
 * signed-in user's uid, captured when the holder was built, with the item's author uid.
 */
package com.priredex.android.adapters.viewholder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.ShareCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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
import com.facebook.login.LoginManager;
import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.priredex.android.R;
import com.priredex.android.util.AnalyticsHub;
import com.priredex.android.util.FeatureConfigs;
import com.priredex.android.util.SnackbarUtils;
import com.priredex.android.util.PriredexUtils;
import com.priredex.android.common.DbStructure;
import com.priredex.android.common.firebase.SetValueSuccessLogListener;
import com.priredex.android.common.firebase.UserReactionListener_v2;
import com.priredex.android.custom.EllipsizingTextView;
import com.priredex.android.custom.ILabelledSwitchButton;
import com.priredex.android.custom.IUserReactionButtonsAware;
import com.priredex.android.custom.RatingButton;
import com.priredex.android.domain.ChatInfo;
import com.priredex.android.domain.ContentReport;
import com.priredex.android.domain.CurrentUser;
import com.priredex.android.domain.FeedItem;
import com.priredex.android.domain.ShareLink;
import com.priredex.android.domain.dto.analytics.ContentItemDetailsDto;
import com.priredex.android.pages.AbstractPriredexLoadingActivity;
import com.priredex.android.pages.AddCommentActivity;
import com.priredex.android.pages.DiscussionActivity;
import com.priredex.android.pages.LandingPageActivity;
import com.priredex.android.pages.ProfileActivity;
import com.priredex.android.pages.ResultCallback;
import com.priredex.android.pages.SolutionReviewsActivity;
import com.priredex.android.tasks.UpdateDiscussionCommentsNoTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;

public class FeedSolutionItem_v2 extends RecyclerView.ViewHolder implements DbStructure, IUserReactionButtonsAware {

    private static final String TAG = "SolVHldrV2";

    /**
     * Item type of the list-head row; bindToItem gives that row only the bigButton click handler
     * and touches none of the solution views.
     */
    public static final String ITEM_TYPE_MOCK_LIST_HEAD = "mockFeedSolListHead";

    public View viewObj;

    /**
     * Query and listener pairs that removeEventListeners detaches and then clears at the start of
     * each "sol" bind. This class only drains the list; it is protected so other code can queue
     * listeners here.
     */
    protected List<Pair<Query, ValueEventListener>> listenersToRemove = Collections.synchronizedList(new ArrayList<>());

    /**
     * Database root; every path this class reads or writes, except content reports, is built from
     * it with child().
     */
    private DatabaseReference dbRootNodeRef;
    /**
     * The "contentReport" node; new reports are pushed under it with a generated key.
     */
    private DatabaseReference dbReportsNodeRef;
    /**
     * The Firebase user as of construction; it is not refreshed on bind, so a sign-in or sign-out
     * after the holder exists is not reflected in author checks or in the rating path.
     */
    private FirebaseUser user;
    /**
     * The item from the latest bindToItem call; the review call buttons and getLoadedItem read it
     * at tap time, so they act on whatever item the holder shows then.
     */
    private FeedItem loadedItem;

    private boolean canEdit;

    @BindView(R.id.solution_profilePicture) protected ImageView profilePicture;
    @BindView(R.id.solution_authorName) protected TextView authorName;
    @BindView(R.id.solution_timestampTxt) protected RelativeTimeTextView timestampTxt;
    @BindView(R.id.solution_message) protected EllipsizingTextView message;
    @BindView(R.id.solution_showMore) protected Button showMore;
    @BindView(R.id.solution_directMessageBtn) protected ImageButton directMessageBtn;
    @BindView(R.id.solution_directMessageWrapBtn) protected Button directMessageWrapBtn;

    @BindView(R.id.solution_openAuthorDetails) protected Button openAuthorDetails;

    @BindView(R.id.solution_thanksBtn) protected RatingButton reaction1ThanksBtn;
    @BindView(R.id.solution_thanksCountTxt) protected TextView thanksCountTxt;
    @BindView(R.id.solution_shareBtn) protected ImageButton shareBtn;
    @BindView(R.id.solution_shareWrap) protected RelativeLayout shareWrap;
    @BindView(R.id.solution_shareCount) protected TextView shareText;

    @BindView(R.id.solution_menuBtn) protected ImageButton menuBtn;

    @BindView(R.id.solution_reviewMarker1) protected CardView reviewMarker1;

    @BindView(R.id.solution_reviewMarker2) protected CardView reviewMarker2;

    @BindView(R.id.itemTopWrap) protected RelativeLayout itemTopWrap;
    @BindView(R.id.compositeTopWrap) protected CardView compositeTopWrap;

    /**
     * Set false only through disableDetailsMenu; then bindToItem stops attaching the details
     * listener to the message, and the popup hides its details entry.
     */
    private boolean detailsMenuEnabled = true;

    /**
     * Sent as the "anchor" value of most analytics events; read when the event fires, so changing
     * it affects later taps too.
     */
    private String telemetryAnchor = "solutionList";

    @BindView(R.id.solution_reviewCountLabel) protected TextView reviewCountLabel;

    @BindView(R.id.solution_reviewCountButton) protected Button reviewCountButton;

    @BindView(R.id.item_bigButton) protected Button bigButton;

    @BindView(R.id.solution_reviewCountWrap) protected RelativeLayout reviewCountWrap;

    @BindView(R.id.solution_reviewCallWrap) protected RelativeLayout reviewCallWrap;

    @BindView(R.id.solution_closeReviewCallBtn) protected Button closeReviewCallBtn;

    @BindView(R.id.solution_reviewCallBtn) protected Button reviewCallBtn;

    @BindView(R.id.itemDetailsAnimButtonCards) protected Button itemDetailsCards;

    /**
     * Random identity of the current bind; replaced in bindToItem and handed to async listeners,
     * which act only if it still matches when their data arrives.
     */
    private long viewTag = new Random().nextLong();

    /**
     * Set only by the three-argument constructor; when true, a chat opened from this row shows the
     * current user as "Anonymous" with the anonymous logo.
     */
    private boolean isMyDiscussion;

    /**
     * Views are bound with ButterKnife before anything else reads them; the current Firebase user
     * is captured here once and kept for the holder's lifetime.
     */
    public FeedSolutionItem_v2(View viewObj, AbstractPriredexLoadingActivity actMain) {
        super(viewObj);
        this.viewObj = viewObj;
        this.actMain = actMain;
        ButterKnife.bind(this, this.viewObj);

        this.dbRootNodeRef = FirebaseDatabase.getInstance().getReference();
        this.user = FirebaseAuth.getInstance().getCurrentUser();
        this.dbReportsNodeRef = dbRootNodeRef.child("contentReport");
    }

    /**
     * Same setup as the two-argument constructor, also recording isMyDiscussion for the chat flow.
     */
    public FeedSolutionItem_v2(View viewObj, AbstractPriredexLoadingActivity actMain, boolean isMyDiscussion) {
        super(viewObj);
        this.viewObj = viewObj;
        this.actMain = actMain;
        ButterKnife.bind(this, this.viewObj);

        this.dbRootNodeRef = FirebaseDatabase.getInstance().getReference();
        this.user = FirebaseAuth.getInstance().getCurrentUser();
        this.dbReportsNodeRef = dbRootNodeRef.child("contentReport");
        this.isMyDiscussion = isMyDiscussion;
    }

    /**
     * Preferred context for getContext. The list-head click casts it to ResultCallback, so a host
     * activity without that interface throws on that tap, and the error is only logged.
     */
    public AbstractPriredexLoadingActivity actMain;

    /**
     * Dispatches on item.getItemType(): "sol" fills the whole solution layout, the list-head type
     * only wires bigButton, and any other type hides the row. The whole body sits in one try, so a
     * failure on one item is logged and binding stops partway, without crashing the list.
     */
    public void bindToItem(final FeedItem item) {
        try {
            this.loadedItem = item;
            // A new tag here makes callbacks still in flight from this holder's previous bind see
            // a mismatch and skip their UI update.
            this.viewTag = new Random().nextLong();
            // Age of the item, fixed at bind time. For an item created 26 h 30 min ago,
            // elapsedTime is 95,400,000 ms and elapsedHours is 26; the popup's edit check later
            // uses this bind-time value, not the age at tap time.
            long elapsedTime = System.currentTimeMillis() - item.getCreationDate();
            long elapsedHours = elapsedTime / DateUtils.HOUR_IN_MILLIS;
            long elapsedMinutes = (elapsedTime / DateUtils.MINUTE_IN_MILLIS) % 60;
            // Edit window as a string of whole hours; the popup parses it with Long.valueOf and
            // compares it with elapsedHours.
            final String editTimeLimit = FeatureConfigs.getFeatureConfig(FeatureConfigs.FeatureConfigKey.editSolutionTime);
            Log.d(TAG, "Feature config value: " + editTimeLimit);
            if ("sol".equals(item.getItemType())) {
                // Shown again in case this holder last bound an unsupported item, which hides it.
                this.viewObj.setVisibility(View.VISIBLE);
                this.authorName.setText(String.valueOf(item.getAuthorName()));
                // The relative timestamp is always hidden for solution rows.
                this.timestampTxt.setVisibility(View.GONE);

                // Avatar load: the default avatar shows while loading and replaces a failed load.
                Glide.with(getContext()).load(item.getAuthorAvatarLink())
                        .apply(new RequestOptions()
                        .placeholder(R.drawable.i_default_avatar)
                        .error(R.drawable.i_default_avatar)
                        .fitCenter()
                )
                        .into(this.profilePicture);

                // Drops ellipsize listeners from the previous bind; otherwise they would keep
                // firing with the old item's click listener.
                this.message.removeAllEllipsizeListeners();
                this.message.setLinksClickable(true);

                this.showMore.setVisibility(View.GONE);

                // Shared tap action for the message and the show-more button. reviewsEnabled is
                // checked at tap time: it opens the reviews page, or else DiscussionActivity with
                // the discussion uid and this solution's uid as "targetComment".
                final View.OnClickListener listener = view -> {
                    try {
                        Context context = getContext();

                        if (FeatureConfigs.isFeatureEnabled(FeatureConfigs.FeatureConfigKey.reviewsEnabled)) {
                            Log.v(TAG, "Opening review page ");

                            startReviewPageWithAnimation(item);
                        } else {
                            Log.v(TAG, "Opening Discussion details");
                            Intent intent = new Intent(context, DiscussionActivity.class);
                            intent.putExtra("discussionUid", item.getDiscussionUid());
                            intent.putExtra("targetComment", item.getUid());
                            context.startActivity(intent);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                };

                // When the text is truncated, link taps are turned off so a tap anywhere on the
                // message reaches the tap action. When it fits, links are clickable again. In both
                // cases showMore stays GONE.
                this.message.addEllipsizeListener(isEllipsized -> {
                    if (isEllipsized) {
                        this.message.setLinksClickable(false);
                        Log.v(TAG, "Ellipsized - TRUE; Message: " + this.message.getText());
                        this.showMore.setVisibility(View.GONE);
                        this.message.setOnClickListener(listener);
                        this.showMore.setOnClickListener(listener);
                    } else {
                        this.message.setLinksClickable(true);
                        this.showMore.setVisibility(View.GONE);
                        Log.v(TAG, "Ellipsized - FALSE; Message: " + this.message.getText());
                    }
                });

                // Sets the message text with link handling; this runs after the ellipsize listener
                // is attached.
                PriredexUtils.setupAutoLink(this.message, item.getMessage());

                // A view holds only one click listener, so if reviewsEnabled is on, the listener
                // set just below replaces this one, and message taps open reviews whatever
                // detailsMenuEnabled says.
                if (detailsMenuEnabled) {
                    this.message.setOnClickListener(listener);
                }

                if (FeatureConfigs.isFeatureEnabled(FeatureConfigs.FeatureConfigKey.reviewsEnabled)) {
                    this.message.setOnClickListener(selectedView -> {
                        startReviewPageWithAnimation(item);
                    });
                }

                // Detaches Firebase listeners queued by the previous bind before new reads start.
                this.removeEventListeners();

                // setActive(false) first clears the state left by the previous item. Non-authors
                // and signed-out viewers load their own rating through initRateButtons. The author
                // sees an inactive heart marked active, and tapping it only shows a snackbar.
                if (reaction1ThanksBtn != null) {
                    reaction1ThanksBtn.setActive(false);
                    if (user == null || !user.getUid().equals(item.getAuthorUid())) {
                        reaction1ThanksBtn.setVisibility(View.VISIBLE);
                        initRateButtons(item);
                    } else {
                        reaction1ThanksBtn.setVisibility(View.VISIBLE);
                        reaction1ThanksBtn.setImageDrawable(R.drawable.d_heart_inactive);
                        reaction1ThanksBtn.setActive(true);

                        reaction1ThanksBtn.setOnClickListener(selectedView -> {
                            SnackbarUtils.showSnackbar(reaction1ThanksBtn, "Ne možete lajkovati svoj Evo");
                        });
                    }

                    // Label rule: the count when above zero; otherwise "0" for the author and
                    // empty for everyone else. For example, upvotes null seen by the author gives
                    // "0", seen by another user gives "", and upvotes 5 gives "5".
                    if (item.getUpvotes() != null && item.getUpvotes() > 0) {
                        this.reaction1ThanksBtn.setLabel(String.valueOf(item.getUpvotes()));
                    } else {
                        if (user != null && user.getUid().equals(item.getAuthorUid())) {
                            this.reaction1ThanksBtn.setLabel("0");
                        } else {
                            this.reaction1ThanksBtn.setLabel("");
                        }
                    }

                }

                // The author cannot message themselves: the chat icon is shown disabled and a tap
                // only shows a snackbar. Other viewers, including signed-out ones, get the
                // chat-opening handler.
                if (user != null && user.getUid().equals(item.getAuthorUid())) {
                    this.directMessageBtn.setVisibility(View.VISIBLE);
                    this.directMessageWrapBtn.setVisibility(View.VISIBLE);
                    this.directMessageBtn.setImageResource(R.drawable.d_chat_icon_disabled);
                    this.directMessageWrapBtn.setOnClickListener(selectedView -> {
                        SnackbarUtils.showSnackbar(directMessageBtn, "Ne mozete kontaktirati sami sebe");
                    });
                } else {
                    this.directMessageBtn.setVisibility(View.VISIBLE);
                    this.directMessageWrapBtn.setVisibility(View.VISIBLE);
                    this.directMessageBtn.setImageResource(R.drawable.d_chat_icon_enabled);
                    this.directMessageWrapBtn.setOnClickListener(selectedView -> {
                        try {
                            Log.d(TAG, "Is MyDiscussion? " + isMyDiscussion);
                            Log.i(TAG, "Opening user-2-user chat;");
                            // The chat is keyed to this solution. Its discussion is sourceUid when
                            // that is non-empty, else discussionUid, and an anonymous author marks
                            // the chat anonymous.
                            ChatInfo chatInfo = new ChatInfo();

                            chatInfo.setSolutionUid(item.getUid());
                            if (StringUtils.isEmpty(item.getSourceUid())) {
                                chatInfo.setDiscussionUid(item.getDiscussionUid());
                            } else {
                                chatInfo.setDiscussionUid(item.getSourceUid());
                            }
                            if (item.getAnonymous() != null && item.getAnonymous()) chatInfo.setAnonymous(true);
                            chatInfo.setSolutionName(item.getAuthorName());
                            chatInfo.setSolutionAvatarLink(item.getAuthorAvatarLink());
                            chatInfo.setSolutionProviderUid(item.getAuthorUid());

                            CurrentUser currentUser = CurrentUser.getInstance();
                            chatInfo.setUserUid(currentUser.getUid());
                            // In the viewer's own discussion, the viewer's side of the chat is
                            // masked as anonymous; elsewhere it carries their first name and
                            // avatar.
                            if (isMyDiscussion) {
                                chatInfo.setUserDisplayName("Anonymous");
                                chatInfo.setUserAvatarLink(PriredexUtils.getAnonymousLogoUrl());
                                chatInfo.setAnonymous(true);
                            } else {
                                chatInfo.setUserDisplayName(currentUser.getFirstName());
                                chatInfo.setUserAvatarLink(String.valueOf(currentUser.getAvatar()));
                            }

                            // Title is "<viewer side> → <author side>". For example, viewer side
                            // "A" and author "B" give "A → B", and in the viewer's own discussion
                            // "Anonymous → B".
                            chatInfo.setTitle(chatInfo.getUserDisplayName() + " → " + chatInfo.getSolutionName());

                            Log.d(TAG, "Chat info obj: " + new Gson().toJson(chatInfo));

                            PriredexUtils.openChat(chatInfo, getContext());
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage(), e);
                        }
                    });
                }

                // Profile opens only for non-anonymous authors. A null or false anonymous flag
                // counts as non-anonymous, and an anonymous author gives no intent, so the tap
                // does nothing.
                if (openAuthorDetails != null) {
                    openAuthorDetails.setOnClickListener(selectedView -> {
                        Log.i(TAG, "Item head clicked! Item: " + item);
                        try {
                            Context context = viewObj.getContext();

                            Intent intent = null;
                            if (item.getAnonymous() != null && item.getAnonymous().equals(true)) {
                                Log.w(TAG, "Skipping search for anonymous user;");
                            } else {
                                intent = new Intent(context, ProfileActivity.class);
                                intent.putExtra("userUid", item.getAuthorUid());
                            }

                            if (intent != null) context.startActivity(intent);

                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage(), e);
                        }
                    });
                }

                if (shareWrap != null) {
                    Log.d(TAG, "Share not null!");

                    // The share count shows only when it is above zero and solutionShareVisible is
                    // on; otherwise the label is cleared, so a reused holder never keeps an old
                    // count.
                    boolean isShareVisible = FeatureConfigs.isFeatureEnabled(FeatureConfigs.FeatureConfigKey.solutionShareVisible);

                    if (item.getShareCount() != null && item.getShareCount() > 0 && isShareVisible) {
                        this.shareText.setText("" + item.getShareCount());
                        Log.d(TAG, "Share count: " + item.getShareCount());
                    } else {
                        this.shareText.setText("");
                    }

                    shareWrap.setOnClickListener(selectedView -> {
                        Log.d(TAG, "Share clicked!");
                        // contentShareEnabled is checked at tap time; when off, the tap only shows
                        // "not yet available".
                        if (!FeatureConfigs.isFeatureEnabled(FeatureConfigs.FeatureConfigKey.contentShareEnabled)) {
                            SnackbarUtils.showSnackbar(this.shareBtn, R.string.comm_feature_not_yet_available);
                            return;
                        }

                        // shareLink only starts an async write and returns. The loader icon set
                        // two lines below is therefore in place before the write's callback resets
                        // it in shareLink's finally block.
                        shareLink(item);
                        AnalyticsHub.getInstance().logEvent("ShareContent",
                                "anchor", getTelemetryAnchor(),
                                "solutionUid", item.getUid(),
                                "dscUid", item.getDiscussionUid()
                        );
                        shareBtn.setImageResource(R.drawable.animated_loader);
                    });
                }

                // The popup is rebuilt on every tap, and the visibility rules below run in order,
                // with later ones overriding earlier ones. For example, an author within the edit
                // window sees delete and edit but not block or report; a non-author who is not an
                // admin has delete and edit hidden; admin mode ends with edit forced visible.
                menuBtn.setOnClickListener(selectedView -> {
                    try {
                        AnalyticsHub.getInstance().logEvent("MenuShowContent",
                                "anchor", getTelemetryAnchor(),
                                "details", new ContentItemDetailsDto(item));

                        final PopupMenu popup = new PopupMenu(menuBtn.getContext(), menuBtn);

                        popup.inflate(R.menu.solution_item_menu);
                        popup.setOnMenuItemClickListener(menuItem -> {
                            try {
                                switch (menuItem.getItemId()) {
                                    // Each case catches nothing itself; any exception falls to the
                                    // catch below, which logs it and still returns false.
                                    case R.id.solution_menu_delete: {
                                        Log.v(TAG, "Delete!");
                                        showDeleteConfirmationDialog(item);
                                        break;
                                    }
                                    case R.id.solution_menu_details: {
                                        Log.v(TAG, "Details");
                                        // Opens the discussion itself, without a target comment.
                                        showDiscussionDetails(item.getDiscussionUid());
                                        break;
                                    }
                                    case R.id.solution_menu_edit: {
                                        openEditComment(item);
                                        break;
                                    }
                                    case R.id.solution_menu_report: {
                                        Log.v(TAG, "Report content...");
                                        // Passes the contentReport reference held by this holder,
                                        // which showReportDialog uses as its parent node.
                                        showReportDialog(R.string.report_solution_title, dbReportsNodeRef, item);

                                        AnalyticsHub.getInstance().logEvent("ReportContent",
                                                "anchor", getTelemetryAnchor(),
                                                "dscUid", item.getDiscussionUid(),
                                                "solUid", item.getUid()
                                        );
                                        break;
                                    }
                                    case R.id.solution_menu_blockUser: {
                                        Log.v(TAG, "Block user");
                                        // Block user only shows "not yet available" and logs the
                                        // analytics event; no data is written.
                                        SnackbarUtils.showSnackbar(menuBtn, R.string.comm_feature_not_yet_available);
                                        AnalyticsHub.getInstance().logEvent("BlockUser",
                                                "anchor", getTelemetryAnchor(),
                                                "userUid", item.getAuthorUid(),
                                                "dscUid", item.getUid()
                                        );
                                        break;
                                    }
                                    case R.id.solution_menu_review: {
                                        Log.v(TAG, new Gson().toJson(item));
                                        // true asks the reviews page to open its add-review screen
                                        // straight away.
                                        startReviewPageWithAnimation(item, true);
                                        break;
                                    }
                                    default: {
                                        Log.w(TAG, "Not supported!!! Menu item: " + menuItem.getItemId());
                                    }
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "Error on menu! Message:" + e.getMessage(), e);
                            }
                            return false;
                        });

                        // && binds tighter than ||, so this reads as (signed-in author) or admin
                        // mode. Admins get delete even on others' items, but edit stays hidden
                        // here unless a later rule shows it.
                        if (this.user != null && this.user.getUid().equals(item.getAuthorUid()) || PriredexUtils.isAdminModeOn()) {
                            Log.v(TAG, "Mine or admin, enabling delete");
                            Log.d(TAG, "Admin? " + PriredexUtils.isAdminModeOn());
                            popup.getMenu().findItem(R.id.solution_menu_delete).setVisible(true);
                        } else {
                            popup.getMenu().findItem(R.id.solution_menu_delete).setVisible(false);
                            popup.getMenu().findItem(R.id.solution_menu_edit).setVisible(false);
                        }

                        if (FeatureConfigs.isFeatureEnabled(FeatureConfigs.FeatureConfigKey.reviewsEnabled)) {
                            popup.getMenu().findItem(R.id.solution_menu_review).setVisible(true);
                        } else {
                            popup.getMenu().findItem(R.id.solution_menu_review).setVisible(false);
                        }

                        if (this.user != null && this.user.getUid().equals(item.getAuthorUid())) {
                            popup.getMenu().findItem(R.id.solution_menu_blockUser).setVisible(false);
                            popup.getMenu().findItem(R.id.solution_menu_report).setVisible(false);
                            // Inclusive bound. With a limit of "24", elapsedHours 23 or 24 shows
                            // edit and 25 hides it.
                            if (elapsedHours <= Long.valueOf(editTimeLimit)) {
                                popup.getMenu().findItem(R.id.solution_menu_edit).setVisible(true);
                            } else {
                                popup.getMenu().findItem(R.id.solution_menu_edit).setVisible(false);
                            }
                        }

                        if (!detailsMenuEnabled) {
                            popup.getMenu().findItem(R.id.solution_menu_details).setVisible(false);
                        }

                        // Runs last, so admin mode shows edit whatever the author and time rules
                        // above decided.
                        if (PriredexUtils.isAdminModeOn()) {
                            popup.getMenu().findItem(R.id.solution_menu_edit).setVisible(true);
                        }

                        popup.show();
                    } catch (Exception e) {
                        Log.e(TAG, "Error: " + e.getMessage(), e);
                    }
                });

                try {
                    // Review badge and card stack appear only when reviewsEnabled is on and the
                    // layout has review markers; a layout without them takes the else branch and
                    // logs.
                    if (FeatureConfigs.isFeatureEnabled(FeatureConfigs.FeatureConfigKey.reviewsEnabled) &&
                            reviewMarker1 != null
                            ) {

                        // A null review total is written back to the item as 0, so the comparisons
                        // below and the badge text never see null.
                        if (item.getTotalReviews() == null) item.setTotalReviews(0);

                        // The stacked cards behind the row need both reviewCardStackEnabled and at
                        // least one review; then the cards view also gets a tap that opens the
                        // reviews page.
                        if (FeatureConfigs.isFeatureEnabled(FeatureConfigs.FeatureConfigKey.reviewCardStackEnabled)
                                && item.getTotalReviews() > 0) {
                            this.reviewMarker1.setVisibility(View.VISIBLE);
                            this.reviewMarker2.setVisibility(View.VISIBLE);
                            this.reviewCountWrap.setVisibility(View.VISIBLE);
                            this.itemDetailsCards.setOnClickListener(view -> {
                                startReviewPageWithAnimation(item);
                            });
                            this.itemDetailsCards.setVisibility(View.VISIBLE);
                        } else {
                            this.reviewMarker1.setVisibility(View.GONE);
                            this.reviewMarker2.setVisibility(View.GONE);
                            this.reviewCountWrap.setVisibility(View.VISIBLE);
                            this.itemDetailsCards.setVisibility(View.GONE);
                        }

                        // Runs after the block above, so it can hide the count wrap that block
                        // made visible. With 0 reviews and reviewCountHideLabelForZero on, label,
                        // button and wrap are all GONE; with the flag off, the badge shows "0".
                        if (item.getTotalReviews() != null && item.getTotalReviews().equals(0) &&
                                FeatureConfigs.isFeatureEnabled(FeatureConfigs.FeatureConfigKey.reviewCountHideLabelForZero)) {
                            this.reviewCountLabel.setVisibility(View.GONE);
                            this.reviewCountButton.setVisibility(View.GONE);
                            this.reviewCountWrap.setVisibility(View.GONE);
                        } else {
                            this.reviewCountLabel.setVisibility(View.VISIBLE);
                            this.reviewCountButton.setVisibility(View.VISIBLE);
                            this.reviewCountWrap.setVisibility(View.VISIBLE);
                        }

                        this.reviewCountLabel.setText(String.valueOf(item.getTotalReviews()));

                        this.reviewCountButton.setOnClickListener(selectedView -> {
                            try {
                                AnalyticsHub.getInstance().logEvent("RevBadgeClick",
                                        "solUid", item.getUid(),
                                        "revCnt", "" + item.getTotalReviews()
                                );

                                startReviewPageWithAnimation(item);
                            } catch (Exception e) {
                                Log.e(TAG, "Error: " + e.getMessage(), e);
                            }
                        });
                    } else {
                        // Clears the review UI and its tap handlers, so a reused holder shows
                        // nothing left over from an item bound with reviews on.
                        if (reviewMarker1 != null) {
                            Log.v(TAG, "Review is disabled, or invalid DATA or UI");
                            this.reviewMarker1.setVisibility(View.GONE);
                            this.reviewMarker2.setVisibility(View.GONE);
                            this.reviewCountWrap.setVisibility(View.GONE);
                            this.reviewCountLabel.setText("");
                            this.reviewCountButton.setOnClickListener(null);
                            this.reviewMarker1.setOnClickListener(null);
                            this.reviewMarker2.setOnClickListener(null);
                            if (this.itemDetailsCards != null) this.itemDetailsCards.setVisibility(View.GONE);
                        } else {
                            Log.v(TAG, "NOTICE: Review UI not hidden because it's not initialized!");
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }

                try {
                    // The review call prompt needs both reviewsEnabled and reviewsCallEnabled. A
                    // node at reviews/callUiOnFeed/<user uid>/<item uid> means "show"; its absence
                    // means "hide". It is read once, and the listener carries this bind's tag so a
                    // late answer for a recycled holder is skipped.
                    if (FeatureConfigs.isFeatureEnabled(FeatureConfigs.FeatureConfigKey.reviewsEnabled) &&
                            FeatureConfigs.isFeatureEnabled(FeatureConfigs.FeatureConfigKey.reviewsCallEnabled)) {
                        CurrentUser currentUser = CurrentUser.getInstance();
                        Log.v(TAG, "Loading review call item settings for item: " + item.getUid() + "; User = " + currentUser.getUid());
                        final DatabaseReference callItemSettingsNodeRef = dbRootNodeRef
                                .child("reviews")
                                .child("callUiOnFeed")
                                .child(currentUser.getUid())
                                .child(item.getUid());
                        Log.v(TAG, "Call item settings node ref: " + callItemSettingsNodeRef.toString());
                        callItemSettingsNodeRef.addListenerForSingleValueEvent(new ReviewCallUiSettingsListener(this.viewTag, this));
                    } else {
                        Log.v(TAG, "Review call item feature is disabled;");
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }

            } else if (ITEM_TYPE_MOCK_LIST_HEAD.equals(item.getItemType())) {
                if (this.bigButton != null) {
                    this.bigButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // A Firebase anonymous session cannot post, so it gets a dialog
                                // offering sign-in. Any other user goes through the host's
                                // ResultCallback with the discussion uid, and the event is logged.
                                if (FirebaseAuth.getInstance().getCurrentUser().isAnonymous()) {
                                    new AlertDialog.Builder(viewObj.getContext()).setCancelable(true)
                                            .setMessage("Da biste mogli da postavljate komentare morate kreirati Evo nalog! Da li želite da se ulogujete?")
                                            .setPositiveButton("Da!", userNotLoggedInDialogClickListener())
                                            .setNegativeButton("Ne", userNotLoggedInDialogClickListener())
                                            .create().show();
                                } else {
                                    ((ResultCallback) actMain).onResult(item.getDiscussionUid());

                                    AnalyticsHub.getInstance().logEvent("ShowAddSolScr",
                                            "discussionUid", item.getDiscussionUid(),
                                            "anchor", getTelemetryAnchor()
                                    );
                                }
                            } catch (Exception e) {
                                Log.e(TAG, e.getMessage(), e);
                            }
                        }
                    });
                }
            } else {
                // Unknown types hide the whole row; the "sol" branch makes it visible again on a
                // later bind.
                Log.e(TAG, "Unsupported item type: " + item.getItemType());
                this.viewObj.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error occurred while binding view to data! Message: " + e.getMessage(), e);
        }
    }

    private void initRateButtons(final FeedItem item) {
        // A holder made while nobody was signed in has no reaction of its own to read.
        if (reaction1ThanksBtn != null && user != null) {
            // Reads the viewer's own rating at solutionRatings/<discussion uid>/<solution
            // uid>/<user uid> once. The listener gets this holder, the current tag and the
            // "feedSol" label, and through the holder's accessors it can update the reaction
            // button.
            dbRootNodeRef.child("solutionRatings")
                    .child(item.getDiscussionUid() + "/" + item.getUid() + "/" + user.getUid())
                    .addListenerForSingleValueEvent(new UserReactionListener_v2(this, this.getViewTag(), "feedSol"));
        }
    }

    /**
     * The edit screen receives the whole item as JSON in the "solution" extra, so any field
     * FeedItem carries goes across.
     */
    private void openEditComment(FeedItem solutionToEdit) {
        Intent editSolution = new Intent(getContext(), AddCommentActivity.class);
        Log.d(TAG, new Gson().toJson(solutionToEdit));
        editSolution.putExtra("solution", new Gson().toJson(solutionToEdit));
        getContext().startActivity(editSolution);
    }

    /**
     * The parameter shadows the field of the same name; the menu passes the field. The layout is
     * inflated with no parent because the dialog owns it.
     */
    private void showReportDialog(int titleStringId, DatabaseReference dbReportsNodeRef, FeedItem item) {
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_report_layout, null);

        TextView title = dialogView.findViewById(R.id.report_title);
        EditText message = dialogView.findViewById(R.id.report_enterComment);
        TextView cancelBtn = dialogView.findViewById(R.id.report_cancel);
        TextView confirmBtn = dialogView.findViewById(R.id.report_confirm);

        android.support.v7.app.AlertDialog.Builder alertBuilder = new android.support.v7.app.AlertDialog.Builder(getContext());
        alertBuilder.setView(dialogView);

        android.support.v7.app.AlertDialog alertDialog = alertBuilder.create();
        // The transparent window background lets the layout's own shape show; getWindow is used
        // after create() and before show().
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        title.setText(getContext().getResources().getString(titleStringId));
        cancelBtn.setOnClickListener(v -> {
            alertDialog.dismiss();
        });
        confirmBtn.setOnClickListener(v -> {
            // Empty text only warns, and the dialog stays open for another try.
            if (StringUtils.isEmpty(message.getText())) {
                SnackbarUtils.showSnackbar(dialogView, getContext().getResources().getString(R.string.enter_comment_warning));
            } else {
                // The key is generated on the client with push(), then the report is written at
                // that key, so the stored report's own uid matches its node name.
                String newReportUid = dbReportsNodeRef.push().getKey();
                ContentReport report = new ContentReport(
                        newReportUid,
                        System.currentTimeMillis(),
                        item.getDiscussionUid(),
                        message.getText().toString(),
                        CurrentUser.getInstance().getFirstName(),
                        CurrentUser.getInstance().getUid(),
                        item.getUid(),
                        "open",
                        "reportSolution"
                );
                Log.d(TAG, "Reporting solution: " + new Gson().toJson(report));
                // The dialog closes on success and on failure alike, each with its own toast.
                dbReportsNodeRef.child(newReportUid).setValue(report)
                        .addOnSuccessListener(aVoid -> {
                            Toast.makeText(getContext(), getContext().getResources().getString(R.string.report_success), Toast.LENGTH_LONG).show();
                            alertDialog.dismiss();
                        })
                        .addOnFailureListener(e -> {
                            Log.e(TAG, e.getMessage());
                            e.printStackTrace();
                            Toast.makeText(getContext(), getContext().getResources().getString(R.string.report_failed), Toast.LENGTH_LONG).show();
                            alertDialog.dismiss();
                        });
            }
        });

    }

    /**
     * On "Da", the item is first copied to deletedDiscussionComments/<discussion>/<solution>, then
     * the live node under discussionComments is set to null. A discussion comment-count task is
     * started and the item is also written to toDeleteDiscussionComments/<solution uid>. "Ne" and
     * other buttons do nothing.
     */
    protected void showDeleteConfirmationDialog(final FeedItem item) {
        try {
            Log.e(TAG, "Delete button pressed");
            final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        final DatabaseReference dbNodeRef = dbRootNodeRef.child("discussionComments")
                                .child(item.getDiscussionUid() + "/" + item.getUid());
                        dbRootNodeRef.child("deletedDiscussionComments" + "/" + item.getDiscussionUid() + "/" + item.getUid()).setValue(item);
                        // The completion callback only logs and records analytics; the success
                        // dialog below is shown at once, without waiting for this or any other
                        // write.
                        dbNodeRef.setValue(null, (DatabaseError firebaseError, DatabaseReference firebase) -> {
                            if (firebaseError == null) {
                                Log.v(TAG, "Solution deleted");
                                AnalyticsHub.getInstance().logEvent("DeleteSolutionSucc",
                                        "solutionUid", item.getUid(),
                                        "discussionUid", item.getDiscussionUid(),
                                        "authorUid", item.getAuthorUid()
                                );
                            } else {
                                Log.w(TAG, "Error on deleting solution! Error " + firebaseError);
                            }
                        });
                        // Started right after the delete request, without waiting for its
                        // completion callback.
                        new UpdateDiscussionCommentsNoTask().execute(item.getDiscussionUid());
                        dbRootNodeRef.child("toDeleteDiscussionComments" + "/" + item.getUid()).setValue(item, new SetValueSuccessLogListener());

                        android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(getContext());
                        alertDialog.setMessage(R.string.solution_deleteSuccessfulMessage);
                        alertDialog.setTitle(R.string.solution_deleteSuccessfulTitle);
                        alertDialog.setPositiveButton("OK", null);
                        alertDialog.setCancelable(false);

                        alertDialog.create().show();
                    }
                }
            };

            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(viewObj.getContext());
            builder.setMessage("Da li ste sigurni da zelite da izbrisete ovaj Evo?")
                    .setPositiveButton("Da", dialogClickListener)
                    .setNegativeButton("Ne", dialogClickListener).show();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Opens DiscussionActivity for the given discussion; failures such as a missing context are
     * logged, not thrown.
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

    /**
     * This accessor and the three after it serve IUserReactionButtonsAware callbacks, which use
     * them to reach this holder's state after an async read.
     */
    @Override
    public FeedItem getLoadedItem() {
        return this.loadedItem;
    }

    @Override
    public ILabelledSwitchButton getReaction1Button() {
        return this.reaction1ThanksBtn;
    }

    @Override
    public DatabaseReference getDbRootNodeRef() {
        return this.dbRootNodeRef;
    }

    @Override
    public FirebaseUser getFirebaseUser() {
        return this.user;
    }

    /**
     * Returns the activity when one was given, else the view's own context. Several callers cast
     * the result to Activity, so a non-activity view context makes those paths fail into their
     * catch blocks.
     */
    public Context getContext() {
        if (actMain != null) {
            return actMain;
        } else {
            return viewObj.getContext();
        }
    }

    /**
     * Compared by async listeners with the tag they captured at bind time.
     */
    @Override
    public long getViewTag() {
        return this.viewTag;
    }

    /**
     * Each queued listener is removed from its own query, then the list is emptied so the next
     * bind starts from nothing.
     */
    protected void removeEventListeners() {
        try {
            for (Pair<Query, ValueEventListener> pair : this.listenersToRemove) {
                Log.v(TAG, "Removing event listener from node: " + pair.first);
                pair.first.removeEventListener(pair.second);
            }

            this.listenersToRemove.clear();

        } catch (Exception e) {
            Log.e(TAG, "Error while cleaning up resources! Message:" + e.getMessage(), e);
        }
    }

    /**
     * The same handler serves both buttons. Positive signs out of Firebase and the Facebook login,
     * opens the landing page and finishes the hosting activity when the view's context is one; a
     * failed cast leaves activity null, so nothing is finished. Negative only logs.
     */
    private DialogInterface.OnClickListener userNotLoggedInDialogClickListener() {
        return (dialog, which) -> {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    //Yes button clicked
                    FirebaseAuth.getInstance().signOut();
                    try {
                        LoginManager.getInstance().logOut();
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                    Intent landingPageIntent = new Intent(viewObj.getContext(), LandingPageActivity.class);

                    Activity activity = null;

                    try {
                        activity = (Activity) viewObj.getContext();
                    } catch (Exception e) {
                    }

                    viewObj.getContext().startActivity(landingPageIntent);

                    if (activity != null) activity.finish();

                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    //No button clicked
                    Log.v(TAG, "Skipping login");
                    break;

                default:
                    break;
            }
        };
    }

    /**
     * Takes effect on the next bindToItem and on the next popup; a listener already on the message
     * stays until a rebind.
     */
    public void disableDetailsMenu() {
        this.detailsMenuEnabled = false;
    }

    /**
     * Turns off truncation and caps lines at 999. bindToItem does not reset the ellipsize mode or
     * line cap, but it does attach a new ellipsize listener on each bind, so the listener removal
     * lasts only until the next bind.
     */
    public void disableEllipsizing() {
        try {
            if (this.message != null) {
                Log.v(TAG, "Disabling ellipsizing");
                this.message.setEllipsize(null);
                this.message.removeAllEllipsizeListeners();
                this.message.setMaxLines(999);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    public String getTelemetryAnchor() {
        return telemetryAnchor;
    }

    /**
     * Later analytics events from this holder, including those from taps on listeners already
     * attached, use the new value.
     */
    public void setTelemetryAnchor(String telemetryAnchor) {
        this.telemetryAnchor = telemetryAnchor;
    }

    /**
     * Default form: opens the reviews list, not the add-review screen.
     */
    private void startReviewPageWithAnimation(final FeedItem item) {
        startReviewPageWithAnimation(item, false);
    }

    /**
     * Shared-element transition: compositeTopWrap under the name "solutionCard" when the layout
     * has it, else itemTopWrap under its own transition name. Any failure, such as a non-Activity
     * context, shows a loading-error snackbar instead.
     */
    private void startReviewPageWithAnimation(final FeedItem item, boolean openAddPage) {
        try {
            Log.v(TAG, "startReviewPageWithAnimation");
            Intent intent = new Intent(getContext(), SolutionReviewsActivity.class);
            intent.putExtra("solutionUid", item.getUid());
            intent.putExtra("discussionUid", item.getDiscussionUid());
            intent.putExtra("openAddReviewPage", openAddPage);
            ActivityOptionsCompat options;
            if (compositeTopWrap != null) {
                options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) getContext(),
                        compositeTopWrap, "solutionCard");
            } else {
                options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) getContext(),
                        itemTopWrap, ViewCompat.getTransitionName(itemTopWrap));
            }
            getContext().startActivity(intent, options.toBundle());
        } catch (Exception e) {
            Log.e(TAG, "Error opening review page: " + e.getMessage(), e);
            SnackbarUtils.showSnackbar(viewObj, R.string.comm_loading_error);
        }
    }

    /** Generiše link za share itema, pa tek onda otvara dialog za deljenje. */
    private void shareLink(final FeedItem item) {
        // The link record holds the discussion, the solution, the sharer's uid and the time. It
        // reads user.getUid(), so it depends on the user captured at construction.
        final ShareLink link = new ShareLink(
                item.getDiscussionUid(),
                item.getUid(),
                user.getUid(),
                System.currentTimeMillis()
        );

        String newShareLinkUid = dbRootNodeRef.child("shareLinks").push().getKey();

        // The share sheet opens only after the record is written; on a write error the user sees a
        // loading-error snackbar instead.
        dbRootNodeRef.child("shareLinks").child(newShareLinkUid).setValue(link, (error, ref) -> {
            try {
                if (error == null) {
                    Context context = getContext();

                    AnalyticsHub.getInstance().logEvent("ShareLinkCreated", "details", "" + link);

                    String sharePattern = FeatureConfigs.getFeatureConfig(FeatureConfigs.FeatureConfigKey.contentSharePrefix);

                    String shareLink = "https://"
                            + context.getString(R.string.sharing_link_host)
                            + context.getString(R.string.sharing_link_path_prefix)
                            + newShareLinkUid;

                    if (!StringUtils.isEmpty(sharePattern) && sharePattern.contains("{link}")) {
                        shareLink = sharePattern.replace("{link}", shareLink);
                    }

                    Log.i(TAG, "Share URL = " + shareLink);

                    // The count is raised on the local item and that absolute value is written, so
                    // a null count becomes 1 and 4 becomes 5. The label on screen is not redrawn
                    // here.
                    if (item.getShareCount() != null) {
                        item.setShareCount(item.getShareCount() + 1);
                    } else {
                        item.setShareCount(1);
                    }

                    dbRootNodeRef.child("discussionComments").child(item.getDiscussionUid()).child(item.getUid()).child("shareCount").setValue(item.getShareCount());

                    ShareCompat.IntentBuilder.from((Activity) getContext())
                            .setType("text/plain")
                            .setChooserTitle(getContext().getResources().getString(R.string.solution_share))
                            .setText(shareLink)
                            .startChooser();
                    Log.v(TAG, "Share - done;");
                } else {
                    Log.v(TAG, "Error building link! Message: " + error.getMessage());
                    SnackbarUtils.showSnackbar(shareBtn, R.string.comm_loading_error);
                }
            } catch (Exception e) {
                Log.e(TAG, "Error on share: " + e.getMessage(), e);
            } finally {
                // Runs on success, write error and exception alike, so the loader icon always
                // returns to the share icon.
                try {
                    shareBtn.setImageResource(R.drawable.d_share);
                } catch (Exception e) {
                    Log.w(TAG, "Error updating loading icon; Message:" + e.getMessage());
                }
            }
        });
    }

    /**
     * With reviewsCallStateAnimationEnabled on, the prompt fades in from alpha 0 while moving down
     * by its own height; otherwise it just appears. setListener(null) matters because a
     * ViewPropertyAnimator keeps its listener across animations, and the hide listener would
     * otherwise set the view GONE when this animation ends.
     */
    protected void showReviewCallItem() {
        try {
            if (FeatureConfigs.isFeatureEnabled(FeatureConfigs.FeatureConfigKey.reviewsCallStateAnimationEnabled)) {
                reviewCallWrap.setVisibility(View.VISIBLE);
                reviewCallWrap.setAlpha(0f);
                reviewCallWrap.animate()
                        .translationY(reviewCallWrap.getHeight())
                        .alpha(1f)
                        .setListener(null);
            } else {
                reviewCallWrap.setVisibility(View.VISIBLE);
            }

            // Closing deletes the flag node, so later binds for this user and item read nothing
            // and keep the prompt hidden. The node is found through loadedItem at tap time.
            closeReviewCallBtn.setOnClickListener(view -> {
                try {
                    CurrentUser curUser = CurrentUser.getInstance();

                    dbRootNodeRef.child("reviews")
                            .child("callUiOnFeed")
                            .child(curUser.getUid())
                            .child(loadedItem.getUid())
                            .setValue(null);

                    hideReviewCallItem();
                } catch (Exception e) {
                    Log.e(TAG, "Error showing ReviewCallItem" + e.getMessage(), e);
                }
            });

            // Opens the reviews page straight on the add-review screen for the item bound at tap
            // time.
            reviewCallBtn.setOnClickListener(view -> {
                try {
                    startReviewPageWithAnimation(loadedItem, true);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Error during ReviewCallItem UI update: " + e.getMessage(), e);
        }
    }

    /**
     * With animation, it moves back to translation 0 and fades to alpha 0, and only the end
     * listener sets GONE; without animation it goes GONE at once.
     */
    protected void hideReviewCallItem() {
        try {
            if (FeatureConfigs.isFeatureEnabled(FeatureConfigs.FeatureConfigKey.reviewsCallStateAnimationEnabled)) {
                reviewCallWrap
                        .animate()
                        .translationY(0)
                        .alpha(0.0f)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                try {
                                    reviewCallWrap.setVisibility(View.GONE);
                                } catch (Exception e) {
                                    Log.w(TAG, "Non-critical animation error: " + e.getMessage(), e);
                                }
                            }
                        });
            } else {
                reviewCallWrap.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error during ReviewCallItem UI update: " + e.getMessage(), e);
        }
    }

    /** Shows or hides the review call item, unless the view holder was recycled in the meantime. */
    private static class ReviewCallUiSettingsListener implements ValueEventListener {

        /**
         * The holder to update, and the tag it had when the read started; a mismatch in
         * onDataChange means the holder has since been bound to another item.
         */
        FeedSolutionItem_v2 viewHolder;
        long viewTag;

        public ReviewCallUiSettingsListener(long viewTag, FeedSolutionItem_v2 viewHolder) {
            this.viewHolder = viewHolder;
            this.viewTag = viewTag;
        }

        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            try {
                if (this.viewTag == viewHolder.getViewTag()) {
                    Log.v(TAG, "Review call item enabled:" + dataSnapshot.exists() + "; Path : " + dataSnapshot.getRef());

                    if (dataSnapshot.exists()) {
                        Log.v(TAG, "Call item is enabled!");
                        viewHolder.showReviewCallItem();
                    } else {
                        Log.v(TAG, "Hiding call");
                        viewHolder.hideReviewCallItem();
                    }
                } else {
                    Log.w(TAG, "Skipping review call item, view is recycled! Path: " + dataSnapshot.getRef());
                }
            } catch (Exception e) {
                Log.e(TAG, "Error loading Review CallUi settings: " + e.getMessage(), e);
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Log.e(TAG, "Review Call UI Settings was unable to load; Message: " + databaseError.getMessage() + "; Details: " + databaseError.getDetails());
        }
    }

}
