/*
 * Loads one discussion from the Firebase Realtime Database node discussions/<uid>, where the uid
 * comes from the launching intent, and fills an edit form with it. The user can change the message
 * and an optional image that is uploaded to Firebase Storage. The message must keep a fixed
 * prefix, shows a remaining-character counter and gets hashtag highlighting after a short pause in
 * typing. On save, the edited discussion is written through UpdateValueIfExistsTask to the
 * discussions, feedItems and editorsPicks nodes. The uid must be read before setupViews runs, and
 * the discussion field stays null until the asynchronous load callback has filled it, so saving
 * and the feed/editors toggles depend on that load finishing first.
 */
package com.priredex.android.pages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.pkmmte.view.CircularImageView;
import com.priredex.android.R;
import com.priredex.android.util.AnalyticsHub;
import com.priredex.android.util.SnackbarUtils;
import com.priredex.android.util.PriredexUtils;
import com.priredex.android.common.DbStructure;
import com.priredex.android.custom.PriredexHashTagHelper;
import com.priredex.android.domain.Discussion;
import com.priredex.android.domain.dto.UpdateValueTaskDto;
import com.priredex.android.tasks.IUpdateTaskAware;
import com.priredex.android.tasks.UpdateValueIfExistsTask;

import java.io.File;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Implements IUpdateTaskAware so it receives onSuccess and onError. The save handler passes this
 * activity only to the DTO for the discussions node; the feedItems and editorsPicks DTOs are built
 * without it.
 */
public class EditDiscussionActivity extends AbstractPriredexLoadingActivity implements DbStructure, IUpdateTaskAware {

    /**
     * Every message is expected to begin with this text, compared ignoring case. The text watcher
     * puts it back when it is removed, and loadDiscussion adds it in front of stored messages that
     * lack it.
     */
    protected static String prefix = "Hoću ";
    /**
     * Only the second branch of onActivityResult compares against this code; the EasyImage
     * callback path does not use it.
     */
    final protected int imagePickRequestCode = 23456;
    /**
     * Assigned in loadDiscussion; updateFeedItemsButton and updateEditorsButton call child on it,
     * so they must not run before the load has started.
     */
    protected DatabaseReference database;
    protected FirebaseUser currentUser;
    protected Discussion discussion;
    /**
     * Null means the discussion has no image. It is set from the loaded discussion or from a
     * finished upload, cleared by the remove button, and copied into the discussion only when save
     * is clicked.
     */
    protected String questionImageUrl;
    /**
     * Random "<uuid>.jpg" name of the latest upload under uploads/ in Storage; the remove button
     * resets it to null.
     */
    protected String uploadedImageName;
    /**
     * Text the hashtag worker last highlighted. While the text is unchanged, the worker skips
     * rebuilding the spans.
     */
    protected String lastHashtagText;
    /**
     * Round-trips through the instance state under the key "isAnonymous".
     */
    boolean anonymous;
    @BindView(R.id.edit_item_authorName)
    protected EditText authorName;
    @BindView(R.id.edit_item_messageEditTxt)
    protected EditText messageEditTxt;
    @BindView(R.id.edit_item_messageLength)
    protected TextView messageLength;
    @BindView(R.id.edit_item_saveChangesBtn)
    protected Button saveChangesBtn;
    @BindView(R.id.edit_item_uploadImageButton)
    protected Button uploadImageButton;
    @BindView(R.id.edit_item_removeImageBtn)
    protected Button removeImageBtn;
    @BindView(R.id.edit_item_orderIndex)
    protected EditText orderIndex;
    @BindView(R.id.edit_item_creationDate)
    protected EditText creationDate;
    @BindView(R.id.edit_item_itemUid)
    protected EditText itemUid;
    @BindView(R.id.edit_item_authorAvatarLink)
    protected EditText authorAvatarLink;
    @BindView(R.id.edit_item_profilePicture)
    protected CircularImageView profilePicture;
    @BindView(R.id.edit_item_orderIndexWrap)
    protected TextInputLayout orderIndexWrap;
    @BindView(R.id.edit_item_mockMode)
    protected CheckBox isMockedCh;
    @BindView(R.id.edit_item_title)
    protected TextView title;
    @BindView(R.id.edit_item_admin_fields_wrap)
    protected RelativeLayout admin_fields_wrap;
    @BindView(R.id.edit_item_footerWrap)
    protected RelativeLayout footerWrap;
    @BindView(R.id.questionImage)
    protected ImageView questionImage;
    @BindView(R.id.addToFeedItemsBtn)
    protected Button addToFeedItemsBtn;
    @BindView(R.id.addToEditorsBtn)
    protected Button addToEditorsBtn;
    @BindView(R.id.coordinator)
    protected CoordinatorLayout coordinator;
    @BindView(R.id.topWrap)
    protected RelativeLayout topWrap;
    @BindView(R.id.edit_item_backButtonAnim)
    protected Button backButtonAnim;
    @BindView(R.id.removeImageMarker)
    protected ImageView removeImageMarker;
    /**
     * Key of the discussion, used for all three node paths (discussions, feedItems, editorsPicks).
     * It stays null if the intent carried no extras.
     */
    private String discussionUid;
    /**
     * Self-reference used inside the anonymous listeners, where this refers to the listener
     * instead.
     */
    private EditDiscussionActivity activity;
    /**
     * Mirrors the mock checkbox and becomes the mocked flag written on save. loadDiscussion sets
     * both together, so the toggle in setupViews keeps them in step.
     */
    private boolean isMocked;

