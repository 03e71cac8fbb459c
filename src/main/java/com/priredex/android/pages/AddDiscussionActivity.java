/*
 * Lets the signed-in user compose and post a question, optionally anonymous and with one picture,
 * while a pager cycles through inspiration quotes read from the database. setupViews binds the
 * views, restores the anonymous flag and image fields from saved state, and installs a watcher
 * that keeps the prefix in place and refreshes the character counter. An image goes through the
 * EasyImage picker into onActivityResult, which uploads it to Firebase Storage and stores its name
 * and download URL in fields that submitDiscussion later copies into the Discussion. Those fields
 * and the anonymous flag are the only draft state kept across recreation, through
 * onSaveInstanceState.
 */
package com.priredex.android.pages;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.github.demono.AutoScrollViewPager;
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
import com.priredex.android.adapters.DscInspirationAdapter;
import com.priredex.android.adapters.pager.DscInspirationPagerAdapter;
import com.priredex.android.common.DbStructure;
import com.priredex.android.domain.CurrentUser;
import com.priredex.android.domain.Discussion;
import com.priredex.android.domain.DscInspiration;
import com.priredex.android.util.AnalyticsHub;
import com.priredex.android.util.PriredexUtils;
import com.priredex.android.util.SnackbarUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Asking a question: the "Hoću ..." text (750 characters at most, 3 at least, the prefix not
 * counted), an optional image uploaded under "uploads/", and the anonymous option. The new
 * discussion is written to discussions/, feedItems/ and userMyDiscussions/ under one push key,
 * then the screen closes back to the feed. EditDiscussionActivity edits what this screen writes.
 */
public class AddDiscussionActivity extends AbstractPriredexLoadingActivity implements DbStructure {

    /**
     * Log tag for every message this screen writes.
     */
    private static final String TAG = "ActAddDiscussion";

    /**
     * Same prefix as EditDiscussionActivity; the watcher puts it back whenever the text stops
     * starting with it.
     */
    protected static String prefix = "Hoću ";

    @BindView(R.id.add_discussion_backButtonAnim)
    protected View add_discussion_backButtonAnim;
    @BindView(R.id.add_discussion_messageEditTxt)
    protected EditText add_discussion_messageEditTxt;
    @BindView(R.id.add_discussion_messageLength)
    protected TextView add_discussion_messageLength;
    @BindView(R.id.add_discussion_profilePicture)
    protected CircularImageView add_discussion_profilePicture;
    @BindView(R.id.questionImage)
    protected ImageView questionImage;
    @BindView(R.id.addAnonymousDiscCheckBox)
    protected CheckBox addAnonymousCheckBox;
    @BindView(R.id.scrollViewId)
    protected ScrollView scrollViewId;
    @BindView(R.id.add_discussion_uploadImageButton)
    protected Button addImageBtn;
    @BindView(R.id.add_discussion_removeImageBtn)
    protected Button removeImageBtn;
    @BindView(R.id.removeImageMarker)
    protected View removeImageMarker;
    @BindView(R.id.coordinator)
    protected CoordinatorLayout coordinator;
    @BindView(R.id.topWrap)
    protected RelativeLayout topWrap;
    @BindView(R.id.add_discussion_addDiscussionBtn)
    protected Button addDiscussionBtn;
    @BindView(R.id.connectionIssueWrap)
    protected View connectionIssueWrap;
    @Nullable
    @BindView(R.id.add_discussion_title)
    protected TextView add_discussion_title;
    @Nullable
    @BindView(R.id.add_discussion_inspirationList)
    protected RecyclerView inspirationList;
    @BindView(R.id.pager)
    protected AutoScrollViewPager pager;
    @BindView(R.id.tabDots)
    protected TabLayout tabLayout;
    @BindView(R.id.add_discussion_inspirationWrap)
    protected RelativeLayout inspirationWrap;

    /**
     * Root reference of the Realtime Database, set in setupViews; every read and write here goes
     * through it.
     */
    protected DatabaseReference database;
    /**
     * The Firebase user at setup time; its uid keys the new discussion's author and the
     * userMyDiscussions entry.
     */
    protected FirebaseUser currentUser;
    /**
     * Download URL of the uploaded image, or null when there is none; showImage picks its layout
     * from this field alone.
     */
    protected String questionImageUrl;
    /**
     * Storage file name of the uploaded image, set together with questionImageUrl and cleared with
     * it.
     */
    protected String uploadedImageName;
    /**
     * Mirrors the checkbox; read at submit time to decide whether the author name and avatar are
     * replaced.
     */
    protected boolean anonymous = false;
    /**
     * The inspiration the feed's call row showed when it was tapped; the pager opens on it.
     */
    protected int inspirationIndex = 0;

