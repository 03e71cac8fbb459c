/*
 * Shows one discussion read from the Firebase Realtime Database: its question, author, image,
 * reaction and need/unreal counters, bookmark and subscription state, and its comments. It also
 * lets the user write a comment or a prefixed solution, share, edit or delete the discussion.
 * onCreate reads the intent extras and setupViews binds views and wires the handlers. Every
 * onStart then calls loadDiscussionData, which refreshes rootRef and currentUser, runs single
 * reads that fill the page, and records its continuous listeners in activeListeners; onStop and
 * onDestroy detach them. Database callbacks set the shared fields (discussion, isBookmarked,
 * isSubscribed), and the click handlers read them. FeedSolutionsValueListener calls back into
 * loadSolutionList to rebuild the comments adapter.
 */
package com.priredex.android.pages;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.luseen.autolinklibrary.AutoLinkTextView;
import com.pkmmte.view.CircularImageView;
import com.priredex.android.R;
import com.priredex.android.util.AnalyticsHub;
import com.priredex.android.util.FeatureConfigs;
import com.priredex.android.util.FeatureConfigs.FeatureConfigKey;
import com.priredex.android.util.SnackbarUtils;
import com.priredex.android.util.PriredexUtils;
import com.priredex.android.adapters.DiscussionSolutionAdapter;
import com.priredex.android.adapters.FeedSolutionAdapter;
import com.priredex.android.common.DbStructure;
import com.priredex.android.common.firebase.FeedSolutionsValueListener;
import com.priredex.android.common.firebase.SetValueSuccessLogListener;
import com.priredex.android.common.firebase.SolutionsValueListenerAware;
import com.priredex.android.common.firebase.UserReactionListener_v2;
import com.priredex.android.custom.ILabelledSwitchButton;
import com.priredex.android.custom.IRatingButtonsAware;
import com.priredex.android.custom.IUserReactionButtonsAware;
import com.priredex.android.custom.LeftImgButton;
import com.priredex.android.custom.NonFocusingSupportNestedScrollView;
import com.priredex.android.custom.RatingButton;
import com.priredex.android.custom.PriredexHashTagHelper;
import com.priredex.android.domain.AbstractFirebaseEntity;
import com.priredex.android.domain.CurrentUser;
import com.priredex.android.domain.Discussion;
import com.priredex.android.domain.DiscussionComment;
import com.priredex.android.domain.FeedItem;
import com.priredex.android.domain.PendingNotification;
import com.priredex.android.domain.ShareLink;
import com.priredex.android.domain.dto.analytics.ContentItemDetailsDto;
import com.priredex.android.pages.explore.ExplorePageActivity;
import com.priredex.android.tasks.UpdateDiscussionCommentsNoTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The interfaces let the Firebase helper listeners call back into this screen. They reach it
 * through loadSolutionList, getViewTag, getReaction1Button, getDbRootNodeRef, getFirebaseUser and
 * getLoadedItem, and onResult is the entry point that opens the separate add-comment screen.
 */
