/*
 * onCreate reads the extras, binds the views and starts a one-time load of the discussion, which
 * fills the header and the discussion object that is later copied into userCommentedDiscussions.
 * When adding, the two mode buttons and a text watcher keep the editor's "EVO " prefix in step
 * with isSolutionMode; when editing, the mode buttons and the anonymity box are disabled and both
 * flags come from the edited item. The submit button calls submitComment for a new entry, which
 * starts all its writes without waiting and finishes at once, or saveEditedSolution for an edit,
 * which waits for the first update task's onSuccess or onError callback. Both paths go through
 * validate first, and leaving by back returns a cancelled result.
 */
package com.priredex.android.pages;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.priredex.android.R;
import com.priredex.android.common.DbStructure;
import com.priredex.android.domain.CurrentUser;
import com.priredex.android.domain.Discussion;
import com.priredex.android.domain.DiscussionComment;
import com.priredex.android.domain.FeedItem;
import com.priredex.android.domain.PendingNotification;
import com.priredex.android.domain.dto.UpdateValueTaskDto;
import com.priredex.android.tasks.IUpdateTaskAware;
import com.priredex.android.tasks.UpdateDiscussionCommentsNoTask;
import com.priredex.android.tasks.UpdateValueIfExistsTask;
import com.priredex.android.util.AnalyticsHub;
import com.priredex.android.util.PriredexUtils;
import com.priredex.android.util.SnackbarUtils;

import org.apache.commons.lang3.StringUtils;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Answering a discussion with a solution ("EVO ...") or a comment, optionally anonymous, at most
 * 550 characters. The discussion comes in the "commentUid" extra (the name the callers use); the
 * writes are those of DiscussionActivity's inline submitComment plus the user's
 * userCommentedDiscussions entry, and the result carries "status" and "commentUid" (request code
 * 1744 in MainActivity and ProfileActivity). With the "solution" extra (the item as JSON) the
 * screen edits that solution's text instead.
 */
public class AddCommentActivity extends AbstractPriredexLoadingActivity implements DbStructure, IUpdateTaskAware {

    private static final String TAG = "ActAddComment";

    @BindView(R.id.commentEditText)
    protected EditText commentEditText;
    @BindView(R.id.addCommentTopWrap)
    protected CoordinatorLayout addCommentTopWrap;
    @BindView(R.id.add_comment_messageLength)
    protected TextView textLenghTxt;
    @BindView(R.id.add_comment_backButtonAnim)
    protected View cancelAddingCommentBtn;
    @BindView(R.id.add_comment_addCommentAnimButton)
    protected Button discussion_addCommentAnimButton;
    @BindView(R.id.addCommentWrap)
    protected RelativeLayout addCommentWrap;
    @Nullable
    @BindView(R.id.add_comment_title)
    protected TextView addComm_title;
    @BindView(R.id.addAnonymousDiscCheckBox)
    protected CheckBox addAnonymousDiscCheckBox;
    @BindView(R.id.solutionOnClickInfoWrap)
    protected RelativeLayout solutionOnClickInfoWrap;
    @BindView(R.id.add_comment_modeSolutionBtn)
    protected Button modeSolutionBtn;
    @BindView(R.id.scrollViewId)
    protected NestedScrollView scrollViewId;
    @BindView(R.id.add_comment_modeCommentBtn)
    protected Button modeCommentBtn;
    @BindView(R.id.solutionOnClickInfoWrap_backButtonAnim)
    protected Button solutionOnClickInfoWrap_backButtonAnim;
    @BindView(R.id.add_comment_discussionWrap)
    protected RelativeLayout discussionWrap;
    @BindView(R.id.addComment_solutionContent)
    protected RelativeLayout solutionContentWrap;
    @BindView(R.id.addComment_contentWrap)
    protected RelativeLayout contentWrap;
    @BindView(R.id.add_comment_discussionText)
    protected TextView discussionText;
    @BindView(R.id.add_comment_footerWrap)
    protected RelativeLayout footerWrap;
    @BindView(R.id.add_comment_discussionLabel)
    protected TextView addDiscussionLabel;

