/*
 * Binds one feed entry, either a solution or a question/discussion, into a RecyclerView row and
 * wires the row's buttons to Firebase reads and activity launches. The constructor fills the fixed
 * views through ButterKnife and looks up optional views by id, so one holder can serve several row
 * layouts. bindToItem then takes either the solution path or bindToQuestionItem, adds the admin
 * panel when admin mode is on, and starts single-value reads of bookmark and rating state. Those
 * reads report back through FeedBookmarkEventListener and UserReactionListener_v2. Each listener
 * receives this holder and the viewTag drawn for that bind, and getViewTag exposes the current
 * tag. The signed-in FirebaseUser is captured once in the constructor and reused by every later
 * bind and click.
 */
package com.priredex.android.adapters.viewholder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.facebook.login.LoginManager;
import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.pkmmte.view.CircularImageView;
import com.priredex.android.R;
import com.priredex.android.util.SnackbarUtils;
import com.priredex.android.util.PriredexUtils;
import com.priredex.android.common.DbStructure;
import com.priredex.android.common.ValueHolder;
import com.priredex.android.common.firebase.UserReactionListener_v2;
import com.priredex.android.custom.FeedBookmarkEventListener;
import com.priredex.android.custom.ILabelledSwitchButton;
import com.priredex.android.custom.IUserReactionButtonsAware;
import com.priredex.android.custom.LeftImgButton;
import com.priredex.android.custom.RatingButton;
import com.priredex.android.domain.ChatInfo;
import com.priredex.android.domain.FeedItem;
import com.priredex.android.domain.Solution;
import com.priredex.android.pages.AbstractPriredexLoadingActivity;
import com.priredex.android.pages.DiscussionActivity;
import com.priredex.android.pages.EditDiscussionActivity;
import com.priredex.android.pages.LandingPageActivity;
import com.priredex.android.pages.ProfileActivity;
import com.priredex.android.pages.ResultCallback;
import com.priredex.android.pages.SearchActivity;
import com.priredex.android.pages.SolutionDetailsActivity;

import java.util.Random;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements IUserReactionButtonsAware through getViewTag, getLoadedItem, getReaction1Button,
 * getDbRootNodeRef and getFirebaseUser. These getters hand the rating listener the holder's
 * current tag, item, button, database root and user.
 */