public class DiscussionActivity
        extends AbstractPriredexLoadingActivity
        implements DbStructure, SolutionsValueListenerAware, IRatingButtonsAware, IUserReactionButtonsAware, ResultCallback {

    /**
     * Stays null until the first solution list arrives, and loadSolutionList replaces it with a
     * new instance on every update. findItemPosition reads whichever instance is current when the
     * delayed scroll task runs.
     */
    public DiscussionSolutionAdapter commentsAdapter;

    /**
     * Comes from the "discussionUid" intent extra and is concatenated into every database path
     * built in loadDiscussionData, submitComment and confirmDeleteDiscussion, so it has to be set
     * before onStart runs.
     */
    protected String discussionUid;
    /**
     * Optional "targetComment" extra. When it is set, the comments listener looks up that
     * comment's adapter position after the list loads and scrolls the page to it.
     */
    protected String targetCommentUid;

    /**
     * Assigned at the start of loadDiscussionData on each onStart. The share, need/unreal, submit
     * and delete handlers all build their paths from it, so they depend on onStart having run at
     * least once.
     */
    protected DatabaseReference rootRef;
    /**
     * setupViews fills this only if it is still null, and loadDiscussionData re-reads it on every
     * onStart. Most paths call getUid on it directly, so the screen expects a signed-in user,
     * which may be an anonymous Firebase user.
     */
    protected FirebaseUser currentUser;

    @BindView(R.id.item_imageBtn)
    protected Button imageBtn;

    @Deprecated
    @BindView(R.id.unrealBtn)
    protected LeftImgButton unrealBtn;
    /**
     * The button text holds the current "needed" counter, and the need click handler parses that
     * text back into an integer before writing the new count.
     */
    @BindView(R.id.needBtn)
    protected LeftImgButton needBtn;

    protected DatabaseReference discussionRef;
    /**
     * Points at userMySavedDiscussions/<user uid>/<discussion uid>. Writing the whole discussion
     * object there bookmarks it, and writing null removes the bookmark.
     */
    protected DatabaseReference bookmarkRef;

    /**
     * The outer scrolling container. Its scroll position drives the tab bar elevation, and the
     * jump to a target comment uses it.
     */
    @BindView(R.id.scrollView)
    protected NonFocusingSupportNestedScrollView scrollView;
    /**
     * Its background turns black while anonymous posting is on and white otherwise, together with
     * addCommentWrap.
     */
    @BindView(R.id.scrollViewId)
    protected ScrollView scrollViewId;

    @BindView(R.id.discussion_topWrap)
    protected RelativeLayout topWrap;

    @BindView(R.id.backButtonAnim)
    protected Button backButtonAnim;

    /**
     * Overlay that holds the edit and delete actions. onBackPressed closes it before leaving the
     * screen, and a tap on the overlay itself dismisses it.
     */
    @BindView(R.id.menuPopupWrap)
    protected RelativeLayout menuPopupWrap;
    @BindView(R.id.menuWrap)
    protected View menuWrap;

    @BindView(R.id.menuAnimButton)
    protected Button menuAnimButton;
    @BindView(R.id.solutionOnClickInfoWrap)
    protected RelativeLayout solutionOnClickInfoWrap;
    @BindView(R.id.solutionOnClickInfoWrap_backButtonAnim)
    protected Button solutionOnClickInfoWrap_backButtonAnim;

    @BindView(R.id.commentsHeader)
    protected RelativeLayout commentsHeader;
    @BindView(R.id.commentsList)
    protected RecyclerView commentsList;

    @BindView(R.id.addCommentWrap)
    protected RelativeLayout addCommentWrap;
    /**
     * Its visibility is the marker that the inline comment editor is open. onBackPressed and
     * restoreFocus check it, and resetCommentInput hides it.
     */
    @BindView(R.id.addCommentTopWrap)
    protected CoordinatorLayout addCommentTopWrap;

    @BindView(R.id.notificationAnimButton)
    protected Button notificationAnimButton;
    @BindView(R.id.notificationIcon)
    protected ImageView notificationIcon;
    @BindView(R.id.bookmarkAnimButton)
    protected Button bookmarkAnimButton;
    @BindView(R.id.bookmarkWrap)
    protected RelativeLayout discussion_bookmarkWrap;
    @BindView(R.id.bookmarkIcon)
    protected ImageView discussion_bookmarkIcon;

    @BindView(R.id.addCommentFloatingButton)
    protected View addCommentFloatingButton;

    @BindView(R.id.commentEditText)
    protected EditText commentEditText;

    @BindView(R.id.add_comment_backButtonAnim)
    protected View cancelAddingCommentBtn;
    /**
     * Shows "<length>/550" for the raw editor text, prefix included, and turns to the too-long
     * color once the text passes 550 characters.
     */
    @BindView(R.id.add_comment_messageLength)
    protected TextView messageLength;

    @BindView(R.id.add_comment_addCommentAnimButton)
    protected Button discussion_addCommentAnimButton;

    /**
     * Placeholder shown by the comments listener when the comments node has no children. It is
     * hidden again when comments exist or after a successful submit.
     */
    @BindView(R.id.discussion_noCommentsWrap)
    protected View discussion_noCommentsWrap;
    /**
     * Banner driven by the .info/connected listener: shown while the database client reports
     * offline, hidden while online.
     */
    @BindView(R.id.connectionIssueWrap)
    protected View connectionIssueWrap;

    @BindView(R.id.discussion_question)
    protected AutoLinkTextView discussion_questionMessage;
    @BindView(R.id.item_image)
    protected ImageView questionImage;
    @BindView(R.id.item_imageWrap)
    protected CardView questionImageWrap;

    @BindView(R.id.discussion_authorName)
    protected TextView discussion_authorName;
    @BindView(R.id.discussion_profileSearchButton)
    protected Button profileSearchButton;
    @BindView(R.id.discussion_author_profilePicture)
    protected CircularImageView discussion_author_profilePicture;

    @BindView(R.id.add_comment_title)
    protected TextView addComm_title;

    @BindView(R.id.discussion_timestampTxt)
    protected RelativeTimeTextView discussion_timestampTxt;

    /**
     * The two mode buttons switch isSolutionMode. The selected one gets the primary color and the
     * other turns gray.
     */
    @BindView(R.id.add_comment_modeSolutionBtn)
    protected Button modeSolutionBtn;
    @BindView(R.id.add_comment_modeCommentBtn)
    protected Button modeCommentBtn;

    @BindView(R.id.deleteItemWrap)
    protected RelativeLayout deleteItemWrap;
    @BindView(R.id.deleteItemIcon)
    protected ImageView deleteItemIcon;
    @BindView(R.id.deleteItemButton)
    protected Button deleteItemButton;

    @BindView(R.id.editItemWrap)
    protected RelativeLayout editItemWrap;
    @BindView(R.id.editItemButton)
    protected Button editItemButton;

    @BindView(R.id.tabsWraper)
    protected AppBarLayout tabsWraper;

    /**
     * Visible only to the discussion's author, in place of rateUpBtn, with a sentence built from
     * the upvote count.
     */
    @BindView(R.id.rateUpMessage)
    protected TextView rateUpMessage;
    @BindView(R.id.rateUpBtn)
    protected RatingButton rateUpBtn;

    /**
     * A click calls onAnonymousToggled, which flips isAnonymous independently of the box's own
     * checked state. resetCommentInput and the cancel flow set both back to false.
     */
    @BindView(R.id.addAnonymousDiscCheckBox)
    protected CheckBox addAnonymousDiscCheckBox;
    @BindView(R.id.shareText)
    protected TextView shareText;
    @BindView(R.id.shareIcon)
    protected ImageView shareIcon;
    @BindView(R.id.shareDiscussion)
    protected RelativeLayout shareDiscussionLayout;


    /**
     * Mirrors whether the bookmark node exists. Only bookmarkListener sets it, once the database
     * reports a change, and onBookmarkClicked reads it to choose between writing null and writing
     * the discussion.
     */
    private Boolean isBookmarked = false;
    /**
     * Mirrors the subscription node. Only the subscription listener sets it, and
     * onNotificationClicked reads it to decide whether to unsubscribe or subscribe; before the
     * first callback it reads false.
     */
    private Boolean isSubscribed = false;

    /**
     * The last editor text the hashtag task processed. The task compares against it so that
     * identical text is not highlighted twice.
     */
    protected String lastHashTagText;
    /**
     * Built in the discussion load callback with a click listener that opens Explore search for
     * the tapped hashtag.
     */
    private PriredexHashTagHelper hashTagHelper;


    /**
     * Alias of this, used by the anonymous classes and lambdas when they need a Context or the
     * activity.
     */
    DiscussionActivity self = this;

    /**
     * A random value chosen once per activity instance. getViewTag returns it, and it is passed to
     * the FeedSolutionsValueListener and UserReactionListener_v2 constructors.
     */
    private long viewTag = new Random().nextLong();
    /**
     * One listener serves both buttons of the sign-in prompt in onAddCommentFabClicked and
     * forwards the button id to handleLoginDialog.
     */
    protected DialogInterface.OnClickListener loginDialogListener;

    /**
     * Built in loadDiscussionData as subscribedDiscussionUsers/<discussion uid>/<user uid>. The
     * value true means subscribed and null means not; the need/unreal handlers also write true
     * here.
     */
    protected DatabaseReference subscriptionRef;
    /**
     * This list is synchronized because listeners are added from callbacks and removed in
     * onStop and onDestroy.
     */
    protected List<Pair<Query, ValueEventListener>> activeListeners = Collections.synchronizedList(new ArrayList<Pair<Query, ValueEventListener>>());

    /**
     * Null until the single read in loadDiscussionData finds the node. onShareClicked checks for
     * null, while submitComment, loadSolutionList and the delete callback read its fields
     * directly.
     */
    protected Discussion discussion;

    /**
     * Defaults to true, so the editor starts in solution mode. While it is true, afterTextChanged
     * keeps the "EVO " prefix at the start of the text, and submitComment stores it on the new
     * comment.
     */
    boolean isSolutionMode = true;

    /**
     * Read by submitComment to replace the author's name and avatar on the comment and its
     * notification. Every reset of the input sets it back to false.
     */
    boolean isAnonymous = false;

    /**
     * setContentView must come before setupViews because ButterKnife.bind needs the inflated
     * views. The extras are read afterwards but still before onStart, which is the first place
     * discussionUid is used.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discussion);
        setupViews();


        try {
            Intent intent = getIntent();
            // getExtras returns null when the intent carries no extras. The resulting
            // NullPointerException is caught below and only logged, which leaves discussionUid
            // null.
            discussionUid = intent.getExtras().getString("discussionUid");
            // An absent "targetComment" extra gives null, so no scroll to a comment is attempted
            // later.
            targetCommentUid = intent.getExtras().getString("targetComment", null);
        } catch (NullPointerException npe) {
            Log.w("DiscussionAct", "No discussion Uid in param");
        } catch (Exception e) {
            Log.e("DiscussionAct", "Error while loading params; Message: " + e.getMessage(), e);
            Crashlytics.logException(e);
        }

        try {
            // setStatusBarColor exists only from API 21. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be
            // set for the window to paint the status bar color itself.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                // finally change the color
                window.setStatusBarColor(getResources().getColor(R.color.priredex_default));
            }
        } catch (Exception e) {
            Log.w("DiscussionAct", "Error occurred while setting status bar color; Message: " + e.getMessage(), e);
        }


    }

    /**
     * Binds the views, shows the loading state, wires every click and text handler, and postpones
     * the enter transition. The transition resumes from the discussion load callback, in both the
     * found and the not-found branch.
     */
    private void setupViews() {
        ButterKnife.bind(this);

        try {
            // getLayoutTransition returns null when the layout has no transition set. The
            // exception that follows is caught so the rest of the setup still runs.
            topWrap.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        } catch (Exception e) {
            Log.e("DiscussionAct", e.getMessage(), e);
        }

        final DiscussionActivity activity = this;

        // The loading state is cleared by hideLoading, which runs from the comments listener and
        // from supportStartPostponedEnterTransition, whichever comes first.
        showLoading();
        backButtonAnim.setOnClickListener(v -> activity.onBackClicked(v));
        notificationAnimButton.setOnClickListener(v -> activity.onNotificationClicked(v));
        addAnonymousDiscCheckBox.setOnClickListener(v -> activity.onAnonymousToggled(v));

        bookmarkAnimButton.setOnClickListener(v -> activity.onBookmarkClicked(v));

        // The feature flag only controls visibility. The share click listener below is attached in
        // both cases.
        if (FeatureConfigs.isFeatureEnabled(FeatureConfigKey.contentShareEnabled)) {
            shareDiscussionLayout.setVisibility(View.VISIBLE);
        } else {
            shareDiscussionLayout.setVisibility(View.GONE);
        }

        shareDiscussionLayout.setOnClickListener(v -> activity.onShareClicked(v));


        // Keeps the character counter in step with the editor, keeps the solution prefix in place,
        // and debounces hashtag highlighting on a background thread so spans are rebuilt only
        // after typing pauses.
        commentEditText.addTextChangedListener(new TextWatcher() {

            // These fields are volatile because the UI thread writes them and the debounce thread
            // reads them. pendingThread is non-null while a debounce thread is running, and a new
            // thread starts only when it is null.
            volatile String text;
            volatile long lastChangeTime;
            volatile Thread pendingThread;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Counter rule: lengths 0 to 550 use the default color and anything longer uses
                // the too-long color. For example, 551 characters show "551/550" in the warning
                // color, and empty text shows "0/550".
                if (s.length() > 0) {
                    if (s.length() <= 550) {
                        messageLength.setTextColor(ContextCompat.getColor(self, R.color.discussion_comment_lenght_default));
                    } else {
                        messageLength.setTextColor(ContextCompat.getColor(self, R.color.discussion_comment_lenght_too_long));
                    }
                    messageLength.setText(s.length() + "/550");
                } else {
                    messageLength.setText(s.length() + "/550");
                    messageLength.setTextColor(ContextCompat.getColor(self, R.color.discussion_comment_lenght_default));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // In solution mode, text that does not start with "evo " in any casing is replaced by
            // the formatted "EVO " prefix, the caret moves to the end, and the method returns
            // without scheduling highlighting. That setText fires this watcher again with the new
            // text.
            @Override
            public void afterTextChanged(Editable s) {
                text = String.valueOf(s);
                if (isSolutionMode) {
                    if (!s.toString().toLowerCase().startsWith("EVO ".toLowerCase())) {
                        commentEditText.setText(PriredexUtils.formatMessageHtml("EVO "));
                        Selection.setSelection(commentEditText.getText(), commentEditText.getText().length());
                        return;
                    }
                }

                Log.v("DiscussionAct", "Comment changed! Value: " + text);

                // Every edit moves lastChangeTime forward. A running debounce thread then keeps
                // waiting, so only the first edit in a burst starts a thread.
                lastChangeTime = System.currentTimeMillis();
                if (pendingThread == null)
                {
                    pendingThread = new Thread(hashTagCheckTask);
                    pendingThread.start();
                }

            }

            // Runs off the UI thread and waits until 950 ms pass with no edit. For example, edits
            // at 0 ms and 500 ms release it at about 1451 ms. It then processes the latest text
            // only if that text differs from lastHashTagText.
            private Runnable hashTagCheckTask = new Runnable() {
                @Override
                public void run() {

                    // waits until typing has paused for 950 ms
                    while ((System.currentTimeMillis() - lastChangeTime) <= 950) { }
                    Log.d("DiscussionAct", "(System.currentTimeMillis()-after)>950 ->  " +(System.currentTimeMillis()-lastChangeTime)+" > " +text);
                    // Cleared before the processing starts, so an edit made while the spans are
                    // being applied starts a fresh debounce thread.
                    pendingThread = null;
                    if (!String.valueOf(text).equals(lastHashTagText)) {
                        lastHashTagText = String.valueOf(text);
                        if (StringUtils.isEmpty(PriredexUtils.stripPrefixes(lastHashTagText))) {
                            Log.w("DiscussionAct", "Skipping initialization for empty string");
                        }
                        Log.v("DiscussionAct", "Setting hashtag spans...");
                        // The caret position is captured first and restored after helper.handle,
                        // so the user's cursor stays where it was while the spans are applied.
                        final int sel = commentEditText.getSelectionStart();

                        final PriredexHashTagHelper helper =
                                PriredexHashTagHelper.Creator.create(getResources().getColor(R.color.comm_hashtag), new PriredexHashTagHelper.OnHashTagClickListener() {
                                    @Override
                                    public void onHashTagClicked(String hashTag) {
                                        Log.v("DiscussionAct", "Hashtag clicked: " + hashTag);
                                    }
                                });


                        // The span work touches the EditText, so it is posted to the UI thread
                        // instead of running on this background thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                helper.handle(commentEditText);
                                commentEditText.setSelection(sel);
                            }
                        });
                    }
                }
            };
        });

        discussion_addCommentAnimButton.setOnClickListener(v -> activity.onAddCommentClicked(v));

        // The floating button does not open the inline editor. onAddCommentFabClicked either
        // prompts for sign-in or hands off to onResult, which starts the add-comment screen.
        addCommentFloatingButton.setOnClickListener(v -> activity.onAddCommentFabClicked(v));
        cancelAddingCommentBtn.setOnClickListener(v -> activity.onCancelCommentClicked(v));

        loginDialogListener = (dialog, which) -> {
            activity.handleLoginDialog(dialog, which);
        };

        // Seeds the editor with the prefix because solution mode is the default. The check in
        // afterTextChanged lowercases both sides, so this casing satisfies it.
        commentEditText.setText(PriredexUtils.formatMessageHtml("Evo "));

        menuPopupWrap.setOnClickListener(v -> activity.onMenuPopupDismissed(v));

        // Filled here so the menu visibility check below can run; loadDiscussionData reads the
        // user again on every onStart.
        if (currentUser == null) {
            currentUser = FirebaseAuth.getInstance().getCurrentUser();
        }

        // The menu with the edit and delete actions is hidden for anonymous Firebase users.
        if (currentUser != null && currentUser.isAnonymous()) {
            menuWrap.setVisibility(View.GONE);
        }

        menuAnimButton.setOnClickListener(v -> activity.onMenuShown(v));

        solutionOnClickInfoWrap_backButtonAnim.setOnClickListener(v -> activity.onSolutionInfoClosed(v));

        modeSolutionBtn.setOnClickListener(v -> activity.onSolutionModeSelected(v));
        modeCommentBtn.setOnClickListener(v -> activity.onCommentModeSelected(v));

        // canScrollVertically(-1) is true once the content has moved away from the top. The tab
        // bar then gets 10 of elevation to cast a shadow, and it goes back to 0 at the top.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (v.canScrollVertically(-1)) {
                    ViewCompat.setElevation(tabsWraper, 10f);
                } else {
                    ViewCompat.setElevation(tabsWraper, 0f);
                }
            }
        });

        try {
            // Held until the discussion data is bound, so a shared-element enter animation does
            // not play against an empty layout.
            supportPostponeEnterTransition();
        } catch (Exception e) {
            Log.e("DiscussionAct", e.getMessage(), e);
        }

    }

    /**
     * Goes through onBackPressed so the on-screen back button follows the same
     * editor-then-menu-then-exit order as the system back key.
     */
    private void onBackClicked(View v) {
        try {
            Log.v("DiscussionAct", "Back layout clicked!");
            onBackPressed();
        } catch (Exception e) {
            Log.e("DiscussionAct", "Error! Message: " + e.getMessage(), e);
        }
    }

    /**
     * Flips the subscription from the cached isSubscribed: null to unsubscribe, true to subscribe.
     * The subscription listener updates the flag after the write lands, so the logged "state" is
     * the value before the click.
     */
    private void onNotificationClicked(View v) {
        try {
            if (isSubscribed) {
                subscriptionRef.setValue(null);
                SnackbarUtils.showSnackbar(v, R.string.discussion_notif_unsubscribed);
            } else {
                subscriptionRef.setValue(true);
                SnackbarUtils.showSnackbar(v, R.string.discussion_notif_subscribed);
            }

            AnalyticsHub.getInstance().logEvent("ContSubscribeBtn",
                    "dscUid", discussionUid, "state", isSubscribed);

        } catch (Exception e) {
            Log.e("DiscussionAct", e.getMessage(), e);
        }
    }

    /**
     * Flips isAnonymous and swaps the colors: anonymous mode gets a black background and white
     * text, named mode gets white and black. A toast states which identity will be used. Any
     * exception leaves isAnonymous true.
     */
    private void onAnonymousToggled(final View v) {

        try {
            if(isAnonymous==true) {
                isAnonymous = false;
                scrollViewId.setBackgroundColor(Color.WHITE);
                addCommentWrap.setBackgroundColor(Color.WHITE);
                commentEditText.setTextColor(Color.BLACK);
                Toast.makeText(self, "Postujete kao " + currentUser.getDisplayName(), Toast.LENGTH_SHORT).show();
            }
            else {
                isAnonymous = true;
                scrollViewId.setBackgroundColor(Color.BLACK);
                addCommentWrap.setBackgroundColor(Color.BLACK);
                commentEditText.setTextColor(Color.WHITE);
                Toast.makeText(self, "Postujete kao anonimni korisnik", Toast.LENGTH_SHORT).show();
            }
        }catch(Exception e){
            Log.e("DiscussionAct",e.getMessage(),e);
            isAnonymous=true;
        }
    }

    /**
     * Writes the whole discussion object to bookmark it, or null to remove it. isBookmarked is not
     * changed here; bookmarkListener updates it and the icon when the database reports the change.
     */
    private void onBookmarkClicked(View v) {

        try {

            Log.i("DiscussionAct", "Changing bookmark status to " + (!isBookmarked));

            if (isBookmarked) {
                bookmarkRef.setValue(null);
                SnackbarUtils.showSnackbar(v, R.string.discussion_bookmark_removed);
            } else {
                bookmarkRef.setValue(discussion);
                SnackbarUtils.showSnackbar(v, R.string.discussion_bookmark_added);
            }

        } catch (Exception e) {
            Log.e("DiscussionAct", e.getMessage(), e);
        }

    }

    /**
     * Shows a loader on the share icon until onShareLinkCreated restores the normal icon in its
     * finally block. The solutionUid is logged as empty because the discussion itself is being
     * shared.
     */
    private void onShareClicked(View v) {

        // Nothing to share until the discussion has loaded.
        if (discussion == null) {
            return;
        }

        shareIcon.setImageResource(R.drawable.animated_loader);

        AnalyticsHub.getInstance().logEvent("ShareContent",
                "anchor", getScreenName(),
                "solutionUid", "",
                "dscUid", discussion.getUid()
        );

        shareDiscussion();


    }

    private void onAddCommentClicked(View v) {
        submitComment();
    }

    /**
     * Signed-out and anonymous users get a sign-in prompt whose buttons go to handleLoginDialog.
     * Everyone else is sent to onResult with the discussion uid.
     */
    private void onAddCommentFabClicked(View v) {
        Log.v("DiscussionAct", "AddComment clicked");
        try {
            FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
            if (currentUser == null || currentUser.isAnonymous()) {

                new AlertDialog.Builder(self).setCancelable(true)
                        .setMessage("Da biste mogli da postavljate komentare morate kreirati Evo nalog! Da li \u017eelite da se ulogujete?")
                        .setPositiveButton("Da!", loginDialogListener)
                        .setNegativeButton("Ne", loginDialogListener)
                        .create().show();

            } else {
                onResult(discussionUid);
            }
        } catch (Exception e) {
            Log.e("DiscussionAct", e.getMessage(), e);
        }
    }

    /**
     * Closes the inline editor. Text that is empty or is only the prefix in any casing, such as
     * "EVO ", closes at once. Text like "EVO hi" asks for confirmation first, and the keyboard is
     * hidden in both cases.
     */
    private void onCancelCommentClicked(View v) {

        try {

            hideKeyboard(self);
            // The flag and the checkbox are cleared before the dialog opens, so the snapshot in
            // wasAnonymous is the only record of the earlier choice.
            final boolean wasAnonymous = isAnonymous;
            isAnonymous = false;
            addAnonymousDiscCheckBox.setChecked(false);
            String txt = String.valueOf(commentEditText.getText());

            // The same rule as in onBackPressed applies: only a draft with real text asks for
            // confirmation. Answering "Ne" keeps the anonymous flag as the editor shows it.
            if (!StringUtils.isEmpty(txt) && !"evo ".equals(txt.toLowerCase())) {
                Log.v("DiscussionAct", "onBack while writing comment; Comment string: \"" + txt + "\"");

                DialogInterface.OnClickListener onDialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Hides the keyboard once through the cancel button's window and
                                // once through the activity, then clears the draft with
                                // resetCommentInput.
                                hideKeyboard(DiscussionActivity.this.self, DiscussionActivity.this.cancelAddingCommentBtn);
                                resetCommentInput();
                                hideKeyboard(DiscussionActivity.this.self);
                                DiscussionActivity.this.isAnonymous = false;
                                break;
                            case DialogInterface.BUTTON_NEGATIVE: // No button clicked // do nothing


                                Log.v("DiscussionAct", "Hiding popup canceled");
                                DiscussionActivity.this.isAnonymous = wasAnonymous;
                                addAnonymousDiscCheckBox.setChecked(wasAnonymous);

                                break;
                        }
                    }
                };

                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(self);
                builder
                        .setMessage(getString(R.string.discussion_comment_confirm_cancel))
                        .setPositiveButton("Da!", onDialogClickListener)
                        .setNegativeButton("Ne", onDialogClickListener).show();
            } else {
                resetCommentInput();

                hideKeyboard(self);
            }
        } catch (Exception e) {
            Log.e("DiscussionAct", e.getMessage(), e);
            Crashlytics.logException(e);
        }
    }

    /**
     * On "yes", signs out of both Firebase and the Facebook login, opens the landing page and
     * finishes this screen. The Facebook SDK is initialized first so that LoginManager can be
     * used. On "no", it only logs.
     */
    private void handleLoginDialog(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE: // Yes button clicked
                FirebaseAuth.getInstance().signOut();

                try {

                    FacebookSdk.sdkInitialize(self.getApplicationContext());
                    LoginManager.getInstance().logOut();
                } catch (Exception e) {
                    Log.e("DiscussionAct", e.getMessage(), e);
                }

                Intent i = new Intent(self, LandingPageActivity.class);

                // The self field is copied into a local Activity so that finish is called only
                // when that reference is non-null, after the landing page has been started.
                Activity self = null;
                try {
                    self = this.self;
                } catch (Exception e) {
                }
                startActivity(i);
                if (self != null) {
                    self.finish();
                }


                break;

            case DialogInterface.BUTTON_NEGATIVE: // No button clicked
                Log.v("DiscussionAct", "Skipping login");

                break;
        }
    }

    private void onMenuPopupDismissed(View v) {

        menuPopupWrap.setVisibility(View.GONE);

    }

    /**
     * Logs the menu opening with a details object built from the current discussion, then shows
     * the overlay.
     */
    private void onMenuShown(View v) {

        AnalyticsHub.getInstance().logEvent("MenuShowContent",
                "anchor", getScreenName(),
                "details", new ContentItemDetailsDto(discussion));

        menuPopupWrap.setVisibility(View.VISIBLE);
    }

    private void onSolutionInfoClosed(View v) {

        solutionOnClickInfoWrap.setVisibility(View.GONE);
    }


    /**
     * Switches to solution mode before editing the text, so the watcher accepts the new value.
     * Text that starts with "evo" in any casing is kept, other text gets the prefix ("hello"
     * becomes "EVO hello"), and empty text becomes just the prefix.
     */
    private void onSolutionModeSelected(View v) {
        try {

            isSolutionMode = true;
            modeSolutionBtn.setTextColor(getResources().getColor(R.color.colorPrimary));
            modeCommentBtn.setTextColor(Color.GRAY);
            if (!(StringUtils.isEmpty(String.valueOf(commentEditText.getText())))) {
                if (String.valueOf(commentEditText.getText()).toLowerCase().startsWith("evo")) {
                    Log.v("DiscussionAct", "Postoji komentar, ne menja se..");

                } else {
                    commentEditText.setText(PriredexUtils.formatMessageHtml("EVO " + commentEditText.getText()));
                    commentEditText.setSelection(commentEditText.getText().length());
                }
            } else {
                commentEditText.setText(PriredexUtils.formatMessageHtml("EVO "));
                commentEditText.setSelection(commentEditText.getText().length());
            }
            if (addComm_title != null) {
                addComm_title.setText(getString(R.string.add_comment_title_solution));
            }
        } catch (Exception e) {
            Log.e("DiscussionAct", e.getMessage(), e);
        }
    }

    /**
     * isSolutionMode is cleared first; otherwise the setText below would trigger the watcher,
     * which would put the prefix back. Only an exact uppercase "EVO " is removed: "EVO fix"
     * becomes "fix", while "Evo fix" is left alone.
     */
    private void onCommentModeSelected(View v) {
        try {

            isSolutionMode = false;
            modeCommentBtn.setTextColor(getResources().getColor(R.color.colorPrimary));
            modeSolutionBtn.setTextColor(Color.GRAY);
            String cmText = String.valueOf(commentEditText.getText());
            if (!StringUtils.isEmpty(cmText) && cmText.startsWith("EVO ")) {
                String noEvo = cmText.replaceFirst("EVO ", "");
                commentEditText.setText(noEvo);
                commentEditText.setSelection(commentEditText.getText().length());
            }

            if (addComm_title != null) {
                addComm_title.setText(getString(R.string.add_comment_title_comment));
            }
        } catch (Exception e) {
            Log.e("DiscussionAct", e.getMessage(), e);
        }

    }

    /**
     * Stores a ShareLink record under a key that push() generates on the client. It holds the
     * discussion uid and the sharing user's uid, and the completion callback turns that same key
     * into the public URL.
     */
    private void shareDiscussion() {

        final com.google.firebase.database.DatabaseReference shareLinks = rootRef.child("shareLinks");
        final ShareLink shareLink = new ShareLink(this.discussion.getUid(), null, currentUser.getUid(), System.currentTimeMillis());

        final String key = shareLinks.push().getKey();
        shareLinks.child(key).setValue(shareLink, (error, ref) -> onShareLinkCreated(shareLink, key, error, ref));


    }

    /**
     * Runs when the ShareLink write finishes. Success builds the link, raises the share count and
     * opens the system chooser, then returns. An error falls through to the snackbar, and the
     * finally block restores the icon in every case.
     */
    private void onShareLinkCreated(ShareLink shareLink, String key, DatabaseError error, com.google.firebase.database.DatabaseReference ref) {

        try {
            if (error == null) {
                final Context context = self;
                AnalyticsHub.getInstance().logEvent("ShareLinkCreated", "details", String.valueOf(shareLink));

                String shareBasePrefix = FeatureConfigs.getFeatureConfig(FeatureConfigKey.contentSharePrefix);
                String shareBase = "https://" + context.getString(R.string.sharing_link_host) + context.getString(R.string.sharing_link_path_prefix) + key;

                // A configured prefix is used only if it contains "{link}", which is replaced by
                // the built URL. For example, a prefix of "See {link} now" yields "See ", then the
                // URL, then " now".
                if (!StringUtils.isEmpty(shareBasePrefix) && shareBasePrefix.contains("{link}")) {
                    shareBase = shareBasePrefix.replace("{link}", shareBase);
                }


                // The count comes from the copy loaded when the screen opened: null becomes 1, and
                // 4 becomes 5. The same value is written to both the discussions node and the
                // feedItems node.
                if (discussion.getShareCount() != null) {
                    discussion.setShareCount(discussion.getShareCount() + 1);
                } else {
                    discussion.setShareCount(1);
                }
                rootRef.child("discussions").child(discussion.getUid()).child("shareCount").setValue(discussion.getShareCount());
                rootRef.child("feedItems").child(discussion.getUid()).child("shareCount").setValue(discussion.getShareCount());
                // The visible "(n)  SHARE" label updates only while the discussionShareVisible
                // flag is on; the database writes above happen regardless.
                if(FeatureConfigs.isFeatureEnabled(FeatureConfigKey.discussionShareVisible)){
                    if (discussion.getShareCount() != null && discussion.getShareCount() > 0) {
                        self.shareText.setText("(" + discussion.getShareCount() + ")  SHARE");

                        Log.d("DiscussionAct", "Share count, discussion: " + discussion.getUid() + discussion.getShareCount());
                    }
                }


                Log.i("DiscussionAct", "Share URL = " + shareBase);

                // Hands the URL to the system share chooser as plain text; the screen that
                // receives it is chosen by the user.
                ShareCompat.IntentBuilder.from(this.self)
                    .setType("text/plain")
                    .setChooserTitle(getResources().getString(R.string.sharing_share_title))
                    .setText(shareBase)
                    .startChooser();



                Log.v("DiscussionAct", "Share - done;");
                return;
            }


            // Reached only with a non-null error, because the success branch returns early. The
            // finally block below still resets the share icon.
            Log.v("DiscussionAct", "Error building link! Message: " + error.getMessage());
            SnackbarUtils.showSnackbar(shareDiscussionLayout, R.string.comm_loading_error);

        } catch (Exception e) {
            Log.e("DiscussionAct", "Error on share: " + e.getMessage(), e);
        } finally {
            try{
                shareIcon.setImageResource(R.drawable.d_share);
            }catch (Exception e){
                Log.w("DiscussionAct", "Error updating loading icon; Message:" + e.getMessage());
            }

        }


    }

    /**
     * Clears the anonymous choice and the draft, hides the editor, shows the floating button,
     * restores the normal colors and moves focus to the avatar so the EditText gives it up. In
     * solution mode, emptying the text fires the watcher, which puts the prefix back.
     */
    protected void resetCommentInput() {
        isAnonymous = false;
        addAnonymousDiscCheckBox.setChecked(false);
        commentEditText.setText("");
        addCommentTopWrap.setVisibility(View.GONE);
        addCommentFloatingButton.setVisibility(View.VISIBLE);
        discussion_author_profilePicture.requestFocus();

        scrollViewId.setBackgroundColor(Color.WHITE);
        addCommentWrap.setBackgroundColor(Color.WHITE);
        commentEditText.setTextColor(Color.BLACK);

        hideKeyboard(self);
    }

    /**
     * Loads on every start; onStop removes the recorded listeners, so the continuous updates run
     * only while the screen is visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Log.v("DiscussionAct", "OnStart");
        loadDiscussionData();
    }

    /**
     * Attaches the connection listener, one read of the discussion that fills the page, and one
     * read of authorUid for bookmark visibility. It then builds bookmarkRef and subscriptionRef
     * and attaches continuous listeners to comments, bookmark and subscription. The two references
     * are assigned synchronously, before any callback can use them.
     */
    protected void loadDiscussionData() {
        Log.v("DiscussionAct", "initData");
        this.rootRef = FirebaseDatabase.getInstance().getReference();
        currentUser = FirebaseAuth.getInstance().getCurrentUser();

        // .info/connected is the database client's own location that reports the connection state
        // as a boolean, and it fires again on every change.
        final DatabaseReference connectedRef = com.google.firebase.database.FirebaseDatabase.getInstance().getReference(".info/connected");
        ValueEventListener connectedListener = connectedRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                boolean connected = snapshot.getValue(Boolean.class);
                if (connected) {
                    Log.v("DiscussionAct", "Firebase is ONLINE");
                    connectionIssueWrap.setVisibility(View.GONE);
                } else {
                    Log.v("DiscussionAct", "Firebase is OFFLINE");
                    connectionIssueWrap.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                System.err.println("Listener was cancelled");
            }
        });
        // Recorded so that removeListeners can detach it; listeners that are not in this list are
        // not removed there.
        activeListeners.add(new Pair(connectedRef, connectedListener));

        // Comments live under discussionComments/<discussion uid>, ordered by each comment's
        // orderIndex child.
        discussionRef = this.rootRef.child("discussions/" + discussionUid);
        final Query commentsQuery =
                rootRef.child("discussionComments/" + discussionUid)
                        .orderByChild("orderIndex");
        // A one-time read, so later edits to the discussion are not reflected until the next
        // onStart. Everything that depends on the discussion's fields is configured inside this
        // callback.
        discussionRef.addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                try {
                    if (dataSnapshot.exists()) {
                        discussion = dataSnapshot.getValue(Discussion.class);
                        Log.d("DiscussionAct", "InitData: " + new com.google.gson.Gson().toJson(discussion));
                        if(FeatureConfigs.isFeatureEnabled(FeatureConfigKey.discussionShareVisible)) {

                            if (discussion.getShareCount() != null && discussion.getShareCount() > 0) {
                                shareText.setText("(" + discussion.getShareCount() + ")  SHARE");
                                Log.d("DiscussionAct", "Share count, discussion: " + discussion.getUid() + discussion.getShareCount());

                            }
                        }

                        // This listener is attached only after the discussion field is set,
                        // because its updates reach loadSolutionList, which reads the discussion's
                        // author fields. It shares commentsQuery with commentsListener below,
                        // which handles visibility and scrolling instead.
                        FeedSolutionsValueListener solutionsValueListener =
                                new FeedSolutionsValueListener(getViewTag(), DiscussionActivity.this, discussionUid);

                        commentsQuery.addValueEventListener(solutionsValueListener);
                        // Listeners recorded in activeListeners are removed in onStop and
                        // onDestroy; onStart attaches them again.
                        activeListeners.add(new Pair(commentsQuery, solutionsValueListener));

                        // Two analytics paths record the view. The Answers calls are wrapped
                        // separately so that an analytics failure does not stop the page setup.
                        AnalyticsHub.getInstance()
                                .logEvent("DiscussionDetails",
                                        "c_uid", discussionUid,
                                        "c_authorUid", discussion.getAuthorUid(),
                                        "c_title", discussion.getMessage()
                                );
                        try {
                            ContentViewEvent event = new ContentViewEvent()
                                    .putContentType("Discussion")
                                    .putContentId(discussionUid);

                            Answers.getInstance().logCustom(new CustomEvent("DiscussionView")
                                    .putCustomAttribute("authorUid", discussion.getAuthorUid())
                                    .putCustomAttribute("title", discussion.getMessage())
                                    .putCustomAttribute("discussionUid", discussion.getUid())
                            );

                            // The content name is the discussion text when it is present,
                            // otherwise the object's string form.
                            if (discussion != null && !StringUtils.isEmpty(discussion.getMessage())) {
                                event.putContentName(discussion.getMessage());
                            } else {
                                event.putContentName(String.valueOf(discussion));
                            }

                            Answers.getInstance().logContentView(event);

                        } catch (Exception e) {
                            Log.w("DiscussionAct", "Analytics error: " + e.getMessage(), e);
                        }

                        // A hashtag tap with a non-empty tag opens Explore with "#" plus the tag
                        // as the search query, closes the menu overlay and logs the click with
                        // "disc" as its source.
                        hashTagHelper = PriredexHashTagHelper.Creator.create(getResources().getColor(R.color.comm_hashtag), new PriredexHashTagHelper.OnHashTagClickListener() {
                            @Override
                            public void onHashTagClicked(String hashTag) {
                                Log.v("DiscussionAct", "Hashtag clicked: " + hashTag);
                                if (!StringUtils.isEmpty(hashTag)) {
                                    Context context = DiscussionActivity.this.discussion_questionMessage.getContext();
                                    Intent intent = new Intent(context, ExplorePageActivity.class);
                                    intent.putExtra("searchQuery", "#" + hashTag);

                                    context.startActivity(intent);
                                    DiscussionActivity.this.menuPopupWrap.setVisibility(View.GONE);

                                    AnalyticsHub.getInstance().logEvent("HashtagClicked", "h_name", hashTag, "h_from", "disc");
                                }

                            }
                        });

                        // Opens the author's profile only when an author name is present and the
                        // discussion is not marked anonymous. For an anonymous discussion the
                        // intent stays null and nothing starts.
                        profileSearchButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (!StringUtils.isEmpty(discussion.getAuthorName())) {
                                        Context context = discussion_questionMessage.getContext();


                                        Intent intent = null;

                                        Log.v("DiscussionAct", "User profile clicked! Anonymous: " + discussion.getAnonymous() + "; Author UID = " + discussion.getAuthorUid());
                                        if (discussion.getAnonymous() != null && discussion.getAnonymous().equals(true)) {
                                            Log.w("DiscussionAct", "Skipping search for anonymous user;");
                                        } else {
                                            intent = new Intent(context, ProfileActivity.class);
                                            intent.putExtra("userUid", discussion.getAuthorUid());
                                        }

                                        if (intent != null) {
                                            context.startActivity(intent);
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.e("DiscussionAct", e.getMessage(), e);
                                }
                            }
                        });


                        // The links are set up first, and the prefix highlight is then applied to
                        // the text that the link setup produced.
                        PriredexUtils.setupAutoLink(discussion_questionMessage, discussion.getMessage());
                        PriredexUtils.highlightPrefix(discussion_questionMessage);

                        // The name is always shown when present, but it becomes a link to the
                        // profile only for discussions that are not anonymous.
                        if (!StringUtils.isEmpty(discussion.getAuthorName())) {
                            discussion_authorName.setText(discussion.getAuthorName());

                            if (discussion.getAnonymous() == false)
                                discussion_authorName.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Log.v("DiscussionAct", "Profile name clicked...");
                                        Intent intent = new Intent(self, ProfileActivity.class);
                                        intent.putExtra("userUid", discussion.getAuthorUid());
                                        startActivity(intent);
                                    }
                                });
                        }

                        // Loads the avatar with Picasso, fitted to the view. On a
                        // NullPointerException the load is retried without fit(); any other
                        // failure is only logged. The placeholder and the error image are both the
                        // default avatar.
                        try {
                            if (!StringUtils.isEmpty(discussion.getAuthorAvatarLink())) {

                                Picasso
                                        .with(self)
                                        .load(discussion.getAuthorAvatarLink())
                                        .placeholder(R.drawable.i_default_avatar)
                                        .error(R.drawable.i_default_avatar)
                                        .fit()
                                        .into(discussion_author_profilePicture);

                            }
                        } catch (NullPointerException npe) {
                            try {
                                Picasso
                                        .with(self)
                                        .load(discussion.getAuthorAvatarLink())
                                        .placeholder(R.drawable.i_default_avatar)
                                        .error(R.drawable.i_default_avatar)
                                        .into(discussion_author_profilePicture);
                            } catch (Exception e) {
                                Log
                                        .e("DiscussionAct", "Error loading image! Img: " + discussion.getAuthorAvatarLink()
                                                + "" + "Holder: " + discussion_author_profilePicture +
                                                "; Message: " + e.getMessage(), e);
                            }


                        } catch (Exception e) {
                            Log
                                    .e("DiscussionAct", "Error loading image! Img: " + discussion.getAuthorAvatarLink()
                                            + "" +
                                            "Holder: " + discussion_author_profilePicture +
                                            "; Message: " + e.getMessage(), e);
                        }

                        // The image and its card are shown and loaded with Glide only for a
                        // non-empty URL; otherwise both are hidden. The full-screen click handler
                        // below is attached in either case, with the same URL.
                        final String imgUrl = discussion.getQuestionImageUrl();
                        if (!StringUtils.isEmpty(imgUrl)) {
                            Log.v("DiscussionAct", "Has image attachment; URL = " + imgUrl);

                            questionImage.setVisibility(View.VISIBLE);
                            questionImageWrap.setVisibility(View.VISIBLE);

                            Glide.with(DiscussionActivity.this).load(imgUrl)
                                    .apply(new RequestOptions()
                                            .placeholder(R.drawable.i_img_loading)
                                            .fitCenter()
                                    )
                                    .into(questionImage);

                            questionImage.invalidate();
                        } else {
                            questionImage.setVisibility(View.GONE);
                            questionImageWrap.setVisibility(View.GONE);

                        }
                        // Here this is the enclosing ValueEventListener, whose own openFullscreen
                        // method starts the image viewer.
                        imageBtn.setOnClickListener(v -> this.openFullscreen(imgUrl, v));

                        // The reaction label shows the upvote count only when it is above zero; a
                        // null count or zero shows an empty label.
                        if (getReaction1Button() != null) {


                            if (discussion.getUpvotes() != null) {
                                if (discussion.getUpvotes() > 0) {
                                    getReaction1Button().setLabel(String.valueOf(discussion.getUpvotes()));
                                } else {
                                    getReaction1Button().setLabel("");
                                }

                            } else {
                                getReaction1Button().setLabel("");
                            }

                            // The author cannot react to their own discussion, so the button is
                            // hidden and a message is chosen by count: zero or null, exactly one,
                            // or "n korisnika" for more (5 gives "5 korisnika ..."). Other users
                            // see the button and no message.
                            if (currentUser.getUid().equals(discussion.getAuthorUid())) {
                                rateUpBtn.setVisibility(View.GONE);
                                if (discussion.getUpvotes() != null) {
                                    if (discussion.getUpvotes() == 0) {
                                        rateUpMessage.setText("Za sada niko nije rekao \"Hoću i ja!\"");
                                    } else if (discussion.getUpvotes() == 1) {
                                        rateUpMessage.setText("Jedan korisnik je na ovo rekao \"Hoću i ja!\"");
                                    } else {
                                        rateUpMessage.setText(discussion.getUpvotes() + " korisnika je reklo \"Hoću i ja!\"");
                                    }
                                    rateUpMessage.setVisibility(View.VISIBLE);
                                } else {
                                    rateUpMessage.setText("Za sada niko nije rekao \"Hoću i ja!\"");
                                    rateUpMessage.setVisibility(View.VISIBLE);
                                }
                            } else {
                                rateUpBtn.setVisibility(View.VISIBLE);
                                rateUpMessage.setVisibility(View.GONE);
                            }
                        }


                        // UserReactionListener_v2 reads this user's entry under
                        // discussionRatings/<discussion>/<user> once, with this activity, its view
                        // tag and the "feedDsc" key.
                        rootRef.child("discussionRatings")
                                .child(discussion.getUid() + "/" + currentUser.getUid()).addListenerForSingleValueEvent(new UserReactionListener_v2(self, getViewTag(), "feedDsc"));

                        // Because && binds tighter than ||, delete is shown either to the author
                        // (when the author uid is non-empty) or to anyone while admin mode is on.
                        if (!StringUtils.isEmpty(discussion.getAuthorUid()) && currentUser.getUid().equals(discussion.getAuthorUid())
                                || PriredexUtils.isAdminModeOn()) {
                            deleteItemWrap.setVisibility(View.VISIBLE);
                            deleteItemIcon.setVisibility(View.VISIBLE);
                            deleteItemButton.setVisibility(View.VISIBLE);
                            deleteItemButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    confirmDeleteDiscussion();
                                }
                            });

                        } else {
                            deleteItemWrap.setVisibility(View.GONE);
                        }

                        // Edit is shown to the author or in admin mode, and opens the edit screen
                        // for this discussion's uid.
                        if (currentUser.getUid().equals(discussion.getAuthorUid()) || PriredexUtils.isAdminModeOn()) {
                            editItemWrap.setVisibility(View.VISIBLE);
                            editItemButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Log.v("DiscussionAct", "Editing discussion: " + discussionUid);
                                    try {
                                        final Context context = editItemWrap.getContext();

                                        final Intent intent = new Intent(context, EditDiscussionActivity.class);
                                        intent.putExtra("discussionUid", discussionUid);
                                        context.startActivity(intent);

                                    } catch (Exception e) {
                                        Log.e("DiscussionAct", e.getMessage(), e);
                                    }
                                }
                            });
                        } else {
                            editItemWrap.setVisibility(View.GONE);
                        }


                        // The need and unreal counters show the stored totals, with null shown as
                        // "0". Per-user markers live under userNeedDiscussion and
                        // userUnrealDiscussion keyed by user and discussion. Each click handler is
                        // attached only after its marker is read, so the buttons do nothing until
                        // then.
                        try {

                            if (discussion.getNeeded() != null) {
                                needBtn.setText(String.valueOf(discussion.getNeeded()));
                            } else {
                                needBtn.setText("0");
                            }
                            if (discussion.getUnreal() != null) {
                                unrealBtn.setText(String.valueOf(discussion.getUnreal()));
                            } else {
                                unrealBtn.setText("0");
                            }

                            final com.google.firebase.database.DatabaseReference userNeedRef = rootRef.child("userNeedDiscussion/" + currentUser.getUid() + "/" + discussion.getUid());
                            final com.google.firebase.database.DatabaseReference userUnrealRef = rootRef.child("userUnrealDiscussion/" + currentUser.getUid() + "/" + discussion.getUid());

                            userNeedRef.addListenerForSingleValueEvent(new ValueEventListener() {

                                @Override
                                public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                                    if (snapshot.exists()) {
                                        needBtn.setActive(true);
                                    } else {
                                        needBtn.setActive(false);
                                    }
                                    Log.v("DiscussionAct", "Initializing need btn; Active: " + snapshot.exists() + "; Total:" + needBtn.getTextPrefix());

                                    // The new total comes from the button's current text. For
                                    // example, an inactive button showing "3" becomes active and
                                    // "4", writes needed=4 and subscribes the user. An active
                                    // button showing "3" becomes "2" and clears the marker, and a
                                    // count of 0 is not lowered.
                                    needBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {


                                                final com.google.firebase.database.DatabaseReference neededRef = DiscussionActivity.this.rootRef.child("discussions")
                                                        .child(discussion.getUid()).child("needed");
                                                final Integer currentCount = Integer.parseInt(needBtn.getTextValue());

                                                if (needBtn.isActive()) {
                                                    needBtn.setActive(false);
                                                    userNeedRef.setValue(null);
                                                    if (currentCount > 0) {
                                                        needBtn.setText(String.valueOf(currentCount - 1));
                                                        neededRef.setValue(currentCount - 1);
                                                    }

                                                } else {
                                                    needBtn.setActive(true);
                                                    userNeedRef.setValue(true);
                                                    needBtn.setText(String.valueOf(currentCount + 1));
                                                    neededRef.setValue(currentCount + 1);

                                                    // also, subscribe automatically
                                                    subscriptionRef.setValue(true);
                                                }
                                            } catch (Exception e) {
                                                Log.e("DiscussionAct", e.getMessage(), e);
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onCancelled(DatabaseError error) {
                                    Log.e("DiscussionAct", "Error on initializing needBtn; " + error.getMessage());
                                }
                            });

                            userUnrealRef.addListenerForSingleValueEvent(new ValueEventListener() {

                                @Override
                                public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                                    if (snapshot.exists()) {
                                        unrealBtn.setActive(true);
                                    } else {
                                        unrealBtn.setActive(false);
                                    }

                                    Log.v("DiscussionAct", "Initializing unreal btn; Active: " + snapshot.exists() + "; Total:" + unrealBtn.getTextPrefix());

                                    // Same toggle as the need button, applied to the "unreal"
                                    // counter, the userUnrealDiscussion marker and the automatic
                                    // subscription.
                                    unrealBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {


                                                final com.google.firebase.database.DatabaseReference unrealRef = DiscussionActivity.this.rootRef.child("discussions")
                                                        .child(discussion.getUid()).child("unreal");
                                                final Integer currentCount = Integer.parseInt(unrealBtn.getTextValue());

                                                if (unrealBtn.isActive()) {
                                                    unrealBtn.setActive(false);
                                                    userUnrealRef.setValue(null);
                                                    if (currentCount > 0) {
                                                        unrealBtn.setText(String.valueOf(currentCount - 1));
                                                        unrealRef.setValue(currentCount - 1);
                                                    }

                                                } else {
                                                    unrealBtn.setActive(true);
                                                    userUnrealRef.setValue(true);
                                                    unrealBtn.setText(String.valueOf(currentCount + 1));
                                                    unrealRef.setValue(currentCount + 1);
                                                    // also, subscribe automatically
                                                    subscriptionRef.setValue(true);
                                                }
                                            } catch (Exception e) {
                                                Log.w("DiscussionAct", e.getMessage(), e);
                                            }
                                        }
                                    });

                                }

                                @Override
                                public void onCancelled(DatabaseError error) {
                                    Log.e("DiscussionAct", "Error: " + error.getMessage());
                                    SnackbarUtils.showSnackbar(scrollView, R.string.comm_loading_error);

                                }
                            });
                        } catch (Exception e) {
                            Log.e("DiscussionAct", e.getMessage(), e);
                        }


                        // Fill comments

                        LinearLayoutManager mLayoutManager = new LinearLayoutManager(self);
                        // This manager is in place until loadSolutionList installs a fresh one.
                        // Turning off nested scrolling lets the list move with the outer scroll
                        // view instead of scrolling on its own.
                        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                        mLayoutManager.setAutoMeasureEnabled(true);

                        commentsList.setLayoutManager(mLayoutManager);
                        commentsList.setNestedScrollingEnabled(false);

                        try {
                            // Data is bound, so the postponed transition can run. The overridden
                            // method also hides the loading state and restores focus.
                            supportStartPostponedEnterTransition();
                        } catch (Exception e) {
                            Log.e("DiscussionAct", "Error resuming transaction animation: " + e.getMessage(), e);
                        }
                    } else {
                        // The node does not exist. The transition is still resumed so the screen
                        // does not stay frozen, and a non-cancelable dialog is shown whose OK
                        // finishes the activity.
                        Log.e("DiscussionAct", "Non-existent discussion! Please check! Node: " + discussionRef);
                        try {
                            supportStartPostponedEnterTransition();
                        } catch (Exception e) {
                            Log.e("DiscussionAct", "Error resuming transaction animation: " + e.getMessage(), e);
                        }
                        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(self);
                        alertDialogBuilder.setMessage(R.string.common_data_not_found_message);
                        alertDialogBuilder.setTitle(R.string.common_data_not_found_title);
                        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    Log.e("DiscussionAct", "Dialog OK; Finishing activity");

                                    finish();

                                } catch (Exception e) {
                                    Log.e("DiscussionAct", "Error finishing activity! Message: " + e.getMessage(), e);
                                }
                            }
                        });
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.create().show();
                    }

                } catch (Exception e) {
                    Log.e("DiscussionAct", e.getMessage(), e);
                    Crashlytics.logException(e);
                }
            }

            // Opens the image viewer with the URL and a "commonPhoto" type, animating
            // questionImageWrap as the shared element under its transition name.
            private void openFullscreen(String imgUrl, View v) {
                try {
                    Intent intent = new Intent(DiscussionActivity.this, FullscreenImageActivity.class);
                    intent.putExtra("imgUrl", imgUrl);
                    intent.putExtra("type", "commonPhoto");

                    ActivityOptionsCompat options = ActivityOptionsCompat.
                            makeSceneTransitionAnimation(DiscussionActivity.this.self,

                                    questionImageWrap,
                                    ViewCompat.getTransitionName(questionImageWrap));

                    startActivity(intent, options.toBundle());

                } catch (Exception e) {
                    Log.e("DiscussionAct", "Error loading popup! Message: " + e.getMessage(), e);

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Only logged; no message is shown to the user for a failed discussion read.
                Log.e("DiscussionAct", "Error loading data!" + databaseError.getDetails());
            }
        });

        // Hides the bookmark controls for the author and shows them otherwise, including when the
        // authorUid node is missing.
        discussionRef.child("authorUid").addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {

                try {
                    boolean isAuthor = false;
                    if (snapshot.exists()) {
                        String authorUid = snapshot.getValue(String.class);
                        if (currentUser.getUid().equals(authorUid)) {
                            isAuthor = true;
                        }
                    }

                    if (isAuthor) {
                        bookmarkAnimButton.setVisibility(View.GONE);
                        discussion_bookmarkIcon.setVisibility(View.GONE);
                        discussion_bookmarkWrap.setVisibility(View.GONE);
                    } else {
                        bookmarkAnimButton.setVisibility(View.VISIBLE);
                        discussion_bookmarkIcon.setVisibility(View.VISIBLE);
                        discussion_bookmarkWrap.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    Log.e("DiscussionAct", e.getMessage(), e);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e("DiscussionAct", "Bookmark not loaded - " + databaseError);
            }
        });


        // Both references are keyed by the current user, and the subscription path continues in
        // the statement below.
        bookmarkRef = rootRef.child("userMySavedDiscussions/" + currentUser.getUid() + "/" + this.discussionUid);

        /** subscription **/
        subscriptionRef = rootRef
                .child("subscribedDiscussionUsers")
                .child(this.discussionUid)
                .child(currentUser.getUid());

        // Each update shows the floating button and ends the loading state. With comments present,
        // it hides the empty placeholder and 450 ms later looks up targetCommentUid in the adapter
        // that the other listener on this query builds. With no comments, it shows the placeholder
        // and hides the header.
        ValueEventListener commentsListener = commentsQuery.addValueEventListener(new ValueEventListener() {

            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {

                final DiscussionActivity self = DiscussionActivity.this;
                self.addCommentFloatingButton.setVisibility(View.VISIBLE);
                self.hideLoading();
                if (dataSnapshot.exists()) {
                    self.discussion_noCommentsWrap.setVisibility(View.GONE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int position = findItemPosition(commentsAdapter, targetCommentUid);
                            // findItemPosition returns 0 both for "not found" and for the first
                            // item, so only targets at index 1 or later scroll. For a target at
                            // index 3, the list scrolls to 3 and the outer view scrolls to that
                            // child's y coordinate.
                            if (position != 0) {
                                self.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Log.v("DiscussionAct", "Scrolling to position: " + position);

                                            commentsList.scrollToPosition(position);
                                            commentsList.smoothScrollToPosition(position);

                                            View focusedView = commentsList.getChildAt(position);
                                            Log.v("DiscussionAct", "Focused view: " + focusedView);
                                            Float yCoord = focusedView.getY();
                                            Log.v("DiscussionAct", "Y cord: " + yCoord);
                                            scrollView.smoothScrollTo(0, yCoord.intValue());
                                        } catch (Exception e) {
                                            Log.e("DiscussionAct", "Error on item scroll! Message:  " + e.getMessage(), e);
                                        }
                                    }
                                });
                            }
                        }

                    }, 450);
                } else {
                    self.discussion_noCommentsWrap.setVisibility(View.VISIBLE);
                    self.commentsHeader.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log
                        .e("DiscussionAct", "Error while adding comment! Message: " + databaseError);
                SnackbarUtils.showSnackbar(commentsHeader, R.string.comm_loading_data_issue);
            }
        });
        activeListeners.add(new Pair(commentsQuery, commentsListener));

        // Keeps isBookmarked and the bookmark icon in step with whether the node exists, on every
        // change.
        ValueEventListener bookmarkListener = bookmarkRef.addValueEventListener(new ValueEventListener() {

            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    Log.v("DiscussionAct", "Discussion UID " + discussionUid + " IS BOOKMARKED by user " + currentUser.getUid());

                    discussion_bookmarkIcon.setImageResource(R.drawable.d_main_bookmark_active);
                    isBookmarked = true;
                } else {
                    Log.v("DiscussionAct", "Discussion UID " + discussionUid + " is not bookmarked by user " + currentUser.getUid());
                    discussion_bookmarkIcon.setImageResource(R.drawable.d_main_bookmark_inactive);
                    isBookmarked = false;
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e("DiscussionAct", "Error while loading bookmark info! Message: " + databaseError.getDetails());
            }
        });
        activeListeners.add(new Pair(bookmarkRef, bookmarkListener));


        // The subscription controls appear on the first callback. The state counts as subscribed
        // only when the node exists and holds true.
        ValueEventListener subscriptionValueListener = new ValueEventListener() {

            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                try {
                    notificationIcon.setVisibility(View.VISIBLE);
                    notificationAnimButton.setVisibility(View.VISIBLE);

                    boolean isSubscribedLocal = false;
                    if (dataSnapshot.exists()) {
                        if (dataSnapshot.getValue(Boolean.class)) {
                            isSubscribedLocal = true;
                        }
                    }

                    if (isSubscribedLocal) {
                        Log.v("DiscussionAct", "Discussion UID " + discussionUid + " IS subscribed by user " + currentUser.getUid());
                        notificationIcon.setImageResource(R.drawable.i_subscribe_active);
                        DiscussionActivity.this.isSubscribed = true;
                    } else {
                        Log.v("DiscussionAct", "Discussion UID " + discussionUid + " is not subscribed by user " + currentUser.getUid());
                        notificationIcon.setImageResource(R.drawable.i_subscribe_inactive);
                        DiscussionActivity.this.isSubscribed = false;
                    }

                } catch (Exception e) {
                    Log.e("DiscussionAct", e.getMessage(), e);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e("DiscussionAct", "Error while loading subscription info; Message: " + databaseError.getDetails());
            }
        };

        subscriptionRef.addValueEventListener(subscriptionValueListener);
        activeListeners.add(new Pair(subscriptionRef, subscriptionValueListener));
    }

    /**
     * SHOW_IMPLICIT requests the keyboard for the given field, and the window mode asks the system
     * to keep it visible. Validation failures in submitComment use this to bring the keyboard
     * back.
     */
    protected void forceShowKeyboard(EditText v) {
        try {
            InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            keyboard.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } catch (Exception e) {
            Log.e("DiscussionAct", "Error while showing keyboard! Message: " + e.getMessage(), e);
            Crashlytics.logException(e);
        }
    }

    /**
     * Validates the text after stripPrefixes: a stripped length under 2 or over 550 is rejected
     * with a snackbar and the keyboard is shown again. The counter in the editor counts the raw
     * text, prefix included, so it can read above 550 while the stripped text still passes.
     */
    protected void submitComment() {
        String txt = null;
        try {
            String comment = String.valueOf(this.commentEditText.getText());
            Log.d("DiscussionAct", "Adding commend; Text = " + comment);

            // strip prefixes
            txt = PriredexUtils.stripPrefixes(comment);

            // validation
            if (StringUtils.isEmpty(txt) || txt.length() < 2) {
                SnackbarUtils.showSnackbar(discussion_addCommentAnimButton, "Molimo unestite tekst.", addCommentWrap);
                AnalyticsHub.getInstance()
                        .logEvent("CommentTooShort", "comment_text", txt);

                forceShowKeyboard(this.commentEditText);
                return;
            } else if (txt.length() > 550) {
                SnackbarUtils.showSnackbar(discussion_addCommentAnimButton, "Tekst ne moze biti du\u017ei od 550 karaktera.", addCommentWrap);
                AnalyticsHub.getInstance()
                        .logEvent("CommentTooLong", "comment_text", comment, "comment_length", comment.length());
                forceShowKeyboard(this.commentEditText);
                return;
            }

            hideKeyboard(self);

            AnalyticsHub.getInstance()
                    .logEvent("AddComment", "discussionUid", discussionUid, "text", String.valueOf(comment), "commentUi", "discussion");


            // One key generated by push() is used for the comment node, the copy under
            // userMyComments and the comment reference in the pending notification.
            final com.google.firebase.database.DatabaseReference commentsRef = this.rootRef.child("discussionComments/" + this.discussionUid);

            String key = commentsRef.push().getKey();
            final FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
            String uid = currentUser.getUid();
            Long time = System
                    .currentTimeMillis();


            // The stored message is the raw editor text with its prefix. The comment records
            // isSolutionMode and isAnonymous, and when posting anonymously the name and avatar are
            // replaced with "Anonymous" and the anonymous logo URL.
            final DiscussionComment feedSolution =
                    new DiscussionComment(key, CurrentUser
                            .getInstance().getFirstName(), uid, time, CurrentUser
                            .getInstance().getFirstName(), CurrentUser
                            .getInstance().getAvatar(), comment, null, null, isSolutionMode, null, this
                            .discussionUid, isAnonymous);

            feedSolution.setAnonymous(isAnonymous);
            if(isAnonymous) {
                feedSolution.setAuthorName("Anonymous");
                feedSolution.setAuthorAvatarLink(PriredexUtils.getAnonymousLogoUrl());
            }
            feedSolution.setAnonymous(isAnonymous);

            Log.i("DiscussionAct", "Adding comment: " + new com.google.gson.Gson().toJson(feedSolution));

            commentsRef.child(key).setValue(feedSolution);


            // Queues a "newComment" notification that carries the discussion uid, the comment key
            // and the comment text. It is anonymized the same way as the comment.
            String pendingNotifKey = rootRef.child("pendingNotifications").push().getKey();

            PendingNotification pendingNotification = new PendingNotification(
                    "newComment", discussionUid, key,
                    uid, CurrentUser
                    .getInstance().getFirstName(), feedSolution.getMessage(), feedSolution.getMessage(), CurrentUser
                    .getInstance().getAvatar(), time

            );
            if(isAnonymous) {
                pendingNotification.setAuthorName("Anonymous");
                pendingNotification.setAuthorAvatarLink(PriredexUtils.getAnonymousLogoUrl());
            }
            rootRef.child("pendingNotifications/" + pendingNotifKey).setValue(pendingNotification);

            // Commenting subscribes the author of the comment to the discussion.
            rootRef.child("subscribedDiscussionUsers/" + discussionUid + "/" + currentUser.getUid()).setValue(true);
            rootRef.child("userMyComments").child(currentUser.getUid()).child(key).setValue(feedSolution);

            Log.v("DiscussionAct", "Dodaje se komentar: " + feedSolution);

            // None of the writes above is awaited; the input is cleared, the page scrolls to the
            // bottom and the editor is reset right away.
            commentEditText.setText("");
            scrollView.fullScroll(NonFocusingSupportNestedScrollView.FOCUS_DOWN);
            scrollView.scrollTo(0, scrollView.getBottom());

            discussion_noCommentsWrap.setVisibility(View.GONE);

            resetCommentInput();
            addCommentFloatingButton.setVisibility(View.VISIBLE);
            hideKeyboard(self);

            Integer totalComments = discussion.getTotalComments();
            if (totalComments == null) {
                totalComments = 0;
            }
            totalComments++;

            // The discussion's stored comment count is updated by this task, which receives only
            // the discussion uid.
            new UpdateDiscussionCommentsNoTask().execute(discussionUid);

        } catch (Exception e) {
            Log.e("DiscussionAct", e.getMessage(), e);
            Crashlytics.logException(e);
        }

    }

    @Override
    public void supportPostponeEnterTransition() {
        super.supportPostponeEnterTransition();
        Log.v("DiscussionAct", "supportPostponeEnterTransition");
    }

    /**
     * Called from the discussion load callback. Besides resuming the transition, it hides the
     * loading state and moves focus away from the editor.
     */
    @Override
    public void supportStartPostponedEnterTransition() {
        super.supportStartPostponedEnterTransition();
        Log.v("DiscussionAct", "supportStartPostponedEnterTransition");

        hideLoading();
        restoreFocus();

    }

    /**
     * Back is handled in this order: an open editor (confirm when real text is present, otherwise
     * reset), then an open menu overlay, then the default behavior. A draft of only "Evo " closes
     * without a dialog.
     */
    @Override
    public void onBackPressed() {

        try {

            if (addCommentTopWrap.getVisibility() == View.VISIBLE) {

                String comment = String.valueOf(commentEditText.getText());

                if (!StringUtils.isEmpty(comment) && !"evo ".equals(comment.toLowerCase())) {
                    Log.v("DiscussionAct", "onBack while writing comment; ");

                    DialogInterface.OnClickListener onDialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    resetCommentInput();

                                    AnalyticsHub.getInstance()
                                            .logEvent("CommentCancelDialogPositive", "comment_string", comment);

                                    break;
                                case DialogInterface.BUTTON_NEGATIVE: // No button clicked // do nothing


                                    Log.v("DiscussionAct", "Hiding popup canceled");

                                    break;
                            }
                        }
                    };

                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(self);
                    builder
                            .setMessage(getString(R.string.discussion_comment_confirm_cancel))
                            .setPositiveButton("Da!", onDialogClickListener)
                            .setNegativeButton("Ne", onDialogClickListener).show();

                } else {
                    Log.v("DiscussionAct", "onBackPressed and no txt; Hiding popup;");
                    resetCommentInput();

                }
            } else {

                if (menuPopupWrap.getVisibility() == View.VISIBLE) {
                    menuPopupWrap.setVisibility(View.GONE);
                } else {
                    super.onBackPressed();

                }
            }

        } catch (Exception e) {
            Log.e("DiscussionAct", "Error: " + e.getMessage(), e);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v("DiscussionAct", "onResume");
        // Runs on every resume, so returning from another screen does not leave the keyboard open
        // over the page.
        restoreFocus();
    }

    /**
     * Moves focus to the avatar and hides the keyboard. If the inline editor is open, the EditText
     * gets focus back, and the keyboard stays hidden.
     */
    protected void restoreFocus() {
        try {

            if (discussion_author_profilePicture != null) {
                discussion_author_profilePicture.requestFocus();

            }
            hideKeyboard(self);

            if (addCommentTopWrap != null && addCommentTopWrap.getVisibility() == View.VISIBLE) {
                Log.v("DiscussionAct", "Restoring textbox focus");
                commentEditText.requestFocus();

            }
        } catch (Exception e) {
            Log.e("DiscussionAct", e.getMessage(), e);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its configured fonts to the
        // views this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * On "Da", a copy of the discussion is written to deletedDiscussions, the discussions node is
     * set to null and the activity finishes without waiting. When the removal succeeds, the
     * callback clears the feedItems and editorsPicks entries and writes the discussion to
     * toDeleteDiscussions.
     */
    protected void confirmDeleteDiscussion() {
        try {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE: {

                            final com.google.firebase.database.DatabaseReference discussionNode =
                                    DiscussionActivity.this.rootRef.child("discussions").child(discussionUid);

                            final com.google.firebase.database.DatabaseReference deletedDiscussionNode = DiscussionActivity.this.rootRef.child("deletedDiscussions/" + discussionUid);
                            deletedDiscussionNode.setValue(discussion);

                            discussionNode.setValue(null, (error, ref) -> onDeleteComplete(error, ref));
                            finish();
                        }
                        break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            //No button clicked
                            break;
                    }
                }

                private void onDeleteComplete(DatabaseError error, com.google.firebase.database.DatabaseReference ref) {

                    if (error == null) {
                        Log.v("DiscussionAct", "Discussion obj deleted!");

                        AnalyticsHub.getInstance()
                                .logEvent("DeleteDiscussionSucc", "discussionUid", discussion.getUid(), "authorUid", discussion.getAuthorUid());
                        rootRef.child("feedItems/" + discussionUid).setValue(null, new SetValueSuccessLogListener());
                        rootRef.child("editorsPicks/" + discussionUid).setValue(null, new SetValueSuccessLogListener());
                        rootRef.child("toDeleteDiscussions/" + discussionUid).setValue(discussion, new SetValueSuccessLogListener());

                    } else {
                        Log.w("DiscussionAct", "Discussion delete failed!");
                    }
                }
            };

            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(self);
            builder.setMessage("Da li ste sigurni da zelite da izbrisete ovu diskusiju? Svi podaci (uključujući i komentare) će biti trajno izgubljeni")
                    .setPositiveButton("Da", dialogClickListener)
                    .setNegativeButton("Ne", dialogClickListener).show();
        } catch (Exception e) {
            Log.e("DiscussionAct", e.getMessage(), e);
        }
    }

    /**
     * Linear search by uid over the adapter's items, skipping null entries. It returns the
     * matching index, or 0 when the uid is empty, no item matches or an exception occurs (for
     * example, a null adapter).
     */
    public int findItemPosition(FeedSolutionAdapter adapter, String uid) {
        try {

            if (!StringUtils.isEmpty(uid)) {
                Log.v("DiscussionAct", "Looking for position of item with UID = " + uid);
                for (int i = 0; i < adapter.getItemCount(); i++) {

                    final AbstractFirebaseEntity currentItem = adapter.getItem(i);
                    if (currentItem != null) {
                        if (uid.equals(currentItem.getUid())) {
                            Log.v("DiscussionAct", "Item position = " + i + " for uid=" + uid);
                            return i;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("DiscussionAct", e.getMessage(), e);
        }

        Log.w("DiscussionAct", "Position not found for item uid=" + uid + "; Adapter = " + adapter);

        return 0;
    }

    @Override
    public long getViewTag() {
        return viewTag;
    }

    /**
     * Only the single reaction button is exposed to the reaction listener; the two rating-button
     * accessors below return null.
     */
    @Override
    public ILabelledSwitchButton getReaction1Button() {
        return rateUpBtn;
    }


    @Override
    public LeftImgButton getRateDownBtn() {
        return null;
    }

    @Override
    public LeftImgButton getRateUpBtn() {
        return null;
    }

    @Override
    public DatabaseReference getDbRootNodeRef() {
        return rootRef;
    }

    @Override
    public FirebaseUser getFirebaseUser() {
        return currentUser;
    }

    @Override
    public FeedItem getLoadedItem() {
        return discussion;
    }

    /**
     * Opens the add-comment screen and passes the discussion uid under the "commentUid" extra key.
     */
    @Override
    public void onResult(String discussionUid) {
        try {

            Log.v("DiscussionAct", "showAddCommentPopup; discussionUid = " + discussionUid);

            Intent intent = new Intent(self, AddCommentActivity.class);
            intent.putExtra("commentUid", discussionUid);
            startActivity(intent);

        } catch (Exception e) {
            Log.e("DiscussionAct", e.getMessage(), e);
        }
    }

    /**
     * Detaches every recorded pair and clears the list, so the next onStart does not stack
     * listeners. One-time reads are not recorded, and a second call, as in onStop followed by
     * onDestroy, finds the list empty.
     */
    protected void removeListeners() {
        try {
            for (Pair<Query, ValueEventListener> listenerPair : activeListeners) {
                Log.v("DiscussionAct", "Removing event listener from node: " + listenerPair.first);
                listenerPair.first.removeEventListener(listenerPair.second);
            }
            activeListeners.clear();

        } catch (Exception e) {
            Log.e("DiscussionAct", "Error while cleaning up resources! Message:" + e.getMessage(), e);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStart attaches the listeners again through loadDiscussionData.
        removeListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.v("DiscussionAct", "onDestroy");
        // cleanup
        removeListeners();
    }

    /**
     * Called on each comments update. It saves the old layout state, builds a new adapter and
     * layout manager, and restores the state only when the list's tag already equals
     * discussionUid. On the first call the tag is null, so nothing is restored; the tag is set at
     * the end, so later updates keep the scroll position.
     */
    @Override
    public void loadSolutionList(List<FeedItem> list, String discussionUid) {
        try {
            if (list != null) {
                Log.v("DiscussionAct", "Loading solution list; total =  " + list.size() + "; List: " + list);
            } else {
                Log.i("DiscussionAct", "Empty list;");
            }

            if (commentsList != null) {
                final Object oldTag = commentsList.getTag();

                Parcelable recyclerViewState = null;
                if (this.commentsList.getLayoutManager() != null) {
                    recyclerViewState = this.commentsList.getLayoutManager().onSaveInstanceState();
                }

                commentsList.clearOnScrollListeners();
                Log.d("DiscussionAct", "init: " + new com.google.gson.Gson().toJson(discussionUid));
                // The adapter flag is true only when the current user wrote the discussion and
                // posted it anonymously. A discussion with no author uid gives false, as in the
                // delete check.
                this.commentsAdapter = new DiscussionSolutionAdapter(self, list, discussionUid, !StringUtils.isEmpty(discussion.getAuthorUid()) && discussion.getAuthorUid().equals(CurrentUser.getInstance().getUid()) && discussion.getAnonymous()
                        );
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(self);

                commentsList.setLayoutManager(linearLayoutManager);
                commentsList.setAdapter(this.commentsAdapter);
                try {
                    if (oldTag != null && String.valueOf(oldTag).equals(discussionUid) && recyclerViewState != null) {
                        Log.v("DiscussionAct", "Restoring previous scroll stage");

                        commentsList.getLayoutManager().onRestoreInstanceState(recyclerViewState);

                    } else {
                        Log.v("DiscussionAct", "Tag is not same!");
                    }
                } catch (Exception e) {
                    Log.w("DiscussionAct", "Error on scrolling to previous location! Message: " + e.getMessage(), e);
                }
                commentsList.setTag(discussionUid);
            } else {
                Log.e("DiscussionAct", "Skipping; View is recycled to a one without solution list");
            }
        } catch (Exception e) {
            Log.e("DiscussionAct", "Error loading solution list. Message: :" + e.getMessage(), e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.v("DiscussionAct", "onPause");
    }

    /**
     * Used as the "anchor" value in the share and menu analytics events. It is protected, so a
     * subclass can report a different screen name.
     */
    protected String getScreenName() {
        return "dscDetails";
    }
}