    /**
     * Set in onCreate from the extras; null when neither extra supplies it, and then the
     * discussion header is hidden.
     */
    protected String discussionUid;
    /**
     * Filled by loadDiscussion's callback; it stays null until then, or for good when the node is
     * missing.
     */
    protected Discussion discussion;
    /**
     * The solution being edited (from the "solution" extra); null when adding a new one.
     */
    protected FeedItem editedSolution;
    /**
     * Database root; assigned before loadDiscussion, which reads it.
     */
    protected DatabaseReference rootRef;

    /**
     * Starts true, so the watcher already enforces the prefix when setupViews puts in the first
     * text; the mode handlers change it before they touch the text.
     */
    boolean isSolutionMode = true;
    /**
     * Written to the comment, the notification and the userCommentedDiscussions flag.
     */
    boolean isAnonymous = false;

    /**
     * Lets the anonymous listener classes below reach the activity, since inside them this means
     * the listener.
     */
    AddCommentActivity self = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_comment_act);

        try {
            // setStatusBarColor exists only from API 21, so older devices keep the default status
            // bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.priredex_default));
            }
        } catch (Exception e) {
            Log.w(TAG, "Error occurred while setting status bar color; Message: " + e.getMessage(), e);
        }

        try {
            Intent intent = getIntent();
            // Callers that add pass the discussion's uid as "commentUid"; callers that edit pass
            // the solution as JSON under "solution", and the discussion comes from it.
            discussionUid = intent.getStringExtra("commentUid");
            // When both extras are present, the solution's discussion uid replaces the commentUid
            // value.
            String solutionJson = intent.getStringExtra("solution");
            if (!StringUtils.isEmpty(solutionJson)) {
                editedSolution = new Gson().fromJson(solutionJson, FeedItem.class);
                discussionUid = editedSolution.getDiscussionUid();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error while loading params; Message: " + e.getMessage(), e);
            // A bad extra is logged and reported, and the screen goes on with whatever was read.
            // If the JSON fails to parse, editedSolution stays null and the screen adds a new
            // entry.
            Crashlytics.logException(e);
        }

        rootRef = FirebaseDatabase.getInstance().getReference();

        // Views must be bound before loadDiscussion touches discussionWrap.
        setupViews();
        loadDiscussion();
    }

    private void setupViews() {
        ButterKnife.bind(this);

        cancelAddingCommentBtn.setOnClickListener(v -> onBackPressed());
        discussion_addCommentAnimButton.setOnClickListener(v -> onAddCommentClicked());
        addAnonymousDiscCheckBox.setOnClickListener(v -> onAnonymousToggled());
        modeSolutionBtn.setOnClickListener(v -> onSolutionModeSelected());
        modeCommentBtn.setOnClickListener(v -> onCommentModeSelected());
        solutionOnClickInfoWrap_backButtonAnim.setOnClickListener(v -> solutionOnClickInfoWrap.setVisibility(View.GONE));

        commentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same counter as DiscussionActivity's editor: "n/550", red above 550.
                if (s.length() <= 550) {
                    textLenghTxt.setTextColor(ContextCompat.getColor(self, R.color.discussion_comment_lenght_default));
                } else {
                    textLenghTxt.setTextColor(ContextCompat.getColor(self, R.color.discussion_comment_lenght_too_long));
                }
                // The count covers the whole editor text, prefix included, while validate measures
                // the text after PriredexUtils.stripPrefixes, so the shown number and the limit
                // check can differ by the length of the prefix.
                textLenghTxt.setText(s.length() + "/550");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // In solution mode the text keeps its "EVO " prefix (compared without case).
                if (isSolutionMode && !s.toString().toLowerCase().startsWith("EVO ".toLowerCase())) {
                    // Setting the text fires this watcher again, but the new text starts with "EVO
                    // ", so the second pass does nothing and the calls do not loop. Deleting part
                    // of the prefix, for example leaving "EV", replaces the whole text with "EVO "
                    // and drops anything typed after it.
                    commentEditText.setText(PriredexUtils.formatMessageHtml("EVO "));
                    // Puts the cursor after the restored prefix so typing continues there.
                    Selection.setSelection(commentEditText.getText(), commentEditText.getText().length());
                }
            }
        });

        if (editedSolution == null) {
            // The watcher's check ignores case, so "Evo " is not rewritten to "EVO ", and
            // onSolutionModeSelected leaves text that starts with "evo" alone.
            commentEditText.setText(PriredexUtils.formatMessageHtml("Evo "));
            onSolutionModeSelected();
        } else {
            // Editing changes the text only: the kind and the anonymity stay as they were.
            isSolutionMode = editedSolution.isSolution();
            isAnonymous = Boolean.TRUE.equals(editedSolution.getAnonymous());
            // The flags are set before the text, so the watcher applies the stored kind and not
            // the default solution mode; an edited comment is not given a prefix.
            showMode();
            commentEditText.setText(PriredexUtils.formatMessageHtml(editedSolution.getMessage()));
            Selection.setSelection(commentEditText.getText(), commentEditText.getText().length());
            addAnonymousDiscCheckBox.setChecked(isAnonymous);
            // saveEditedSolution writes only the message field, so these controls are locked to
            // match.
            addAnonymousDiscCheckBox.setEnabled(false);
            modeSolutionBtn.setEnabled(false);
            modeCommentBtn.setEnabled(false);
            if (addComm_title != null) {
                addComm_title.setText(getString(R.string.posting_edit_comment_title));
            }
        }
        commentEditText.requestFocus();
    }

    /**
     * Shows the question being answered above the editor.
     */
    protected void loadDiscussion() {
        // With no uid there is nothing to fetch: the header is hidden and discussion stays null.
        if (StringUtils.isEmpty(discussionUid)) {
            Log.w(TAG, "No discussion uid in params");
            discussionWrap.setVisibility(View.GONE);
            return;
        }
        showLoading();
        // A single read rather than a live listener, so later changes to the discussion do not
        // update the header.
        rootRef.child("discussions").child(discussionUid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    hideLoading();
                    if (dataSnapshot.exists()) {
                        // submitComment later copies this object into userCommentedDiscussions; a
                        // submit that comes before this callback skips that write.
                        discussion = dataSnapshot.getValue(Discussion.class);
                        discussionText.setText(PriredexUtils.formatMessageHtml(discussion.getMessage()));
                        PriredexUtils.highlightPrefix(discussionText);
                        discussionWrap.setVisibility(View.VISIBLE);
                    } else {
                        Log.w(TAG, "Discussion not found: " + discussionUid);
                        discussionWrap.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                hideLoading();
                Log.e(TAG, "Error loading discussion! " + databaseError.getMessage());
                // The editor stays usable after a failed load; the header and the
                // userCommentedDiscussions write are left out.
                SnackbarUtils.showSnackbar(discussion_addCommentAnimButton, R.string.comm_loading_data_issue, addCommentWrap);
            }
        });
    }

    private void onAddCommentClicked() {
        // Whether editedSolution is null is the only switch between adding and editing.
        if (editedSolution == null) {
            submitComment();
        } else {
            saveEditedSolution();
        }
    }

    private void onAnonymousToggled() {
        try {
            // Reads the box after the click has toggled it, so the flag matches what is on screen.
            isAnonymous = addAnonymousDiscCheckBox.isChecked();
            if (isAnonymous) {
                scrollViewId.setBackgroundColor(Color.BLACK);
                addCommentWrap.setBackgroundColor(Color.BLACK);
                commentEditText.setTextColor(Color.WHITE);
                Toast.makeText(self, "Postujete kao anonimni korisnik", Toast.LENGTH_SHORT).show();
            } else {
                scrollViewId.setBackgroundColor(Color.WHITE);
                addCommentWrap.setBackgroundColor(Color.WHITE);
                commentEditText.setTextColor(Color.BLACK);
                // With no signed-in user getCurrentUser() returns null and this line throws. The
                // catch logs it and no toast appears, but the colours have already changed.
                Toast.makeText(self, "Postujete kao " + FirebaseAuth.getInstance().getCurrentUser().getDisplayName(), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    private void showMode() {
        // Changes only the colours and the optional title; the text and the flag are left to the
        // callers.
        if (isSolutionMode) {
            modeSolutionBtn.setTextColor(getResources().getColor(R.color.colorPrimary));
            modeCommentBtn.setTextColor(Color.GRAY);
            if (addComm_title != null) {
                addComm_title.setText(getString(R.string.add_comment_title_solution));
            }
        } else {
            modeCommentBtn.setTextColor(getResources().getColor(R.color.colorPrimary));
            modeSolutionBtn.setTextColor(Color.GRAY);
            if (addComm_title != null) {
                addComm_title.setText(getString(R.string.add_comment_title_comment));
            }
        }
    }

    private void onSolutionModeSelected() {
        try {
            // The flag is set before any setText, so the watcher sees solution mode and accepts
            // the new "EVO " text.
            isSolutionMode = true;
            showMode();
            String text = String.valueOf(commentEditText.getText());
            // As in DiscussionActivity: text that already starts with "evo" (any case) is kept,
            // other text gets "EVO " in front.
            if (!StringUtils.isEmpty(text)) {
                // Worked case: "fix pump" becomes "EVO fix pump", while "Evo fix" is kept as
                // typed.
                if (!text.toLowerCase().startsWith("evo")) {
                    commentEditText.setText(PriredexUtils.formatMessageHtml("EVO " + text));
                    commentEditText.setSelection(commentEditText.getText().length());
                }
            } else {
                commentEditText.setText(PriredexUtils.formatMessageHtml("EVO "));
                commentEditText.setSelection(commentEditText.getText().length());
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    private void onCommentModeSelected() {
        try {
            // Cleared before the text changes; otherwise the watcher would put the prefix straight
            // back.
            isSolutionMode = false;
            showMode();
            String cmText = String.valueOf(commentEditText.getText());
            // Only the first "EVO " is removed, so "EVO fix" becomes "fix".
            if (!StringUtils.isEmpty(cmText) && cmText.startsWith("EVO ")) {
                commentEditText.setText(cmText.replaceFirst("EVO ", ""));
                commentEditText.setSelection(commentEditText.getText().length());
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * The same bounds and messages as DiscussionActivity.submitComment; false when refused.
     */
    private boolean validate(String comment) {
        // Both bounds apply to the text after PriredexUtils.stripPrefixes: fewer than 2 characters
        // is refused as too short, more than 550 as too long.
        String txt = PriredexUtils.stripPrefixes(comment);
        if (StringUtils.isEmpty(txt) || txt.length() < 2) {
            SnackbarUtils.showSnackbar(discussion_addCommentAnimButton, "Molimo unestite tekst.", addCommentWrap);
            AnalyticsHub.getInstance().logEvent("CommentTooShort", "comment_text", txt);
            return false;
        } else if (txt.length() > 550) {
            SnackbarUtils.showSnackbar(discussion_addCommentAnimButton, "Tekst ne moze biti du\u017ei od 550 karaktera.", addCommentWrap);
            // The too-long event records the unstripped text and its full length, not the stripped
            // length that failed the check.
            AnalyticsHub.getInstance().logEvent("CommentTooLong", "comment_text", comment, "comment_length", comment.length());
            return false;
        }
        return true;
    }

    protected void submitComment() {
        try {
            String comment = String.valueOf(commentEditText.getText());
            Log.d(TAG, "Adding comment; Text = " + comment);

            // Refused text leaves the screen open with the snackbar, and nothing is written.
            if (!validate(comment)) {
                return;
            }

            hideKeyboard(self, commentEditText);

            AnalyticsHub.getInstance()
                    .logEvent("AddComment", "discussionUid", discussionUid, "text", comment, "commentUi", "addComment");

            // One key for the comment, the notification and the user's own-comments entry, as in
            // DiscussionActivity.
            final DatabaseReference commentsRef = rootRef.child("discussionComments/" + discussionUid);
            // push() only makes a new unique key on the client here; nothing is stored until
            // setValue.
            String key = commentsRef.push().getKey();
            final FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
            // With no signed-in user this throws; the final catch logs it, nothing is written and
            // the screen stays open.
            String uid = currentUser.getUid();
            Long time = System.currentTimeMillis();

            final DiscussionComment feedSolution =
                    new DiscussionComment(key, CurrentUser.getInstance().getFirstName(), uid, time,
                            CurrentUser.getInstance().getFirstName(), CurrentUser.getInstance().getAvatar(),
                            comment, null, null, isSolutionMode, null, discussionUid, isAnonymous);
            feedSolution.setAnonymous(isAnonymous);
            // The uid passed to the constructor is kept; only the shown name and avatar are
            // overwritten.
            if (isAnonymous) {
                feedSolution.setAuthorName("Anonymous");
                feedSolution.setAuthorAvatarLink(PriredexUtils.getAnonymousLogoUrl());
            }

            Log.i(TAG, "Adding comment: " + new Gson().toJson(feedSolution));
            // Each setValue here and below starts a write without waiting for it, so this screen
            // never sees a failed write.
            commentsRef.child(key).setValue(feedSolution);

            String pendingNotifKey = rootRef.child("pendingNotifications").push().getKey();
            PendingNotification pendingNotification = new PendingNotification(
                    "newComment", discussionUid, key,
                    uid, CurrentUser.getInstance().getFirstName(), feedSolution.getMessage(), feedSolution.getMessage(),
                    CurrentUser.getInstance().getAvatar(), time);
            // The notification gets the same masking, so it carries neither the author's name nor
            // the author's picture.
            if (isAnonymous) {
                pendingNotification.setAuthorName("Anonymous");
                pendingNotification.setAuthorAvatarLink(PriredexUtils.getAnonymousLogoUrl());
            }
            rootRef.child("pendingNotifications/" + pendingNotifKey).setValue(pendingNotification);

            // Commenting subscribes the author to the discussion.
            rootRef.child("subscribedDiscussionUsers/" + discussionUid + "/" + uid).setValue(true);
            rootRef.child("userMyComments").child(uid).child(key).setValue(feedSolution);

            // The profile's answers tab lists the discussions the user answered, and hides those
            // whose anonymousComment is true from other users.
            if (discussion != null) {
                DatabaseReference commentedRef = rootRef.child("userCommentedDiscussions").child(uid).child(discussionUid);
                // The whole discussion is copied first and the flag is written after it. Both
                // writes go to the same node, so writing the flag first would let the copy
                // overwrite it.
                commentedRef.setValue(discussion);
                commentedRef.child(DB_PROP_ANONYMOUS_COMMENT).setValue(isAnonymous);
            } else {
                Log.w(TAG, "Discussion not loaded; userCommentedDiscussions not written");
            }

            new UpdateDiscussionCommentsNoTask().execute(discussionUid);

            Intent result = new Intent();
            result.putExtra("status", "success");
            // RESULT_OK together with the new key lets the caller find the entry it just added.
            result.putExtra("commentUid", key);
            setResult(Activity.RESULT_OK, result);
            // Finishes without waiting for any of the writes above to complete.
            finish();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            Crashlytics.logException(e);
        }
    }

    /**
     * Writes the new text to the solution and to its author's own-comments copy; the screen closes
     * when the first write reports success (onSuccess).
     */
    protected void saveEditedSolution() {
        try {
            String comment = String.valueOf(commentEditText.getText());
            if (!validate(comment)) {
                return;
            }

            hideKeyboard(self, commentEditText);
            // The loading view stays until onSuccess or onError hides it.
            showLoading();

            AnalyticsHub.getInstance()
                    .logEvent("EditComment", "discussionUid", discussionUid, "commentUid", editedSolution.getUid(), "text", comment);

            String nodePath = "discussionComments/" + discussionUid + "/" + editedSolution.getUid();
            // Only this first task gets the activity as its IUpdateTaskAware listener, so only the
            // discussion copy's outcome closes the screen or shows the error.
            new UpdateValueIfExistsTask().execute(new UpdateValueTaskDto(comment, nodePath, "message", this));

            nodePath = "userMyComments/" + editedSolution.getAuthorUid() + "/" + editedSolution.getUid();
            // The author's own copy is updated with no listener, so its outcome is not reported
            // here.
            new UpdateValueIfExistsTask().execute(new UpdateValueTaskDto(comment, nodePath, "message"));
        } catch (Exception e) {
            // Clears the loading view if starting a task throws, because the screen stays open
            // after the error.
            hideLoading();
            Log.e(TAG, e.getMessage(), e);
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onSuccess() {
        hideLoading();
        // Called through IUpdateTaskAware by the first update task started in saveEditedSolution.
        Log.i(TAG, "Solution saved: " + editedSolution.getUid());
        Intent result = new Intent();
        result.putExtra("status", "success");
        // Returns the edited item's existing uid, so callers can handle an edit the same way as an
        // add.
        result.putExtra("commentUid", editedSolution.getUid());
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    @Override
    public void onError(DatabaseError error) {
        hideLoading();
        // The screen stays open with the user's text, so the save can be tried again.
        Log.e(TAG, "Saving solution failed: " + error.getMessage());
        SnackbarUtils.showSnackbar(discussion_addCommentAnimButton, R.string.comm_loading_data_issue, addCommentWrap);
    }

    /**
     * Leaving with a draft asks first, as in DiscussionActivity; an empty draft or the bare "evo "
     * prefix leaves at once. Either way the caller gets a cancelled result with a status.
     */
    @Override
    public void onBackPressed() {
        try {
            // An open info panel is closed first; a second back press then reaches the draft
            // check.
            if (solutionOnClickInfoWrap.getVisibility() == View.VISIBLE) {
                solutionOnClickInfoWrap.setVisibility(View.GONE);
                return;
            }

            String comment = String.valueOf(commentEditText.getText());
            // Compared in lower case, so "EVO ", "Evo " and "evo " all count as an empty draft.
            if (!StringUtils.isEmpty(comment) && !"evo ".equals(comment.toLowerCase())) {
                DialogInterface.OnClickListener onDialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            AnalyticsHub.getInstance().logEvent("CommentCancelDialogPositive", "comment_string", comment);
                            cancel();
                        } else {
                            // Choosing Ne keeps the screen and the draft as they are.
                            Log.v(TAG, "Cancel canceled");
                        }
                    }
                };

                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(self);
                builder.setMessage(getString(R.string.discussion_comment_confirm_cancel))
                        .setPositiveButton("Da!", onDialogClickListener)
                        .setNegativeButton("Ne", onDialogClickListener).show();
            } else {
                cancel();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error: " + e.getMessage(), e);
        }
    }

    private void cancel() {
        hideKeyboard(self, cancelAddingCommentBtn);
        Intent result = new Intent();
        result.putExtra("status", "canceled");
        // Callers get RESULT_CANCELED with status "canceled", where the save paths return
        // RESULT_OK with "success".
        setResult(Activity.RESULT_CANCELED, result);
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the Calligraphy library can apply its fonts to this screen's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