public class FeedItemViewHolder extends RecyclerView.ViewHolder implements DbStructure,
        IUserReactionButtonsAware
{
    /**
     * Log tag shared by the holder's own log calls and by its inner and anonymous listeners.
     */
    private static final String TAG = "FeedItmViewHldr";

    /**
     * Mode values stored in mode; the constructor starts every holder in MODE_FEED and setMode
     * changes it.
     */
    public static final int MODE_FEED = 0;

    public static final int MODE_EDITORS_CHOICE = 1;

    /**
     * Random 64-bit token for the current binding. The constructor draws it, each bindToItem
     * redraws it, and it is passed to the bookmark and rating listeners together with this holder.
     * setViewTag lets callers replace it.
     */
    private long viewTag;

    /**
     * Signed-in user read once at construction. Its uid forms the bookmark and rating paths and
     * fills chat and author checks, so binding relies on a user being signed in when the holder is
     * created.
     */
    private FirebaseUser user;

    /**
     * Root of the default Firebase database; bookmark and rating references are built from it as
     * child paths.
     */
    private DatabaseReference dbRootNodeRef;

    @BindView(R.id.item_commentBtn)
    protected LeftImgButton commentBtn;

    @BindView(R.id.item_question)
    protected TextView item_question;

    @BindView(R.id.item_addCommentAnimButton)
    protected Button item_addCommentAnimBtn;

    @BindView(R.id.item_addCommentButtonWrap)
    RelativeLayout addCommentButtonWrap;

    @BindView(R.id.item_authorName)
    protected TextView item_authorName;

    @BindView(R.id.item_timestampTxt)
    public RelativeTimeTextView item_timestampTxt;

    @BindView(R.id.itemDetailsAnimButton)
    protected Button item_detailsAnimButton;

    @BindView(R.id.item_profilePicture)
    public CircularImageView item_profilePicture;

    @BindView(R.id.itemAuthorDetailsBtn)
    public Button itemAuthorDetailsBtn;

    @BindView(R.id.item_rateUpBtn)
    public RatingButton rateUpBtn;

    @BindView(R.id.item_itemBottomBarWrap)
    public View itemBottomBarWrap;

    @BindView(R.id.item_hasImageWrap)
    protected RelativeLayout hasImageWrap;

    /**
     * Not bound by ButterKnife but looked up in the constructor. It is null in layouts without the
     * view, which is why bindToItem checks it together with commentWrap before toggling them.
     */
    public LinearLayout solutionWrap;

    @BindView(R.id.solution_detailsBtn)
    public View solutionDetailsBtn;

    @BindView(R.id.solutionOnClickActionButtonsWrap)
    public View solutionActionButtonsWrap;

    /**
     * Root view of the row; every lookup by id and most contexts used to start activities come
     * from it.
     */
    public View viewObj;

    @BindView(R.id.item_adminPanel)
    protected CardView adminPanel;

    @BindView(R.id.item_admin_editWrap)
    protected RelativeLayout editWrap;

    @BindView(R.id.item_admin_editBtn)
    protected Button editBtn;

    public LinearLayout commentWrap;

    @BindView(R.id.item_admin_upVote)
    protected Button upVote;

    @BindView(R.id.item_admin_downVote)
    protected Button downVote;

    @BindView(R.id.item_admin_orderIndex)
    protected TextView orderIndexText;

    /**
     * Optional button, found by id in the constructor; bindToItem shows it only for solutions that
     * have a discussion uid or a source uid.
     */
    private Button openSourceDiscussionBtn;

    private Button openDiscussionDetailsBigBtn;

    /**
     * Item from the latest bindToItem; initRateButtons and the rating listener read it through
     * getLoadedItem.
     */
    private FeedItem loadedItem;

    private int mode;

    /**
     * Only a true value has an effect: bindToQuestionItem then hides itemBottomBarWrap, and no
     * path in this class sets it visible again.
     */
    private boolean hideBottomBar;

    public View solutionQuickUseWrap;

    public View solutionQuickUseBtn;

    protected TextView solutionSourceDescriptionTxt;

    protected CircularImageView sourceProfilePicture;

    protected RelativeLayout ratingWrap;

    public RelativeLayout bookmarkWrap;

    public RelativeLayout sourceBookmarkWrap;

    public ImageView sourceBookmarkIcon;

    public Button sourceBookmarkEvoAnimatedButton;

    /**
     * Set on each solution bind to userMySavedDiscussions/<current uid>/<discussion uid>.
     */
    protected DatabaseReference bookmarkedNodeRef;

    @BindView(R.id.solution_authorName)
    TextView solution_authorNameTxt;

    @BindView(R.id.item_questionBookmarkAnimButton)
    public Button item_questionBookmarkAnimButton;

    @BindView(R.id.item_questionBookmarkIcon)
    public ImageView item_questionBookmarkIcon;

    @BindView(R.id.item_questionBookmarkWrap)
    public RelativeLayout item_questionBookmarkWrap;

    @BindView(R.id.solution_itemDetailsAnimBtn)
    public View itemDetailsAnimatedButtonSolution;

    @BindView(R.id.solution_title)
    TextView solution_title;

    @BindView(R.id.solution_description)
    TextView solution_description;

    @BindView(R.id.solution_openAuthorDetails)
    protected Button openAuthorDetails;

    /**
     * Hosting activity. It drives the loading bar, is the first choice of context for opening a
     * source discussion, and is cast to ResultCallback for add-comment. It is null when the
     * one-argument constructor is used.
     */
    public AbstractPriredexLoadingActivity actMain;

    /**
     * Chains to the view-only constructor first, so actMain is still null while that constructor
     * runs.
     */
    public FeedItemViewHolder(View itemView, AbstractPriredexLoadingActivity act)
    {
        this(itemView);
        this.actMain = act;
    }

    @Override
    public long getViewTag()
    {
        return viewTag;
    }

    public void setViewTag(long tag)
    {
        this.viewTag = tag;
    }


    /**
     * Fills views, takes the database root and current user, then looks up the optional views.
     * Each group has its own try block, so an exception in one group leaves the groups after it
     * still assigned.
     */
    public FeedItemViewHolder(View itemView)
    {
        super(itemView);
        // Initial tag; bindToItem replaces it before any listener receives it.
        viewTag = new Random().nextLong();

        this.mode = MODE_FEED;
        this.hideBottomBar = false;
        this.viewObj = itemView;
        // ButterKnife fills every @BindView field from viewObj, so viewObj has to be assigned
        // before this call.
        ButterKnife.bind(this, viewObj);

        dbRootNodeRef = FirebaseDatabase.getInstance().getReference();
        this.user = FirebaseAuth.getInstance().getCurrentUser();

        // findViewById returns null when the id is absent from this layout, so bookmarkWrap may be
        // null.
        this.bookmarkWrap = (RelativeLayout) itemView.findViewById(R.id.bookmarkWrap);

        //inicijalizujemo quick-use-solution OnClick dugme
        try
        {
            // A missing id yields null rather than an exception. The catch blocks in this
            // constructor only log failures such as a cast to the wrong view type.
            solutionQuickUseBtn = itemView.findViewById(R.id.solutionQuickUseBtn);
            solutionQuickUseWrap = itemView.findViewById(R.id.solutionQuickUseWrap);
        }
        catch (Exception ex)
        {
            Log.w(TAG, "No solution's quick action button; Message: " + ex.getMessage());
        }

        try
        {
            solutionWrap = (LinearLayout) itemView.findViewById(R.id.solutionWrap);
            commentWrap = (LinearLayout) viewObj.findViewById(R.id.commentWrap);
        }
        catch (Exception exc)
        {
            Log.e(TAG, "Error - not combined layout! Message: " + exc.getMessage(), exc);
        }

        try
        {
            solutionSourceDescriptionTxt =
                    (TextView) itemView.findViewById(R.id.solutionSourceDescriptionTxt);

        }
        catch (Exception ex)
        {
            Log.w(TAG, "No source description txt; Message: " + ex.getMessage(), ex);
        }

        try
        {
            sourceProfilePicture =
                    (CircularImageView) itemView.findViewById(R.id.sourceProfilePicture);

        }
        catch (Exception ex)
        {
            Log.w(TAG, "No source profile picture; Message: " + ex.getMessage(), ex);
        }

        try
        {
            ratingWrap = (RelativeLayout) viewObj.findViewById(R.id.solution_ratingWrap);
        }
        catch (Exception exp)
        {
            Log.w(TAG, "No rating wrap; Message: " + exp.getMessage(), exp);
        }

        try
        {
            sourceBookmarkWrap = (RelativeLayout) viewObj.findViewById(R.id.sourceBookmarkWrap);
            sourceBookmarkIcon = (ImageView) viewObj.findViewById(R.id.sourceBookmarkIcon);
            sourceBookmarkEvoAnimatedButton = (Button) viewObj.findViewById(R.id.sourceBookmarkEvoAnimatedButton);

        }
        catch (Exception ex)
        {
            Log.e(TAG, "Error on init bookmark: " + ex.getMessage(), ex);
        }

        try
        {
            openSourceDiscussionBtn = (Button) viewObj.findViewById(R.id.openSourceDiscussionBtn);
            openDiscussionDetailsBigBtn =
                    (Button) viewObj.findViewById(R.id.solution_openDiscussionDetailsBigBtn);
        }
        catch (Exception ex)
        {
            Log.w(TAG, "No details btn! Message: " + ex.getMessage(), ex);
        }
    }

    /**
     * Rebinds this holder to item. It stores the item, draws a new viewTag, fills the solution
     * views or hands off to bindToQuestionItem, then applies the admin panel, starts the bookmark
     * read and switches between the comment and solution sections. Any exception is logged and the
     * row stays partly bound. clickListener is only forwarded to bindToQuestionItem.
     */
    public void bindToItem(final FeedItem item, View.OnClickListener clickListener)
    {
        try
        {
            this.loadedItem = item;
            // New tag per bind: reads started for an earlier item on this recycled row still carry
            // the earlier tag.
            this.viewTag = new Random().nextLong();

            if (item.isSolution())
            {
                // On a solution row the question fields are repointed at the solution title and
                // author views; bindToQuestionItem points them back at the question ids.
                this.item_question = (TextView) viewObj.findViewById(R.id.solution_title);
                this.item_authorName = (TextView) viewObj.findViewById(R.id.solution_authorName);

                PriredexUtils.highlightPrefix(item_question);

                //Učitavanje slike korisnika
                try
                {
                    CircularImageView profPicImgView = (CircularImageView) viewObj.findViewById(R.id.solution_profilePicture);
                    Picasso.with(viewObj.getContext()).load(item.getAuthorAvatarLink()).fit().placeholder(R.drawable.i_default_avatar).error(R.drawable.i_default_avatar).into(profPicImgView);
                }
                catch (Exception exc)
                {
                    Log.w(TAG, exc.getMessage(), exc);
                }

                // Title comes from the HTML-formatted message and is then highlighted; the branch
                // below chooses what goes in the description.
                solution_title.setText(PriredexUtils.formatMessageHtml(item.getMessage()));
                PriredexUtils.highlightPrefix(solution_title);
                solution_authorNameTxt.setText(item.getAuthorName());

                // Solutions that are not on-click get the same title and an empty description.
                // On-click solutions show their short description, or empty text when it is null
                // or empty.
                if (!item.isOnClick())
                {
                    solution_title.setText(PriredexUtils.formatMessageHtml(item.getMessage()));
                    this.solution_description.setText("");
                    PriredexUtils.highlightPrefix(solution_title);
                }
                else
                {
                    this.solution_title.setVisibility(View.VISIBLE);
                    if (!StringUtils.isEmpty(item.getShortDescription())) {
                        this.solution_description.setText(item.getShortDescription());
                    }
                    else {
                        this.solution_description.setText("");
                    }
                }

                //Open author-details Btn
                if (!StringUtils.isEmpty(item.getAuthorName()))
                {
                    openAuthorDetails.setVisibility(View.VISIBLE);
                }
                else
                {
                    openAuthorDetails.setVisibility(View.GONE);
                }

                // Opens SearchActivity with searchQuery set to "@" plus the author name, so an
                // author named X becomes the query @X.
                this.openAuthorDetails.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        try
                        {
                            Context context = viewObj.getContext();
                            Intent discoveryIntent = new Intent(context, SearchActivity.class);
                            discoveryIntent.putExtra("searchQuery", "@" + item.getAuthorName());
                            context.startActivity(discoveryIntent);
                        }
                        catch (Exception exc)
                        {
                            Log.e(TAG, exc.getMessage(), exc);
                        }
                    }
                });

                // Both details buttons open SolutionDetailsActivity with the solutionUid extra;
                // each is wired only when its view exists.
                if (this.itemDetailsAnimatedButtonSolution != null)
                {
                    this.itemDetailsAnimatedButtonSolution.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            Log.v(TAG, "Solution details clicked!");
                            try
                            {
                                Context context = viewObj.getContext();
                                Intent disscussionDetailIntent = new Intent(context, SolutionDetailsActivity.class);
                                disscussionDetailIntent.putExtra("solutionUid",
                                        item.getSolutionUid());
                                context.startActivity(disscussionDetailIntent);
                            }
                            catch (Exception ex)
                            {
                                Log.e(TAG, "Error! Message: " + ex.getMessage(), ex);
                            }
                        }
                    });
                }

                if (this.solutionDetailsBtn != null)
                {
                    this.solutionDetailsBtn.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            Log.v(TAG, "Solution details clicked!");
                            try
                            {
                                Context context = viewObj.getContext();
                                Intent disscussionDetailIntent = new Intent(context, SolutionDetailsActivity.class);
                                disscussionDetailIntent.putExtra("solutionUid",
                                        item.getSolutionUid());
                                context.startActivity(disscussionDetailIntent);
                            }
                            catch (Exception ex)
                            {
                                Log.e(TAG, "Error! Message: " + ex.getMessage(), ex);
                            }
                        }
                    });
                }

                //prikazujemo ikonicu za quick-use
                if (!item.hasSource())
                {
                    solutionQuickUseWrap.setVisibility(View.VISIBLE);
                }
                else
                {
                    solutionQuickUseWrap.setVisibility(View.VISIBLE);
                }

                // On-click solutions start a chat from a Solution whose uid and solutionUid are
                // both set to the item's solution uid. Other solutions open a chat described by a
                // ChatInfo built from the item and the current user.
                if (solutionQuickUseBtn != null)
                {
                    solutionQuickUseBtn.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            try
                            {
								/*
								 * Otvaramo novi chat, prosledjujemo
								 * solutionUid, disccussionUid
								 */
                                if (item.isOnClick())
                                {
                                    Log.i(TAG, "Opening solution-o-click chat;");
                                    Solution solution = new Solution();
                                    solution.setSolutionUid(item.getSolutionUid());
                                    solution.setUid(item.getSolutionUid());
                                    solution.setAuthorUid(item.getAuthorUid());
                                    solution.setAuthorAvatarLink(item.getAuthorAvatarLink());
                                    solution.setAuthorName(item.getAuthorName());

                                    PriredexUtils.startChatWithSolution(solution,
                                            solutionQuickUseBtn.getContext());

                                }
                                else
                                {
                                    Log.i(TAG, "Opening solution's chat;");
                                    ChatInfo chatInfo = new ChatInfo();

                                    // For these solutions the item's own uid is used as the
                                    // solution uid.
                                    chatInfo.setSolutionUid(item.getUid());

                                    // The source uid wins when present; otherwise the item's
                                    // discussion uid names the chat's discussion.
                                    if (!StringUtils.isEmpty(item.getSourceUid()))
                                    {
                                        chatInfo.setDiscussionUid(item.getSourceUid());
                                    }
                                    else
                                    {
                                        chatInfo.setDiscussionUid(item.getDiscussionUid());
                                    }
                                    chatInfo.setSolutionName(item.getAuthorName());
                                    chatInfo.setAnonymous(item.getAnonymous());
                                    chatInfo.setSolutionAvatarLink(item.getAuthorAvatarLink());
                                    chatInfo.setSolutionProviderUid(item.getAuthorUid());

                                    chatInfo.setUserUid(user.getUid());
                                    chatInfo.setUserDisplayName(user.getDisplayName());
                                    // String concatenation gives the text "null" when the user has
                                    // no photo URL, instead of throwing.
                                    chatInfo.setUserAvatarLink(user.getPhotoUrl() + "");
                                    // Title joins the user's name and the solution author's name
                                    // with an arrow, so user A and author B give "A → B".
                                    chatInfo.setTitle(chatInfo.getUserDisplayName()
                                            + " \u2192 "
                                            + chatInfo.getSolutionName());
                                    PriredexUtils.openChat(chatInfo, solutionQuickUseBtn.getContext());
                                }

                            }
                            catch (Exception ex)
                            {
                                Log.e(TAG, "Error opening chat! Message: " + ex.getMessage(), ex);
                                // Any failure while building or opening the chat shows a
                                // loading-issue snackbar on the quick-use button.
                                SnackbarUtils.showSnackbar(solutionQuickUseBtn, R.string.comm_loading_data_issue);
                            }
                        }
                    });
                }

                // The path is built from the current user at bind time, not from the user captured
                // in the constructor.
                bookmarkedNodeRef =
                        FirebaseDatabase.getInstance().getReference().child("userMySavedDiscussions/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/" + item.getDiscussionUid());

                //MESSAGE/DISCUSSION source display
                try
                {
                    // The source section appears only when the item has a source. Its text is the
                    // source message, or empty, and its avatar comes from the source avatar link,
                    // or the default drawable when the link is empty.
                    View solutionSourceWrap = viewObj.findViewById(R.id.solutionSourceWrap);

                    if (!item.hasSource())
                    {
                        solutionSourceWrap.setVisibility(View.GONE);
                    }
                    else
                    {

                        solutionSourceWrap.setVisibility(View.VISIBLE);

                        if (!StringUtils.isEmpty(item.getSourceMessage()))
                        {
                            this.solutionSourceDescriptionTxt.setText(item.getSourceMessage());
                        }
                        else
                        {
                            this.solutionSourceDescriptionTxt.setText("");
                        }

                        if (this.sourceProfilePicture != null
                                && !StringUtils.isEmpty(item.getSourceAuthorAvatarLink()))
                        {
                            try
                            {
                                Picasso.with(viewObj.getContext()).load(item.getSourceAuthorAvatarLink()).placeholder(R.drawable.i_default_avatar).error(R.drawable.i_default_avatar)
                                        .into(this.sourceProfilePicture);
                            }
                            catch (Exception exc)
                            {
                                Log.w(TAG, "Error loading source prof. pic. Message:" + exc.getMessage(), exc);
                            }
                        }
                        else if (this.sourceProfilePicture != null)
                        {
                            Picasso.with(viewObj.getContext()).load(R.drawable.i_default_avatar).into(sourceProfilePicture);
                        }
                    }// end of source

                }
                catch (Exception e)
                {
                    // Failures here are only logged at verbose level, so a row may show the source
                    // section half-filled.
                    Log.v(TAG, "Error while loading source description data! Message: " + e.getMessage() + "; Item: " + item, e);
                }

                //Show user reaction buttons
                if (item.isOnClick())
                {
                    this.itemDetailsAnimatedButtonSolution.setVisibility(View.VISIBLE);
                    this.solutionDetailsBtn.setVisibility(View.VISIBLE);
                }
                else
                {
                    this.itemDetailsAnimatedButtonSolution.setVisibility(View.GONE);
                    this.solutionDetailsBtn.setVisibility(View.GONE);
                }

                this.solutionActionButtonsWrap.setVisibility(View.VISIBLE);

                //open source discussion
                View.OnClickListener solutionOnClick = new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        try
                        {
                            Log.v(TAG, "OnClick item - " + item);
                            Context ctx = actMain;
                            if (ctx == null)
                            {
                                ctx = itemDetailsAnimatedButtonSolution.getContext();
                            }

                            if (ctx == null && openSourceDiscussionBtn != null)
                            {
                                ctx = openSourceDiscussionBtn.getContext();
                            }

                            if (ctx == null && openDiscussionDetailsBigBtn != null)
                            {
                                ctx = openDiscussionDetailsBigBtn.getContext();
                            }
                            if (ctx == null)
                            {
                                Log.w(TAG, "Context is null!!!");
                            }
                            Intent disscussionDetailIntent = new Intent(ctx, DiscussionActivity.class);
                            if (!StringUtils.isEmpty(item.getDiscussionUid()))
                            {
                                disscussionDetailIntent.putExtra("discussionUid", item.getDiscussionUid());
                            }
                            else
                            {
                                disscussionDetailIntent.putExtra("discussionUid", item.getSourceUid());
                            }

                            ctx.startActivity(disscussionDetailIntent);
                        }
                        catch (Exception ex)
                        {
                            Log.e(TAG, "Error! Message: " + ex.getMessage(), ex);
                        }
                    }
                };

                // Shown when either uid is non-empty, matching the fallback inside
                // solutionOnClick; otherwise it is hidden and the missing uid is logged.
                if (this.openSourceDiscussionBtn != null)
                {

                    if (!StringUtils.isEmpty(item.getDiscussionUid()))
                    {
                        this.openSourceDiscussionBtn.setVisibility(View.VISIBLE);
                        openSourceDiscussionBtn.setOnClickListener(solutionOnClick);
                    }
                    else if (!StringUtils.isEmpty(item.getSourceUid()))
                    {
                        this.openSourceDiscussionBtn.setVisibility(View.VISIBLE);
                        openSourceDiscussionBtn.setOnClickListener(solutionOnClick);
                    }
                    else
                    {
                        this.openSourceDiscussionBtn.setVisibility(View.GONE);
                        Log.v(TAG, "Feed item " + item.getUid() + " has no discussion uid");
                    }
                }

                // Only solutions that are not on-click touch this button: it is visible with a
                // discussion uid and hidden without one. For on-click solutions its visibility is
                // left as it was.
                if (this.openDiscussionDetailsBigBtn != null)
                {
                    if (!item.isOnClick())
                    {
                        if (!StringUtils.isEmpty(item.getDiscussionUid()))
                        {
                            this.openDiscussionDetailsBigBtn.setVisibility(View.VISIBLE);
                            this.openDiscussionDetailsBigBtn.setOnClickListener(solutionOnClick);
                        }
                        else
                        {
                            this.openDiscussionDetailsBigBtn.setVisibility(View.GONE);
                        }
                    }
                }

            }
            else
            {

                // Questions and discussions take the separate binding path.
                bindToQuestionItem(item, clickListener);
            }

            // The panel is shown only when the layout has it and admin mode is on; the current
            // order index is written as text.
            if (adminPanel != null && PriredexUtils.isAdminModeOn())
            {
                this.adminPanel.setVisibility(View.VISIBLE);
                this.orderIndexText.setText(String.valueOf(item.getOrderIndex()));

                // Edit is offered only for non-solutions. It opens EditDiscussionActivity with the
                // item's discussion uid, or the item's own uid when that is empty.
                if (!item.isSolution())
                {
                    this.editBtn.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            Log.v(TAG, "Editing discussion: " + item.getUid());
                            try
                            {
                                String solutionUid = item.getUid();
                                String discussionUid =
                                        !StringUtils.isEmpty(item.getDiscussionUid()) ? item.getDiscussionUid()
                                                : solutionUid;

                                Context context = editBtn.getContext();
                                Intent editDiscussionIntent =
                                        new Intent(context, EditDiscussionActivity.class);
                                editDiscussionIntent.putExtra("discussionUid",
                                        discussionUid);
                                context.startActivity(editDiscussionIntent);

                            }
                            catch (Exception ex)
                            {
                                Log.e(TAG, ex.getMessage(), ex);
                            }
                        }
                    });
                    this.editWrap.setVisibility(View.VISIBLE);
                }
                else
                {
                    // INVISIBLE rather than GONE, so the edit area keeps its space in the panel
                    // for solutions.
                    this.editWrap.setVisibility(View.INVISIBLE);
                }

                // Raises the in-memory order index by one and saves it through updateOrderIndex,
                // so 5 becomes 6. A null index is left unchanged. orderIndexText is not updated by
                // this click.
                this.upVote.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        try
                        {
                            showLoading();

                            if (item.getOrderIndex() != null)
                            {
                                item.setOrderIndex(item.getOrderIndex() + 1);
                                Log.v(TAG, "Setting order index to+ " + item.getOrderIndex());
                                PriredexUtils.updateOrderIndex(item);
                            }
                            hideLoading();
                        }
                        catch (Exception ex)
                        {
                            Log.e(TAG, ex.getMessage(), ex);
                        }
                    }
                });

                // Mirror of upVote: lowers the order index by one, so 5 becomes 4, with the same
                // null check and save.
                this.downVote.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        try
                        {
                            showLoading();
                            if (item.getOrderIndex() != null)
                            {
                                item.setOrderIndex(item.getOrderIndex() - 1);
                                Log.v(TAG, "Setting order index to+ " + item.getOrderIndex());
                                PriredexUtils.updateOrderIndex(item);
                            }

                            hideLoading();
                            Log.v(TAG, "kliknuto na UP-vote:" + item.getUid());
                        }
                        catch (Exception ex)
                        {
                            Log.e(TAG, ex.getMessage(), ex);
                        }
                    }
                });
            }

            // Bookmark state is read once from userMySavedDiscussions/<uid>/<item uid>. The source
            // bookmark wrap is hidden first, and the listener gets this holder, this bind's tag,
            // the item, the flag holder and the reference.
            DatabaseReference discssionRef =
                    dbRootNodeRef.child("userMySavedDiscussions/" + user.getUid() + "/" + item.getUid());

            // A fresh, empty holder per bind, shared only with this bind's bookmark listener.
            final ValueHolder<Boolean> onBookmarkChangeListenerAdded = new ValueHolder<>();

            if (sourceBookmarkWrap != null)
                sourceBookmarkWrap.setVisibility(View.GONE);

            discssionRef.addListenerForSingleValueEvent(new FeedBookmarkEventListener(this, this.viewTag, item, onBookmarkChangeListenerAdded, discssionRef));

            try
            {
                // Solution rows show solutionWrap and question rows show commentWrap; nothing
                // changes unless both views exist in the layout.
                if (commentWrap != null && solutionWrap != null)
                {
                    if (item.isSolution())
                    {
                        commentWrap.setVisibility(View.GONE);
                        solutionWrap.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        commentWrap.setVisibility(View.VISIBLE);
                        solutionWrap.setVisibility(View.GONE);
                    }
                }
            }
            catch (Exception ex)
            {
                Log.w(TAG, "Error while processing layout: " + ex.getMessage(), ex);
            }
        }
        catch (Exception ex)
        {
            Log.e(TAG, "Error occurred while binding view to data! Message: " + ex.getMessage(), ex);
        }
    }

    /**
     * Builds the handler for both buttons of the login prompt, branching on which button was
     * pressed. Yes signs out of Firebase and Facebook, opens LandingPageActivity and finishes the
     * hosting activity when the context is an Activity; No only logs.
     */
    private DialogInterface.OnClickListener userNotLoggedInDialogClickListener()
    {
        return new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                    case DialogInterface.BUTTON_POSITIVE:
                        //Yes button clicked
                        FirebaseAuth.getInstance().signOut();
                        try
                        {
                            // The Facebook logout has its own try, so its failure does not stop
                            // the landing page from opening.
                            LoginManager.getInstance().logOut();
                        }
                        catch (Exception facebookLogOutExc)
                        {
                            Log.e(TAG, facebookLogOutExc.getMessage(), facebookLogOutExc);
                        }

                        Intent landingPage = new Intent(viewObj.getContext(), LandingPageActivity.class);
                        Activity act;
                        try
                        {
                            // A ClassCastException for a non-Activity context leaves act null; the
                            // landing page still starts but nothing is finished.
                            act = (Activity) viewObj.getContext();
                        }
                        catch (Exception ex)
                        {
                            act = null;
                        }

                        // The landing page is started before the current activity is finished.
                        viewObj.getContext().startActivity(landingPage);
                        if (act != null)
                        {
                            act.finish();
                        }
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        Log.v(TAG, "Skipping login");
                        break;

                }
            }
        };
    }

    /**
     * Item from the most recent bindToItem, or null before the first bind.
     */
    @Override
    public FeedItem getLoadedItem()
    {
        return loadedItem;
    }

    /**
     * Click handler that opens DiscussionActivity for a fixed discussion uid with a shared-element
     * transition. The author name and timestamp views map to the names discussion_authorName and
     * timestamp.
     */
    public class OpenDiscussionAfterOnClick implements View.OnClickListener
    {
        private String discussionUid;

        public OpenDiscussionAfterOnClick(String discussionUid)
        {
            this.discussionUid = discussionUid;

        }
        @Override
        public void onClick(View v)
        {
            Log.d(TAG, "Item clicked!");

            try
            {
                Context context = viewObj.getContext();
                Intent disscussionDetailIntent = new Intent(context, DiscussionActivity.class);
                disscussionDetailIntent.putExtra("discussionUid", discussionUid);

                Pair p1 = Pair.create(item_authorName, "discussion_authorName");
                Pair p2 = Pair.create(item_timestampTxt, "timestamp");
                ActivityOptionsCompat options = ActivityOptionsCompat.
                        makeSceneTransitionAnimation((Activity) context, p1, p2);
                context.startActivity(disscussionDetailIntent, options.toBundle());
            }
            catch (Exception ex)
            {
                Log.e(TAG, "Error! Message: " + ex.getMessage(), ex);
            }
        }
    }

    /**
     * Fills the views of a question or discussion row: message, author, add-comment prompt,
     * timestamp, discussion click targets, author navigation, avatar, ratings, image marker,
     * comment count, bottom bar and add-comment visibility. Each optional view is null-checked
     * before use.
     */
    private void bindToQuestionItem(final FeedItem item, View.OnClickListener clickListener)
    {
        if (item_question != null)
        {
            item_question.setText(PriredexUtils.formatMessageHtml(item.getMessage()));
            PriredexUtils.highlightPrefix(item_question);
        }

        if (item_authorName != null)
        {
            item_authorName.setText(item.getAuthorName());
        }

        // Restores the question views that a solution bind had replaced with the solution title
        // and author name.
        this.item_question = (TextView) viewObj.findViewById(R.id.item_question);
        this.item_authorName = (TextView) viewObj.findViewById(R.id.item_authorName);


        try
        {
            if (item_addCommentAnimBtn != null)
            {
                item_addCommentAnimBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        try
                        {
                            // isAnonymous() is checked as the "not logged in" condition: those users get a
                            // login prompt, and everyone else is handed to the activity, which
                            // must implement ResultCallback.
                            if (FirebaseAuth.getInstance().getCurrentUser().isAnonymous())
                            {
                                // Both buttons share one handler, which branches on the button
                                // pressed.
                                AlertDialog.Builder builder = new AlertDialog.Builder(viewObj.getContext());

                                builder.setCancelable(true)
                                        .setMessage("Da biste mogli da postavljate komentare morate kreirati Evo nalog! Da li \u017eelite da se ulogujete?")
                                        .setPositiveButton("Da!", userNotLoggedInDialogClickListener())
                                        .setNegativeButton("Ne", userNotLoggedInDialogClickListener())
                                        .create()
                                        .show();
                            }
                            else
                            {
                                ((ResultCallback)actMain).onResult(item.getUid());
                            }

                        }
                        catch (Exception ex)
                        {
                            Log.e(TAG, ex.getMessage(), ex);
                        }
                    }
                });
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage(), e);
        }

        try
        {
            // With a creation date the view shows time relative to it. Without one it becomes
            // INVISIBLE, which keeps its space in the layout.
            if (item_timestampTxt != null && item.getCreationDate() != null)
            {
                this.item_timestampTxt.setVisibility(View.VISIBLE);
                this.item_timestampTxt.setReferenceTime(item.getCreationDate());
            }
            else if (item_timestampTxt != null)
            {
                this.item_timestampTxt.setVisibility(View.INVISIBLE);
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage(), e);
        }


        OpenDiscussionAfterOnClick discussionOnClickListener = null;

        // A discussion opens itself by its own uid; any other item opens its parent discussion
        // uid.
        if (item.isDiscussion())
        {
            discussionOnClickListener = new OpenDiscussionAfterOnClick(item.getUid());
        }
        else
        {
            discussionOnClickListener = new OpenDiscussionAfterOnClick(item.getDiscussionUid());
        }

        if (item_detailsAnimButton != null)
        {
            item_detailsAnimButton.setOnClickListener(discussionOnClickListener);
        }

        if (commentBtn != null)
        {
            commentBtn.setOnClickListener(discussionOnClickListener);
        }

        if (itemAuthorDetailsBtn != null)
        {
            itemAuthorDetailsBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Log.i(TAG, "Item head clicked! Item: " + item);
                    try
                    {
                        Context context = viewObj.getContext();
                        Intent profileDetailIntent = null;
                        // getAnonymous is a Boolean that may be null, and only a true value counts
                        // as anonymous. Anonymous authors lead to a search for "@" plus the name;
                        // others open ProfileActivity with the author's userUid.
                        if (item.getAnonymous() != null && item.getAnonymous().equals(true))
                        {
                            Log.v(TAG, "Anonymous author");
                            profileDetailIntent = new Intent(context, SearchActivity.class);
                            profileDetailIntent.putExtra("searchQuery", "@" + item.getAuthorName());
                        }
                        else
                        {

                            profileDetailIntent = new Intent(context, ProfileActivity.class);
                            profileDetailIntent.putExtra("userUid", item.getAuthorUid());
                        }
                        context.startActivity(profileDetailIntent);
                    }
                    catch (Exception ex)
                    {
                        Log.e(TAG, ex.getMessage(), ex);
                    }
                }
            });
        }

        try
        {
            // Avatar link loads with fit and the default drawable as placeholder and error image;
            // an empty link loads the default drawable directly.
            if (item_profilePicture != null && !StringUtils.isEmpty(item.getAuthorAvatarLink()))
            {
                Picasso.with(viewObj.getContext()).load(item.getAuthorAvatarLink()).fit().error(R.drawable.i_default_avatar).placeholder(R.drawable.i_default_avatar).into(item_profilePicture);
            }
            else if (item_profilePicture != null)
            {
                Picasso.with(viewObj.getContext()).load(R.drawable.i_default_avatar).fit().into(item_profilePicture);
            }
        }
        catch (Exception e)
        {
            Log.w(TAG, e.getMessage());
        }

        initRateButtons(item);

        // The image marker is shown only for a non-empty question image URL and hidden otherwise.
        if (!StringUtils.isEmpty(item.getQuestionImageUrl()) && this.hasImageWrap != null)
        {
            hasImageWrap.setVisibility(View.VISIBLE);
        }
        else if (this.hasImageWrap != null)
        {
            hasImageWrap.setVisibility(View.GONE);
        }

        if (commentBtn != null)
        {
            // A null comment count hides the button; a zero count shows "0".
            if (item.getTotalComments() != null)
            {
                commentBtn.setText(String.valueOf(item.getTotalComments()));
                commentBtn.setVisibility(View.VISIBLE);
            }
            else
            {
                commentBtn.setVisibility(View.GONE);
            }
        }
        if (itemBottomBarWrap != null && this.hideBottomBar)
        {
            this.itemBottomBarWrap.setVisibility(View.GONE);
        }


        //Ne prikazujemo add comment ako je vlasnik
        if (addCommentButtonWrap != null)
        {
            // The item's author does not get the add-comment button; the check compares the
            // current user's uid with the item's author uid.
            if (user.getUid().equals(item.getAuthorUid()))
            {
                addCommentButtonWrap.setVisibility(View.GONE);
            }
            else
            {
                addCommentButtonWrap.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the upvote count, using "0" when it is null, and removes the previous click listener.
     * It then starts one read of the current user's rating: discussionRatings/<item uid>/<user
     * uid> for items of type disc, otherwise solutionRatings/<discussion uid>/<item uid>/<user
     * uid>. UserReactionListener_v2 gets this holder, the current viewTag and the string "list".
     */
    private void initRateButtons(FeedItem item)
    {
        //init rating
        if (rateUpBtn != null)
        {
            if (item.getUpvotes() != null)
            {
                rateUpBtn.setText(String.valueOf(item.getUpvotes()));
            }
            else
            {
                rateUpBtn.setText("0");
            }
        }

        // Reads loadedItem, which bindToItem sets before calling this method.
        Log.v(TAG, "Binding reactions on " + this + "; TagView" + getViewTag() + "; ItemUid = " + loadedItem.getUid());

        rateUpBtn.setOnClickListener(null);

        DatabaseReference rateDb;

        // Only the exact type "disc" uses the discussion path; every other type, including null,
        // uses the solution path.
        if ("disc".equals(this.getLoadedItem().getItemType()))
        {
            rateDb =
                    this.dbRootNodeRef.child("discussionRatings").child(item.getUid() + "/"
                            + user.getUid());
        }
        else
        {
            rateDb =
                    this.dbRootNodeRef.child("solutionRatings").child(item.getDiscussionUid() + "/" + item.getUid() + "/" + user.getUid());
        }

        rateDb.addListenerForSingleValueEvent(new UserReactionListener_v2(this, getViewTag(), "list"));
    }

    //loaderBar
    protected void showLoading()
    {
        try
        {
            actMain.showLoading();
        }
        catch (Exception ex)
        {
            Log.w(TAG, "Error while showing loading! Message: " + ex.getMessage(), ex);
        }
    }

    /**
     * Counterpart of showLoading with the same delegation and the same log-only error handling.
     */
    protected void hideLoading()
    {
        try
        {
            actMain.hideLoading();
        }
        catch (Exception ex)
        {
            Log.w(TAG, "Error while hiding loading! Message: " + ex.getMessage(), ex);
        }
    }

    public int getMode()
    {
        return mode;
    }

    public void setMode(int mode)
    {
        this.mode = mode;
    }

    public boolean isHideBottomBar()
    {
        return hideBottomBar;
    }

    public void setHideBottomBar(boolean hideBottomBar)
    {
        this.hideBottomBar = hideBottomBar;
    }

    /**
     * The upvote button is the single reaction button exposed to rating listeners.
     */
    @Override
    public ILabelledSwitchButton getReaction1Button()
    {
        return this.rateUpBtn;
    }

    @Override
    public DatabaseReference getDbRootNodeRef()
    {
        return this.dbRootNodeRef;
    }

    @Override
    public FirebaseUser getFirebaseUser()
    {
        return this.user;
    }

    /**
     * Prefers the hosting activity and falls back to the row view's context when none was passed
     * in.
     */
    public Context getContext()
    {
        if (this.actMain != null)
        {
            return this.actMain;
        }
        else
        {
            return this.viewObj.getContext();
        }
    }
}