    /**
     * Reference to the activity, used as the context inside lambdas and anonymous listener classes
     * where this would name the inner object.
     */
    private AddDiscussionActivity activity = this;

    /**
     * Colours the status bar, reads the inspiration index passed in the intent, then builds the
     * screen; the index must be read before setupViews, because loading the inspirations ends with
     * the pager moving to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_discussion_act);
        try {
            // The status bar colour can only be set from Lollipop on; older devices keep their
            // default, and any failure is only logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(this.getResources().getColor(R.color.priredex_default));
            }
        } catch (Exception e) {
            Log.w(TAG, "Error occurred while setting status bar color; Message: " + e.getMessage(), e);
        }

        try {
            if (getIntent().getExtras() != null) {
                // Without the extra the index stays 0, so the pager opens on its first page.
                inspirationIndex = getIntent().getExtras().getInt("PARAM_INSPIRATION_INDEX", 0);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        setupViews(savedInstanceState);
    }

    /**
     * Binds the views, restores draft state, wires the buttons, seeds the message field and starts
     * the inspiration read and the connection watch; any exception is logged and leaves the screen
     * partly set up.
     */
    private void setupViews(Bundle savedInstanceState) {
        try {
            // Must come first: every listener and setter below touches bound fields, which are
            // null until this call.
            ButterKnife.bind(activity);

            // Restored before the checkbox and showImage read these fields further down, so a
            // recreated screen shows the same flag and image.
            if (savedInstanceState != null) {
                anonymous = savedInstanceState.getBoolean("isAnonymous", false);
                questionImageUrl = savedInstanceState.getString("questionImageUrl");
                uploadedImageName = savedInstanceState.getString("uploadedImageName");
            }

            database = FirebaseDatabase.getInstance().getReference();
            currentUser = FirebaseAuth.getInstance().getCurrentUser();

            add_discussion_backButtonAnim.setOnClickListener(v -> onBackPressed());
            addDiscussionBtn.setOnClickListener(v -> submitDiscussion());
            addImageBtn.setOnClickListener(v -> onAddImageClicked());
            removeImageBtn.setOnClickListener(v -> onRemoveImageClicked());
            removeImageMarker.setOnClickListener(v -> onRemoveImageClicked());
            addAnonymousCheckBox.setOnClickListener(v -> onAnonymousToggled());

            if (!StringUtils.isEmpty(CurrentUser.getInstance().getAvatar())) {
                Picasso.with(add_discussion_profilePicture.getContext())
                        .load(CurrentUser.getInstance().getAvatar())
                        .fit()
                        .placeholder(R.drawable.i_default_avatar)
                        .error(R.drawable.i_default_avatar)
                        .into(add_discussion_profilePicture);
            }

            // Added before the initial setText below, so that first setText already runs
            // afterTextChanged and fills in the counter.
            add_discussion_messageEditTxt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // As in EditDiscussionActivity: text that no longer starts with the prefix
                    // (in any case) is replaced by the bare prefix. The nested call fired by
                    // setText starts with the prefix and skips this branch.
                    if (!String.valueOf(s).toLowerCase().startsWith(prefix.toLowerCase())) {
                        add_discussion_messageEditTxt.setText(PriredexUtils.formatMessageHtml(prefix));
                        applyPrefixSpan();
                        add_discussion_messageEditTxt.requestFocus();
                        add_discussion_messageEditTxt.setSelection(add_discussion_messageEditTxt.getText().length());
                    }
                    // Runs on every change, including the nested calls caused by setText, so the
                    // counter always matches the current text.
                    updateMessageLength();
                }
            });

            // Seeds the field with the bare prefix; applyPrefixSpan then sets the text a second
            // time, with colour, and puts the cursor at the end.
            add_discussion_messageEditTxt.setText(PriredexUtils.formatMessageHtml(prefix));
            applyPrefixSpan();

            addAnonymousCheckBox.setChecked(anonymous);
            // With no saved image this shows the add button and hides the image and its remove
            // controls.
            showImage();

            loadInspirations();
            watchConnection();
        } catch (Exception e) {
            Log.e(TAG, "Error occurred while initializing components! Message: " + e.getMessage(), e);
        }
    }

    /**
     * Reads the inspiration quotes once, in order index order, into the pager (which opens on the
     * index the feed passed) and, when the layout has it, the list.
     */
    protected void loadInspirations() {
        // A single read, so inspirations added later do not reach this screen; a cancelled read is
        // only logged and the pager is left unset.
        try {
            database.child(DB_DISCUSSION_INSPIRATION_QUOTES).orderByChild("orderIndex").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    try {
                        List<DscInspiration> inspirations = new ArrayList<>();
                        if (snapshot.exists()) {
                            for (DataSnapshot child : snapshot.getChildren()) {
                                DscInspiration inspiration = child.getValue(DscInspiration.class);
                                if (inspiration != null) {
                                    // A child whose stored value has no uid gets its database key
                                    // as the uid, so every item in the list has one; children that
                                    // map to null are skipped.
                                    if (StringUtils.isEmpty(inspiration.getUid())) {
                                        inspiration.setUid(child.getKey());
                                    }
                                    inspirations.add(inspiration);
                                }
                            }
                        } else {
                            Log.w(TAG, "No inspirations found! Snapshot: " + snapshot);
                        }
                        showInspirations(inspirations);
                    } catch (Exception e) {
                        Log.e(TAG, "Error processing inspirations! Message: " + e.getMessage(), e);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Log.e(TAG, "Error loading inspirations: " + databaseError.getMessage());
                }
            });
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * With an empty list, including the case where nothing is stored, the whole inspiration block
     * is hidden and nothing is bound.
     */
    protected void showInspirations(List<DscInspiration> inspirations) {
        if (inspirations.isEmpty()) {
            inspirationWrap.setVisibility(View.GONE);
            return;
        }
        inspirationWrap.setVisibility(View.VISIBLE);

        // The pager adapter sorts the list in place, so the list below shows the same order.
        pager.setAdapter(new DscInspirationPagerAdapter(getSupportFragmentManager(), inspirations));
        // The limit equals the page count, so every page stays alive while the user swipes.
        pager.setOffscreenPageLimit(inspirations.size());
        tabLayout.setupWithViewPager(pager, true);
        // An index outside 0 to size minus 1, for example 5 with three quotes, is ignored and the
        // pager stays on its default page; false jumps there without a scroll animation.
        if (inspirationIndex >= 0 && inspirationIndex < inspirations.size()) {
            pager.setCurrentItem(inspirationIndex, false);
        }
        // Cycling makes auto scroll wrap from the last page back to the first.
        pager.setCycle(true);
        pager.startAutoScroll();

        // The list is bound only when the layout has one; the field is marked nullable for this
        // case.
        if (inspirationList != null) {
            inspirationList.setLayoutManager(new LinearLayoutManager(activity));
            inspirationList.setAdapter(new DscInspirationAdapter(activity, inspirations));
        }
    }

    /**
     * Listens to the client's connection state and shows the connection warning while offline; the
     * listener stays registered and fires on every change.
     */
    private void watchConnection() {
        FirebaseDatabase.getInstance().getReference(".info/connected").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                Boolean connected = snapshot.getValue(Boolean.class);
                // A missing value counts as disconnected, so the warning is shown.
                if (connected != null && connected) {
                    connectionIssueWrap.setVisibility(View.GONE);
                } else {
                    connectionIssueWrap.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                Log.e(TAG, "Connection listener cancelled: " + error.getMessage());
            }
        });
    }

    /**
     * Copies the checkbox into the anonymous field and shows a toast naming how the post will
     * appear; nothing is written until submit.
     */
    private void onAnonymousToggled() {
        try {
            anonymous = addAnonymousCheckBox.isChecked();
            if (anonymous) {
                Toast.makeText(activity, "Postujete kao anonimni korisnik", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, "Postujete kao " + currentUser.getDisplayName(), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Opens the EasyImage chooser; the picked file comes back through onActivityResult, which
     * hands the result to EasyImage.
     */
    private void onAddImageClicked() {
        try {
            AnalyticsHub.getInstance().logEvent("AddDiscAddImg");
            EasyImage.openChooserWithGallery(activity, "Dodaj sliku", 0);
        } catch (Exception e) {
            Log.e(TAG, "Error while initializing image picker! Message:" + e.getMessage(), e);
            Crashlytics.logException(e);
        }
    }

    /**
     * Clears both image fields so the discussion is written without an image, and switches the
     * view back to the add button.
     */
    private void onRemoveImageClicked() {
        try {
            AnalyticsHub.getInstance().logEvent("AddDiscRemoveImg");
            questionImageUrl = null;
            uploadedImageName = null;
            showImage();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            Crashlytics.logException(e);
        }
    }

    /**
     * Shows the uploaded image with its remove controls, or the add button when there is none.
     */
    protected void showImage() {
        if (!StringUtils.isEmpty(questionImageUrl)) {
            Picasso.with(activity)
                    .load(questionImageUrl)
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.i_img_loading)
                    .into(questionImage);
            questionImage.setVisibility(View.VISIBLE);
            addImageBtn.setVisibility(View.GONE);
            removeImageBtn.setVisibility(View.VISIBLE);
            removeImageMarker.setVisibility(View.VISIBLE);
        } else {
            questionImage.setVisibility(View.GONE);
            addImageBtn.setVisibility(View.VISIBLE);
            removeImageBtn.setVisibility(View.GONE);
            removeImageMarker.setVisibility(View.GONE);
        }
    }

    /**
     * Checks the length, then writes the discussion and closes the screen; a check that fails
     * shows a snackbar and leaves the screen open.
     */
    protected void submitDiscussion() {
        try {
            // The stored message is the whole field text, prefix included; only the length checks
            // use the stripped text.
            String message = String.valueOf(add_discussion_messageEditTxt.getText());

            // The same bounds and messages as EditDiscussionActivity's save, measured without
            // the prefix.
            if (PriredexUtils.stripPrefixes(message).length() > 750) {
                SnackbarUtils.showSnackbar(coordinator, "Naslov pitanja mora biti kraci od 750 karaktera", topWrap);
                AnalyticsHub.getInstance().logEvent("AddDiscTooLong", "text", message);
                return;
            }
            if (PriredexUtils.stripPrefixes(message).length() < 3) {
                SnackbarUtils.showSnackbar(coordinator, "Molimo unesite preciznije pitanje", topWrap);
                AnalyticsHub.getInstance().logEvent("AddDiscTooShort", "text", message);
                return;
            }

            // Hidden before the writes and finish, so the keyboard does not stay on top of the
            // feed.
            hideKeyboard(activity, add_discussion_messageEditTxt);

            // One push key is generated here and reused as the node name for all three writes
            // below, which is what ties the discussion, its feed item and the user's list entry
            // together.
            String key = database.child("discussions").push().getKey();
            // The same timestamp is used for creationDate and orderIndex, so a discussion posted
            // at time t gets orderIndex t.
            Long time = System.currentTimeMillis();

            Discussion discussion = new Discussion(key, currentUser.getUid(), CurrentUser.getInstance().getFirstName(),
                    message, CurrentUser.getInstance().getAvatar());
            discussion.setCreationDate(time);
            // The feed shows feedItems from the highest orderIndex down (reversed list; the
            // admin's "+" moves an item up), so a newer discussion comes first.
            discussion.setOrderIndex(time);
            // Both image fields are null when no image was uploaded or it was removed.
            discussion.setQuestionImageUrl(questionImageUrl);
            discussion.setQuestionImageName(uploadedImageName);
            // As for comments: an anonymous discussion does not store the real name and avatar.
            discussion.setAnonymous(anonymous);
            if (anonymous) {
                discussion.setAuthorName("Anonymous");
                discussion.setAuthorAvatarLink(PriredexUtils.getAnonymousLogoUrl());
            }

            Log.i(TAG, "Adding discussion: " + new com.google.gson.Gson().toJson(discussion));

            // The three writes are started without waiting for their results; the screen finishes
            // at once, so a failing write shows nothing here.
            database.child("discussions").child(key).setValue(discussion);
            database.child("feedItems").child(key).setValue(discussion);
            // Stores true under the user's uid and the key, a list of the keys this user posted.
            database.child("userMyDiscussions").child(currentUser.getUid()).child(key).setValue(true);

            AnalyticsHub.getInstance().logEvent("AddDiscussion", "discussionUid", key, "text", message, "anonymous", anonymous);

            finish();
        } catch (Exception e) {
            Log.e(TAG, "Error while adding discussion! Message: " + e.getMessage(), e);
            Crashlytics.logException(e);
            // Reached only when building or starting the writes throws; the screen stays open so
            // the user can try again.
            SnackbarUtils.showSnackbar(coordinator, R.string.comm_loading_error, topWrap);
        }
    }

    /**
     * Characters left, as in EditDiscussionActivity: gray from 0 up, red below 0.
     */
    protected void updateMessageLength() {
        // Example: a stripped text of 760 characters gives 750 - 760 = -10, shown in red; 700
        // characters gives 50, in gray.
        int lengthDiff = 750 - PriredexUtils.stripPrefixes(String.valueOf(add_discussion_messageEditTxt.getText())).length();
        add_discussion_messageLength.setText(String.valueOf(lengthDiff));

        if (lengthDiff >= 0) {
            add_discussion_messageLength.setTextColor(ContextCompat.getColor(activity, R.color.gray_dark));
        } else {
            add_discussion_messageLength.setTextColor(ContextCompat.getColor(activity, R.color.red));
        }
    }

    /**
     * Re-sets the field text as a SpannableString with the first four characters coloured and
     * moves the cursor to the end; the setText call here fires the watcher again.
     */
    private void applyPrefixSpan() {
        try {
            Spannable wordToSpan = new SpannableString(add_discussion_messageEditTxt.getText());
            // Colours "Hoću", the prefix without its space.
            wordToSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.solution_dark_blue)), 0, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            add_discussion_messageEditTxt.setText(wordToSpan);
            // Without this the cursor would go back to the start after setText, before the prefix.
            Selection.setSelection(add_discussion_messageEditTxt.getText(), add_discussion_messageEditTxt.getText().length());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * The picked image is uploaded as "uploads/<random UUID>.jpg" and shown once its download
     * URL is known; that URL is what the discussion is written with.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Calls super first, then lets EasyImage decide whether this result belongs to its picker
        // and which callback to run.
        super.onActivityResult(requestCode, resultCode, data);
        Log.v(TAG, "onActivityResult; Request: " + requestCode + "; Result: " + resultCode);

        EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
            @Override
            public void onImagesPicked(List<File> list, EasyImage.ImageSource imageSource, int i) {
                Log.v(TAG, "Picked! Files: " + list + "; Source: " + imageSource);
                AnalyticsHub.getInstance().logEvent("AddQuestionPickedImage");

                // A pick that returns no files shows the generic image error; only the first file
                // of a non-empty list is uploaded.
                if (list == null || list.size() == 0) {
                    Log.e(TAG, "No data!");
                    SnackbarUtils.showSnackbar(coordinator, R.string.add_dis_img_unexpected_error, topWrap);
                    return;
                }

                // The loading state covers both the upload and the URL lookup; each failure branch
                // and the final success branch hide it.
                showLoading();
                // A random UUID name keeps uploads from overwriting each other under uploads/.
                final String imageName = UUID.randomUUID() + ".jpg";
                final StorageReference storageRef = FirebaseStorage.getInstance().getReference("uploads/" + imageName);
                UploadTask uploadTask = storageRef.putFile(Uri.fromFile(list.get(0)));
                uploadTask.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        hideLoading();
                        Log.e(TAG, "Error while uploading image! Error: " + exception);
                        SnackbarUtils.showSnackbar(coordinator, R.string.add_dis_img_unexpected_error, topWrap);
                    }
                }).addOnSuccessListener(new OnSuccessListener() {
                    @Override
                    public void onSuccess(Object obj) {
                        storageRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener() {
                            @Override
                            public void onSuccess(Object uri) {
                                try {
                                    // The fields are set only after the download URL is known, so
                                    // a failed upload or lookup leaves any earlier image in place.
                                    uploadedImageName = imageName;
                                    questionImageUrl = String.valueOf(uri);
                                    Log.v(TAG, "Image download URL: " + questionImageUrl);
                                    AnalyticsHub.getInstance().logEvent("AddDiscImgUploaded", "imgUrl", questionImageUrl);
                                    showImage();
                                } catch (Exception e) {
                                    Log.e(TAG, "Error while processing uploaded img; Message:" + e.getMessage(), e);
                                    Crashlytics.logException(e);
                                } finally {
                                    // In finally so the loading state is cleared even when showing
                                    // the image throws.
                                    hideLoading();
                                }
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception exception) {
                                hideLoading();
                                Log.e(TAG, "Error while getting image URL! Error: " + exception);
                                SnackbarUtils.showSnackbar(coordinator, R.string.add_dis_img_unexpected_error, topWrap);
                            }
                        });
                    }
                });
            }

            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource imageSource, int i) {
                Log.e(TAG, "Image picker error! Message: " + e.getMessage(), e);
                SnackbarUtils.showSnackbar(coordinator, R.string.add_dis_img_unexpected_error, topWrap);
            }
        });
    }

    /**
     * Saves the anonymous flag and both image fields under the keys setupViews reads back; the
     * message text is not saved here.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isAnonymous", anonymous);
        outState.putString("questionImageUrl", questionImageUrl);
        outState.putString("uploadedImageName", uploadedImageName);
    }

    /**
     * Hides the keyboard first so it does not remain open over the screen being returned to.
     */
    @Override
    public void onBackPressed() {
        hideKeyboard(activity, add_discussion_backButtonAnim);
        super.onBackPressed();
    }

    /**
     * Wraps the base context with Calligraphy so its font settings apply to this activity's views.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