    public EditDiscussionActivity() {
        this.activity = this;
        this.anonymous = false;
        this.isMocked = false;
    }

    /**
     * Sets the status bar colour, reads the discussion uid, then builds the screen. The uid has to
     * be read first because setupViews ends by calling loadDiscussion, which needs it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_discussion_act);
        try {
            // setStatusBarColor exists only from API 21 (Lollipop), so older devices keep the
            // default bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(this.getResources().getColor(R.color.priredex_default));
            }
        } catch (Exception e) {
            Log.w("ActEditDiscussion", "Error occurred while setting status bar color; Message: " + e.getMessage(), e);
        }

        Intent intent = getIntent();

        try {
            // getExtras() can return null when nothing was passed. The resulting exception is
            // logged and discussionUid stays null, so loadDiscussion later takes its missing-uid
            // branch.
            this.discussionUid = intent.getExtras().getString("discussionUid");
        } catch (Exception e) {
            Log.e("ActEditDiscussion", e.getMessage(), e);

        }

        this.setupViews(savedInstanceState);

    }

    /**
     * Binds the views, wires every listener and starts the load. All of this sits in one try
     * block, so an exception at any step leaves the listeners after that step unattached.
     */
    private void setupViews(Bundle savedInstanceState) {

        try {
            // Must run before any bound view is touched; every later line in this method uses
            // bound fields.
            ButterKnife.bind(activity);

            if (savedInstanceState == null) {
                Log.v("ActEditDiscussion", "new instance");
                this.anonymous = false;
            } else {
                Log.v("ActEditDiscussion", "restoring instance");
            }

            // The hideLoading at the end of this method runs as soon as loadDiscussion has
            // registered its listener, which is before the database callback fires.
            showLoading();

            backButtonAnim.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Log.v("ActEditDiscussion", "X KLIKNUTO");
                        onBackPressed();
                    } catch (Exception e) {
                        Log.e("ActEditDiscussion", e.getMessage(), e);
                    }
                }
            });


            if (PriredexUtils.isAdminModeOn()) {

                isMockedCh.setVisibility(View.VISIBLE);
                footerWrap.setVisibility(View.VISIBLE);

            } else {
                // Hide admin data
                isMockedCh.setVisibility(View.GONE);
                footerWrap.setVisibility(View.GONE);


            }

            // Flips isMocked on each click without reading the checkbox state. It only matches the
            // visible tick because loadDiscussion sets both to the same value.
            isMockedCh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (isMocked == false) {
                        isMocked = true;
                    } else {
                        isMocked = false;
                    }
                }
            });

            // Validates the message length, copies the form into the in-memory discussion, then
            // starts three asynchronous writes. If the load has not finished, discussion is null,
            // and the first setter call outside an inner try throws, which the outer catch logs,
            // so nothing is written.
            saveChangesBtn.setOnClickListener(new View.OnClickListener() {

                @Override

                public void onClick(View v) {
                    try {
                        Log.v("ActEditDiscussion", "Save changes! ");
                        // This is the full field text including the prefix; the prefix is stripped
                        // only for the length checks, so the stored message keeps it.
                        String message = String.valueOf(messageEditTxt.getText());

                        // Both bounds are measured after PriredexUtils.stripPrefixes, so the "Hoću "
                        // prefix does not count. The 750 here must match the limit in
                        // updateMessageLength.
                        if (PriredexUtils.stripPrefixes(message).length() > 750) {
                            // Show warning and abort
                            SnackbarUtils.showSnackbar(coordinator, "Naslov pitanja mora biti kraci od 750 karaktera", topWrap);
                            return;
                        }

                        if (PriredexUtils.stripPrefixes(message).length() < 3) {
                            // Show warning and abort
                            SnackbarUtils.showSnackbar(coordinator, "Molimo unesite preciznije pitanje", topWrap);
                            return;
                        }

                        // Empty or non-numeric input throws NumberFormatException, which is
                        // caught, so the value loaded from the database is kept. For example,
                        // clearing the field and saving leaves the old order index.
                        try {
                            discussion.setOrderIndex(Long.parseLong(String.valueOf(orderIndex.getText())));
                        } catch (Exception e) {
                            Log.e("ActEditDiscussion", e.getMessage(), e);
                        }

                        try {
                            // Same rule as the order index: unparsable text keeps the previously
                            // loaded creation date.
                            discussion.setCreationDate(Long.parseLong(String.valueOf(creationDate.getText())));
                        } catch (Exception e) {
                            Log.e("ActEditDiscussion", e.getMessage(), e);
                        }

                        discussion.setAuthorAvatarLink(String.valueOf(authorAvatarLink.getText()));
                        discussion.setMessage(String.valueOf(messageEditTxt.getText()));
                        discussion.setAuthorName(String.valueOf(authorName.getText()));
                        Log.v("ActEditDiscussion", "Question image URL = " + questionImageUrl);

                        // After the remove button this is null, so the saved discussion then
                        // carries no image URL.
                        discussion.setQuestionImageUrl(questionImageUrl);

                        if (isMocked) {
                            discussion.setMocked(true);
                        } else {

                            discussion.setMocked(false);
                        }

                        // The three writes use the same discussion object and uid and are started
                        // one after another without waiting for each other.
                        String nodePath = "discussions/" + discussionUid;
                        UpdateValueTaskDto updateTaskDto = new UpdateValueTaskDto(discussion, nodePath, activity);

                        // Executes execute() of UpdateValueIfExistsTask class
                        // onPostExecute() will be invoked after task excution is finished

                        new UpdateValueIfExistsTask().execute(updateTaskDto);

                        // Also update in "feedItems"
                        nodePath = "feedItems/" + discussionUid;
                        // Built without the activity argument, unlike the discussions DTO.
                        updateTaskDto = new UpdateValueTaskDto(discussion, nodePath);
                        new UpdateValueIfExistsTask().execute(updateTaskDto);

                        // Also in editors picks
                        nodePath = "editorsPicks/" + discussionUid;
                        updateTaskDto = new UpdateValueTaskDto(discussion, nodePath);
                        new UpdateValueIfExistsTask().execute(updateTaskDto);

                    } catch (Exception e) {
                        Log.e("ActEditDiscussion", e.getMessage(), e);
                    }


                }
            });

            // Final local copy so the anonymous watcher can capture it; the watcher keeps the
            // value the static field had when setupViews ran.
            final String prefixText = prefix;

            // Each edit stores the text, makes sure the prefix is still there, refreshes the
            // counter, stamps the change time and starts one background worker if none is running.
            // That worker waits for a pause in typing and then applies hashtag spans on the UI
            // thread.
            messageEditTxt.addTextChangedListener(new TextWatcher() {

                // These are volatile because the UI thread writes them in the callbacks while the
                // worker thread reads them in hashtagRunnable.
                private volatile Thread worker;
                private volatile String text;
                private volatile long lastChangeTime;

                // Debounce loop: the worker spins until more than 950 ms have passed since the
                // last edit, clears worker so the next edit can start a new thread, and skips the
                // work if the text matches lastHashtagText.
                private Runnable hashtagRunnable = new Runnable() {
                    @Override
                    public void run() {

                        // lastChangeTime keeps moving while the user types. For example, with
                        // edits at 0 ms and 500 ms, the loop exits only once now minus 500 exceeds
                        // 950, at about 1451 ms. This spin runs on the worker thread, not the UI
                        // thread.
                        while ((System.currentTimeMillis() - lastChangeTime) <= 950) {
                            // active waiting
                        }

                        Log.d("ActEditDiscussion", "(System.currentTimeMillis()-after)>950 ->  " + (System.currentTimeMillis() - lastChangeTime) + " > " + text);

                        // Reset worker, thus the thread stops and the next change call a new one
                        worker = null;

                        // Change happened in the meanwhile
                        if (String.valueOf(text).equals(lastHashtagText) == false) {
                            // lastHashtagText starts as null, so the first pass always differs and
                            // highlights. String.valueOf turns a null text into "null" rather than
                            // throwing.
                            lastHashtagText = String.valueOf(text);
                        } else {
                            // Nothing to change
                            return;
                        }

                        Log.v("ActEditDiscussion", "Setting hashtag spans...");
                        // The cursor offset is read before the helper changes the field and is set
                        // back afterwards, so highlighting does not move the cursor.
                        final int selection = messageEditTxt.getSelectionStart();

                        final PriredexHashTagHelper helper = PriredexHashTagHelper.Creator.create(getResources().getColor(R.color.comm_hashtag), new PriredexHashTagHelper.OnHashTagClickListener() {
                            @Override
                            public void onHashTagClicked(String hashTag) {
                                Log.v("ActEditDiscussion", "Hashtag clicked: " + hashTag);
                            }
                        });

                        // helper.handle and setSelection modify the EditText, which is only
                        // allowed on the UI thread, so they are posted there from the worker.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                helper.handle(messageEditTxt);
                                messageEditTxt.setSelection(selection);
                            }
                        });
                    }
                };

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // No need to hashtag here

                    text = s.toString();
                }

                @Override
                public void afterTextChanged(Editable s) {

                    // If the text no longer starts with the prefix, ignoring case, the whole field
                    // is replaced by the bare prefix, and the rest of the text is lost. For
                    // example, deleting the "H" of "Hoću kafu" leaves only "Hoću ". The setText
                    // calls here and in applyPrefixSpan re-enter this watcher with the new
                    // content.
                    if ((text.toString().toLowerCase().startsWith(prefixText.toLowerCase())) == false) {
                        // Return back the prefix
                        Log.v("ActEditDiscussion", "Re-setting spans and prefix");
                        messageEditTxt.setText(PriredexUtils.formatMessageHtml(prefixText));

                        applyPrefixSpan();
                        messageEditTxt.requestFocus();
                        // Places the cursor after the restored prefix so typing continues at the
                        // end.
                        messageEditTxt.setSelection(messageEditTxt.getText().length());
                    }

                    updateMessageLength();

                    // Updating the stamp on every edit, including the ones this watcher triggers
                    // itself, extends a running worker's wait. Because the worker stays non-null
                    // until its runnable clears it, at most one worker is started at a time.
                    lastChangeTime = System.currentTimeMillis();

                    if (worker == null) {
                        worker = new Thread(hashtagRunnable);
                        worker.start();
                    }


                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }
            });

            // Only resets local state and the preview controls; nothing is deleted from Storage,
            // and the database sees the change only when save is clicked.
            removeImageBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        AnalyticsHub.getInstance().logEvent("AddDiscRemoveImg", "discussionUid", itemUid);
                        uploadImageButton.setVisibility(View.VISIBLE);
                        questionImage.setVisibility(View.GONE);
                        removeImageBtn.setVisibility(View.GONE);
                        removeImageMarker.setVisibility(View.GONE);

                        questionImageUrl = null;
                        uploadedImageName = null;
                    } catch (Exception e) {
                        Log.e("ActEditDiscussion", e.getMessage(), e);
                        Crashlytics.logException(e);
                    }
                }
            });

            // Opens EasyImage's chooser; the picked image comes back through onActivityResult and
            // its DefaultCallback.
            uploadImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        AnalyticsHub.getInstance().logEvent("AddDiscAddImg", "discussionUid", itemUid);
                        EasyImage.openChooserWithGallery(EditDiscussionActivity.this, "Dodaj sliku", 0);
                    } catch (Exception e) {
                        Log.e("ActEditDiscussion", "Error while initializing image picker! Message:" + e.getMessage(), e);
                        Crashlytics.logException(e);
                    }

                }
            });


            loadDiscussion();

            hideLoading();
        } catch (Exception e) {
            Log.e("ActEditDiscussion", "Error occurred while initializing components! Message: " + e.getMessage(), e);
        }
    }

    @Override
    protected void onStart() {

        super.onStart();
        Log.v("ActEditDiscussion", "OnStart");
    }

    /**
     * Fetches the root reference and the current user, shows admin-only fields in admin mode, then
     * reads discussions/<uid> once. A missing uid only shows a snackbar, and discussion then stays
     * null.
     */
    private void loadDiscussion() {
        try {
            Log.d("ActEditDiscussion", "Initializing data;");

            database = FirebaseDatabase.getInstance().getReference();
            currentUser = FirebaseAuth.getInstance().getCurrentUser();

            showLoading();

            if (PriredexUtils.isAdminModeOn()) {
                title.setText("Izmena - ADMIN");
                admin_fields_wrap.setVisibility(View.VISIBLE);
            }
            if (!StringUtils.isEmpty(discussionUid)) {

                Log.v("ActEditDiscussion", "User UID: " + discussionUid);
                itemUid.setText(discussionUid);
                itemUid.setEnabled(false);

                DatabaseReference dbReference = database.child("discussions").child(discussionUid);
                // Asks the client to keep this node's local copy synced, so later reads of it can
                // be served from the cache.
                dbReference.keepSynced(true);

                // Single-value listener: the callback runs once with the current data and then
                // detaches.
                dbReference.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        try {
                            hideLoading();

                            // getValue returns null when the node does not exist. The next line
                            // then throws, the catch logs it, and the form stays empty with
                            // discussion still null.
                            discussion = dataSnapshot.getValue(Discussion.class);
                            authorName.setText(discussion.getAuthorName());
                            orderIndex.setText(String.valueOf(discussion.getOrderIndex()));
                            creationDate.setText(String.valueOf(discussion.getCreationDate()));

                            String avatarUrl = discussion.getAuthorAvatarLink();

                            authorAvatarLink.setText(avatarUrl);

                            // The checkbox and isMocked are set together, which the checkbox click
                            // toggle relies on.
                            if (discussion.isMocked() == true) {
                                isMockedCh.setChecked(true);
                                isMocked = true;
                            } else {
                                isMockedCh.setChecked(false);
                                isMocked = false;
                            }

                            // An empty stored message leaves the field alone, without the prefix.
                            // The first edit will then make the watcher put the prefix back. A
                            // stored message without the prefix gets it in front, so the watcher
                            // keeps the message instead of replacing it by the bare prefix.
                            if (!StringUtils.isEmpty(discussion.getMessage())) {

                                // A stored "kafu" becomes "Hoću kafu". A stored "hoću kafu" is
                                // kept as it is because the check ignores case, which matches the
                                // watcher's case-insensitive test.
                                String loadedMessage = StringUtils.startsWithIgnoreCase(discussion.getMessage(), prefix) ? discussion.getMessage() : prefix + discussion.getMessage();
                                messageEditTxt.setText(PriredexUtils.formatMessageHtml(loadedMessage));
                                Selection.setSelection(messageEditTxt.getText(), messageEditTxt.getText().length());
                                messageEditTxt.requestFocus();
                            }


                            // With a stored image, questionImageUrl is set so that saving without
                            // changes keeps the image, and the preview and remove controls are
                            // shown instead of the upload button.
                            if (!StringUtils.isEmpty(discussion.getQuestionImageUrl())) {

                                questionImageUrl = discussion.getQuestionImageUrl();
                                Picasso.with(activity)
                                        .load(questionImageUrl)
                                        .fit()
                                        .centerCrop()
                                        .placeholder(R.drawable.i_evo_icon)
                                        .into(questionImage);

                                questionImage.setVisibility(View.VISIBLE);
                                uploadImageButton.setVisibility(View.GONE);
                                removeImageBtn.setVisibility(View.VISIBLE);
                                removeImageMarker.setVisibility(View.VISIBLE);

                            }


                            // Item is currently in feeds if value exists and is not null
                            updateFeedItemsButton();

                            // Item is currently in editors if value exists and is not null
                            updateEditorsButton();


                            hideLoading();

                            // Runs after the message has been set so the colour spans cover the
                            // loaded text. For an empty message, the text is shorter than the span
                            // range, and the method only logs the exception.
                            applyPrefixSpan();
                            hideKeyboard(activity);


                            // An empty avatar link keeps the layout's image. When a link fails to
                            // load, Picasso shows the default avatar.
                            if (!StringUtils.isEmpty(avatarUrl)) {
                                Picasso.with(profilePicture.getContext())
                                        .load(avatarUrl)
                                        .fit()
                                        .placeholder(R.drawable.i_default_avatar)
                                        .error(R.drawable.i_default_avatar)
                                        .into(profilePicture);
                            }

                            Log.i("ActEditDiscussion", "Discussion object loaded! " + discussion);


                            Log.d("ActEditDiscussion", "Total comments: " + discussion.getTotalComments());

                        } catch (Exception e) {
                            Log.e("ActEditDiscussion", e.getMessage(), e);
                        }
                    }

                    // Only logs and shows a snackbar; hideLoading is not called on this path.
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Log.v("ActEditDiscussion", "Error loading data: " + databaseError.getMessage() + "; " + databaseError.getDetails());

                        SnackbarUtils.showSnackbar(authorName, R.string.comm_loading_data_issue);
                    }
                });

            } else {
                SnackbarUtils.showSnackbar(authorName, "Greska pri ucitavanju! Nema UID-a ");
            }

        } catch (Exception e) {
            Log.e("ActEditDiscussion", e.getMessage(), e);
        }
    }

    /**
     * Closes the soft keyboard while the screen is torn down; failures are only logged.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            hideKeyboard(activity);
        } catch (Exception e) {
            Log.e("ActEditDiscussion", e.getMessage(), e);
        }
    }

    /**
     * Copies the field into a SpannableString, colours the leading word, and writes it back. That
     * setText triggers the text watcher again; the prefix is still present, so the watcher only
     * refreshes the counter and restarts the hashtag timer.
     */
    private void applyPrefixSpan() {
        try {
            if (messageEditTxt != null) {

                Log.v("ActEditDiscussion", "Setting text spans...");
                Spannable wordToSpan = new SpannableString(messageEditTxt.getText());

                String text = String.valueOf(wordToSpan).toLowerCase();
                // Colours the first 4 characters, which covers "Hoću" in the 5-character prefix
                // "Hoću ". For text that starts with "evo" it colours 3 instead. If the text is
                // shorter than highlightEnd, setSpan throws and the catch below logs it.
                int highlightEnd = 4;
                if (text.startsWith("evo")) {
                    highlightEnd = 3;
                }

                wordToSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(messageEditTxt.getContext(), R.color.solution_dark_blue)), 0, highlightEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                messageEditTxt.setText(wordToSpan);
                // Puts the cursor at the end of the replaced text so the user keeps typing after
                // the existing message.
                Selection.setSelection(messageEditTxt.getText(), messageEditTxt.getText().length());
            }
        } catch (Exception e) {
            Log.e("ActEditDiscussion", e.getMessage(), e);
        }
    }


    /**
     * Wraps the base context with Calligraphy before any view is inflated, so its font handling
     * applies to this screen's layout.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Only the anonymous flag is saved; the form's content is not kept here, and
     * onRestoreInstanceState reads the flag back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.v("ActEditDiscussion", "saving instance state");

        outState.putBoolean("isAnonymous", anonymous);

    }

    /**
     * Reads feedItems/<uid> once and relabels the button. If the node is absent, a click writes
     * the discussion there; if present, a click deletes it. Each click then calls this method
     * again to re-read and flip the label and listener.
     */
    protected void updateFeedItemsButton() {

        try {
            DatabaseReference feedItemsRef = database.child("feedItems").child(this.discussionUid);

            feedItemsRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    if (!dataSnapshot.exists()) {
                        addToFeedItemsBtn.setText("Dodaj u FEED");

                        addToFeedItemsBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    DatabaseReference feedItemsRef = database.child("feedItems").child(discussionUid);
                                    // Writes the in-memory discussion, which holds the values as
                                    // loaded or as copied by the last save click, not unsaved
                                    // edits still in the form.
                                    feedItemsRef.setValue(discussion);

                                    updateFeedItemsButton();

                                } catch (Exception e) {
                                    Log.e("ActEditDiscussion", e.getMessage(), e);
                                }
                            }
                        });
                    } else {
                        addToFeedItemsBtn.setText("Skloni sa FEED-a");

                        addToFeedItemsBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    DatabaseReference feedItemsRef = database.child("feedItems").child(discussionUid);
                                    // Setting null deletes the node at this path.
                                    feedItemsRef.setValue(null);

                                    updateFeedItemsButton();

                                } catch (Exception e) {
                                    Log.e("ActEditDiscussion", e.getMessage(), e);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Log.e("ActEditDiscussion", "Error: " + databaseError.getMessage());
                }
            });
        } catch (Exception e) {
            Log.e("ActEditDiscussion", "Feed items btns: " + e.getMessage(), e);

        }

    }

    /**
     * Same toggle as updateFeedItemsButton, applied to editorsPicks/<uid> and addToEditorsBtn.
     */
    protected void updateEditorsButton() {

        try {
            DatabaseReference editorsRef = database.child("editorsPicks").child(this.discussionUid);

            editorsRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    if (!dataSnapshot.exists()) {
                        addToEditorsBtn.setText("Dodaj u EDITORS");

                        addToEditorsBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    DatabaseReference editorsRef = database.child("editorsPicks").child(discussionUid);
                                    // Like the feed toggle, this copies the discussion as last
                                    // loaded or saved, not the current form contents.
                                    editorsRef.setValue(discussion);

                                    updateEditorsButton();

                                } catch (Exception e) {
                                    Log.e("ActEditDiscussion", e.getMessage(), e);
                                }
                            }
                        });
                    } else {
                        addToEditorsBtn.setText("Skloni sa EDITORS");

                        addToEditorsBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    DatabaseReference editorsRef = database.child("editorsPicks").child(discussionUid);
                                    editorsRef.setValue(null);

                                    updateEditorsButton();

                                } catch (Exception e) {
                                    Log.e("ActEditDiscussion", e.getMessage(), e);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Log.e("ActEditDiscussion", "Error: " + databaseError.getMessage());
                }
            });
        } catch (Exception e) {
            Log.e("ActEditDiscussion", "Feed items btns: " + e.getMessage(), e);

        }


    }

    /**
     * Reads back the flag that onSaveInstanceState stored; a missing key yields false.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        try {
            Log.v("ActEditDiscussion", "Restoring instance state...");
            anonymous = savedInstanceState.getBoolean("isAnonymous");
        } catch (Exception e) {
            Log.e("ActEditDiscussion", e.getMessage(), e);
        }
    }


    /**
     * Shows how many characters remain of the 750 allowed, not counting the prefix. For example,
     * "Hoću kafu" leaves 746, shown in dark grey; 760 characters after the prefix give -10, shown
     * in red. The save handler rejects the same overflow.
     */
    protected void updateMessageLength() {

        int lengthDiff = 750 - PriredexUtils.stripPrefixes(String.valueOf(messageEditTxt.getText())).length();
        messageLength.setText(String.valueOf(lengthDiff));

        if (lengthDiff >= 0) {
            messageLength.setTextColor(ContextCompat.getColor(activity, R.color.gray_dark));
        } else {
            messageLength.setTextColor(ContextCompat.getColor(activity, R.color.red));
        }
    }

    /**
     * Callback from the update task; it confirms the save with a snackbar.
     */
    @Override
    public void onSuccess() {
        Log.i("ActEditDiscussion", "Saved! Snapshot: ");
        SnackbarUtils.showSnackbar(saveChangesBtn, "Sacuvano", topWrap);
    }

    /**
     * Callback from the update task on a database error; it logs the message, details and code and
     * shows the generic loading-issue snackbar.
     */
    @Override
    public void onError(DatabaseError error) {
        Log.e("ActEditDiscussion", "Transaction error:" + error.getMessage() + "; " + error.getDetails() + "; Code: " + error.getCode());
        SnackbarUtils.showSnackbar(saveChangesBtn, R.string.comm_loading_data_issue, topWrap);


    }

    /**
     * The keyboard is hidden before the default back handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        hideKeyboard(activity, backButtonAnim);

        super.onBackPressed();
    }

    /**
     * A result can be handled twice. EasyImage handles its own picks through the callback, and a
     * second block uploads data.getData() when the request code equals imagePickRequestCode with
     * RESULT_OK. Both paths upload to uploads/<uuid>.jpg, fetch the download URL, set
     * questionImageUrl and show the preview. The save click still has to store the new URL.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        super.onActivityResult(requestCode, resultCode, data);

        Log.v("ActEditDiscussion", "onActivityResult; Request: " + requestCode + "; Result: " + resultCode);


        showLoading();

        EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
            @Override
            public void onImagesPicked(List<File> list, EasyImage.ImageSource imageSource, int i) {
                Log.e("ActEditDiscussion", "Picked!" + " Files: " + list + "; Source: " + imageSource);
                AnalyticsHub.getInstance().logEvent("AddQuestionPickedImage");


                // Only a non-empty file list starts an upload; a null or empty list shows the
                // error snackbar.
                if (list != null && list.size() > 0) {
                    showLoading();
                    // First get FirebaseStorage reference
                    FirebaseStorage storage = FirebaseStorage.getInstance();
                    // Each pick gets a fresh random name, so a new upload never overwrites an
                    // earlier file, and earlier uploads are left in Storage.
                    uploadedImageName = UUID.randomUUID() + ".jpg";
                    final StorageReference storageRef = storage.getReference("uploads/" + uploadedImageName);
                    // Get data of the selected image
                    File chosenFile = list.get(0);
                    Uri imageDataUri = Uri.fromFile(chosenFile);
                    UploadTask uploadTask = storageRef.putFile(imageDataUri);
                    showLoading();
                    uploadTask.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception exception) {
                            hideLoading();
                            Log.e("ActEditDiscussion", "Error while uploading image! Error: " + exception);

                            SnackbarUtils.showSnackbar(coordinator, R.string.add_dis_img_unexpected_error, topWrap);
                            // Handle unsuccessful uploads
                        }
                    }).addOnSuccessListener(new OnSuccessListener() {
                        @Override
                        public void onSuccess(Object obj) {
                            handleUploadSuccess((UploadTask.TaskSnapshot) obj);
                        }


                        public void handleUploadSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                            // The download URL is requested only after the upload succeeded,
                            // because the object has to exist in Storage before it can be
                            // resolved.
                            storageRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener() {
                                @Override
                                public void onSuccess(Object obj) {
                                    handleUrlSuccess((Uri) obj);
                                }


                                public void handleUrlSuccess(Uri uri) {
                                    try {
                                        Log.v("ActEditDiscussion", "Image uploaded successfully");
                                        questionImageUrl = String.valueOf(uri);
                                        Log.v("ActEditDiscussion", "Image download URL: " + questionImageUrl);
                                        Picasso.with(activity)
                                                .load(questionImageUrl)
                                                .fit()
                                                .centerCrop()
                                                .placeholder(R.drawable.ic_access_time_black_24dp)
                                                .into(questionImage);

                                        questionImage.setVisibility(View.VISIBLE);
                                        uploadImageButton.setVisibility(View.GONE);
                                        removeImageBtn.setVisibility(View.VISIBLE);
                                        removeImageMarker.setVisibility(View.VISIBLE);

                                        hideLoading();
                                    } catch (Exception e) {
                                        Log.e("ActEditDiscussion", "Error while processing uploaded img; Message:" + e.getMessage());
                                        Crashlytics.logException(e);
                                    } finally {
                                        // The finally block hides the loading indicator even when
                                        // Picasso or a view call throws. On success, hideLoading
                                        // is therefore called twice.
                                        hideLoading();
                                    }

                                }
                            });
                        }
                    });


                } else {
                    Log.e("ActEditDiscussion", "No data!");

                    SnackbarUtils.showSnackbar(coordinator, R.string.add_dis_img_unexpected_error, topWrap);
                }
            }

            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource imageSource, int i) {


            }


        });


        // For any result other than imagePickRequestCode with RESULT_OK, the else branch only
        // hides the loading indicator. This includes results that EasyImage has just handled
        // above.
        try {
            showLoading();


            if (requestCode == imagePickRequestCode && resultCode == Activity.RESULT_OK) {

                if (data == null) {
                    Log.e("ActEditDiscussion", "No data!");

                    SnackbarUtils.showSnackbar(coordinator, R.string.add_dis_img_unexpected_error, topWrap);
                } else {
                    // The content URI from the returned intent goes straight to putFile, without
                    // copying to a local file first.
                    Uri imageDataUri = data.getData();

                    // First get FirebaseStorage reference
                    FirebaseStorage storage = FirebaseStorage.getInstance();
                    uploadedImageName = UUID.randomUUID() + ".jpg";
                    final StorageReference storageRef = storage.getReference("uploads/" + uploadedImageName);
                    // Get data of the selected image

                    UploadTask uploadTask = storageRef.putFile(imageDataUri);
                    uploadTask.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception exception) {
                            hideLoading();
                            Log.e("ActEditDiscussion", "Error while uploading image! Error: " + exception);

                            SnackbarUtils.showSnackbar(coordinator, R.string.add_dis_img_unexpected_error, topWrap);
                            // Handle unsuccessful uploads
                        }
                    }).addOnSuccessListener(new OnSuccessListener() {
                        @Override
                        public void onSuccess(Object obj) {
                            handleUploadSuccess((UploadTask.TaskSnapshot) obj);
                        }


                        // Only the download URL success is handled here. If getDownloadUrl fails,
                        // no listener hides the loading indicator or sets questionImageUrl.
                        public void handleUploadSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            try {
                                Log.v("ActEditDiscussion", "Image uploaded successfully; Getting URL...");
                                storageRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener() {
                                    @Override
                                    public void onSuccess(Object obj) {
                                        handleUrlSuccess((Uri) obj);
                                    }


                                    public void handleUrlSuccess(Uri uri) {

                                        questionImageUrl = String.valueOf(uri);
                                        Log.v("ActEditDiscussion", "Image download URL: " + questionImageUrl);

                                        // The uploaded image's URL is logged as an analytics
                                        // parameter; String.valueOf keeps a null from reaching the
                                        // call.
                                        AnalyticsHub.getInstance().logEvent("AddDiscImgUploaded", "imgUrl", String.valueOf(questionImageUrl));

                                        Picasso.with(activity)
                                                .load(questionImageUrl)
                                                .fit()
                                                .centerCrop()
                                                .placeholder(R.drawable.i_evo_icon)
                                                .into(questionImage);

                                        questionImage.setVisibility(View.VISIBLE);
                                        uploadImageButton.setVisibility(View.GONE);
                                        removeImageBtn.setVisibility(View.VISIBLE);
                                        removeImageMarker.setVisibility(View.VISIBLE);

                                        hideLoading();
                                    }
                                });
                            } catch (Exception e) {
                                Log.e("ActEditDiscussion", "Error while processing uploaded img; Message:" + e.getMessage());
                                Crashlytics.logException(e);
                            }
                        }
                    });
                }
            } else {
                // No Result
                hideLoading();
            }
        } catch (Exception e) {
            // Any exception while starting the upload is logged, hides the loading indicator and
            // is reported to Crashlytics; questionImageUrl keeps its previous value.
            Log.e("ActEditDiscussion", "Error while adding image! Message: " + e.getMessage(), e);
            hideLoading();
            Crashlytics.logException(e);
        }
    }
}
