/*
 * Lets the signed-in user edit first name, email, bio and avatar, prefilled from the CurrentUser
 * singleton. A picked photo goes from the chooser through a square crop screen and back into
 * onActivityResult, which keeps the cropped file in imageUri. Confirm validates the form and
 * copies the text fields into CurrentUser. If a cropped image exists, it also uploads that image
 * to Firebase Storage and stores its download URL as the avatar. Either path ends in message 0 on
 * uiHandler, which writes the profile to the Realtime Database and closes the screen; without an
 * image that message is sent at once.
 */
package com.priredex.android.pages;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.priredex.android.R;
import com.priredex.android.common.DbStructure;
import com.priredex.android.common.firebase.SetValueSuccessLogListener;
import com.priredex.android.domain.CurrentUser;
import com.priredex.android.util.AnalyticsHub;
import com.priredex.android.util.SnackbarUtils;
import com.priredex.android.util.PriredexUtils;

import java.io.File;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

import pl.aprilapps.easyphotopicker.EasyImage;

public class EditProfileActivity extends AppCompatActivity implements DbStructure {

    /**
     * Built in setupViews. Its message 0 is the one place that saves and closes: it is sent
     * straight from onConfirmClicked when there is no picture, or after the avatar's download URL
     * arrives.
     */
    private Handler uiHandler;
    private int delayMillis = 2000;
    /**
     * Null until a picked picture has been cropped. Once set, Confirm uploads it and waits for its
     * download URL before closing.
     */
    private Uri imageUri;
    @BindView(R.id.editProfile_toolbar)
    protected Toolbar editProfileToolbar;
    @BindView(R.id.editProfile_backButton)
    protected ImageView toolbarBackButton;
    @BindView(R.id.editProfile_confirmButton)
    protected ImageView editProfileConfirmButton;
    @BindView(R.id.editProfile_profilePic)
    protected ImageView profilePicIv;
    @BindView(R.id.editProfile_firstName)
    protected EditText firstNameTxt;
    @BindView(R.id.edirProfile_email)
    protected EditText emailTxt;
    @BindView(R.id.editProfile_editPic)
    protected ImageView editPic;
    @BindView(R.id.editProfile_backWrap)
    protected RelativeLayout backWrap;
    @BindView(R.id.editProfile_confirmWrap)
    protected RelativeLayout confirmWrap;
    @BindView(R.id.editProfile_bio)
    protected EditText bioEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.edit_profile);

        setSupportActionBar(editProfileToolbar);

        // Colouring the status bar needs API 21. Any failure here is only logged, so the screen
        // still opens.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();

                // let the window draw the system bar backgrounds
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // finally change the color
                window.setStatusBarColor(getResources().getColor(R.color.priredex_default));
            }
        } catch (Exception e) {
            Log.w("EditProfileActivity", "Error occurred while setting status bar color; Message: " + e.getMessage(), e);
        }

        // Errors in binding or setup are logged rather than rethrown, so the activity stays open
        // even if some views were not wired.
        try {
            setupViews();
            AnalyticsHub.getInstance().logEvent("EditProfileScreen");

        } catch (Exception e) {
            Log.e("EditProfileActivity", e.getMessage(), e);
        }
    }

    /**
     * ButterKnife.bind must run first, because every view field used below is null until it fills
     * them from the inflated layout.
     */
    private void setupViews() {
        ButterKnife.bind(this);

        backWrap.setOnClickListener(this::onBackButtonClicked);
        editPic.setOnClickListener(this::onEditPicClicked);
        profilePicIv.setOnClickListener(this::onProfilePicClicked);

        // The bio is prefilled only when CurrentUser has a non-empty about text; otherwise the
        // field keeps its layout default.
        if (!StringUtils.isEmpty(CurrentUser.getInstance().getAbout())) {
            bioEditText.setText(CurrentUser.getInstance().getAbout());
        }

        // Created without a Looper argument, so it handles messages on the thread running
        // setupViews, the main thread.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {

                // Only what == 0 is acted on; any other message is ignored.
                switch (message.what) {
                    case 0:

                        Log.v("EditProfileActivity", "Updating data finished");
                        // The database write reads CurrentUser, so it must come after the save*
                        // calls. When a picture was uploaded, it must also come after setAvatar
                        // has stored the new URL.
                        syncProfileToDatabase();

                        onBackPressed();
                        finish();
                        break;
                }
            }
        };

        confirmWrap.setOnClickListener(this::onConfirmClicked);

        //Setup values from current user
        firstNameTxt.setText(CurrentUser.getInstance().getFirstName());
        emailTxt.setText(CurrentUser.getInstance().getEmail());
        // Picasso shows the placeholder drawable while the current avatar URL loads.
        Picasso.with(this).load(CurrentUser.getInstance().getAvatar()).placeholder(R.drawable.i_default_avatar).into(profilePicIv);

        firstNameTxt.requestFocus();
        // Puts the cursor after the existing name, so typing appends to it.
        firstNameTxt.setSelection(firstNameTxt.getText().length());
    }

    private void onBackButtonClicked(View view) {
        onBackPressed();
    }

    private void onEditPicClicked(View view) {
        // The edit icon and the picture itself both open this same chooser with type 0; the chosen
        // image comes back through onActivityResult.
        EasyImage.openChooserWithGallery(this, "Dodaj sliku", 0);
    }

    private void onProfilePicClicked(View view) {
        EasyImage.openChooserWithGallery(this, "Dodaj sliku", 0);
    }

    private void onConfirmClicked(View v) {
        Log.v("EditProfileActivity", "Save btn clicked");

        // uploadAvatar starts first, but it only reaches CurrentUser after its asynchronous upload
        // and URL fetch. By then the synchronous saves below have already run.
        if (isFormValid()) {
            uploadAvatar();
            saveEmail();
            saveFirstName();
            saveAbout();


            // With no cropped picture there is nothing to wait for, so save-and-close is triggered
            // now; otherwise fetchDownloadUrl sends the message once the URL is known.
            if (imageUri == null) {
                uiHandler.sendEmptyMessage(0);
            }

            AnalyticsHub.getInstance().logEvent("EditProfileConfirmed");


        } else {
            AnalyticsHub.getInstance().logEvent("EditProfileScreenError", "reason", "formNotValid");
        }
    }

    /**
     * Returns false after showing a snackbar and focusing the first failing field. Any exception,
     * including one from a missing signed-in user, is logged and also yields false.
     */
    private boolean isFormValid() {
        try {
            // The name needs at least three characters: "Al" fails, "Ana" passes.
            boolean isNameValid = false;

            //Validate name
            if (!StringUtils.isEmpty(firstNameTxt.getText()) && firstNameTxt.getText().length() > 2) {
                isNameValid = true;
            }

            Log.v("EditProfileActivity", "Name valid: " + isNameValid);

            if (!isNameValid) {
                SnackbarUtils.showSnackbar(firstNameTxt, R.string.edit_profile_name_too_short);
                firstNameTxt.requestFocus();
                return false;
            }

            //Validate email
            boolean isEmailValid = false;

            // The email is only tested with PriredexUtils.isValidEmail when it is non-empty.
            if (!StringUtils.isEmpty(emailTxt.getText()) && PriredexUtils.isValidEmail(String.valueOf(emailTxt.getText()))) {
                isEmailValid = true;
            }

            Log.v("EditProfileActivity", "Email valid: " + isEmailValid);

            //Also validate if user is phone login type
            FirebaseAuth auth = FirebaseAuth.getInstance();

            // An account whose only sign-in provider is phone skips the email check, so an empty
            // or malformed email passes for it.
            if(auth.getCurrentUser().getProviders().size() == 1)
            {
                //Check if the only provider is phone
                if(auth.getCurrentUser().getProviders().contains("phone"))
                {
                    //Validate only name
                    isEmailValid = true;
                }
            }

            if (!isEmailValid) {
                SnackbarUtils.showSnackbar(emailTxt, R.string.edit_profile_email_not_valid);
                emailTxt.requestFocus();
                return false;
            }

            //Return combined valid variable
            return isNameValid && isEmailValid;
        } catch (Exception e) {
            Log.e("EditProfileActivity", e.getMessage(), e);

            return false;
        }
    }

    /**
     * Each call builds a new images/<random UUID>.jpg path, so every confirmed upload creates a
     * new storage object. When imageUri is null nothing is uploaded and the dialog built here is
     * never shown.
     */
    private void uploadAvatar() {
        String imageNameStore = UUID.randomUUID() + ".jpg";
        final ProgressDialog pd = new ProgressDialog(this);
        StorageReference storageRef = FirebaseStorage.getInstance()
                .getReference()
                .child("images/" + imageNameStore);

        if (imageUri != null) {
            storageRef.putFile(imageUri)
                    .addOnProgressListener(taskSnapshot -> showUploadProgress(pd, taskSnapshot))
                    .addOnSuccessListener(taskSnapshot -> fetchDownloadUrl(storageRef, pd, taskSnapshot))
                    .addOnFailureListener(e -> logUploadError(pd, e));
        }
    }

    /**
     * The dialog is first shown on the first progress event and updated on each later one;
     * fetchDownloadUrl or logUploadError dismisses it.
     */
    private static void showUploadProgress(final ProgressDialog pd, UploadTask.TaskSnapshot taskSnapshot) {
        long progress = 0;
        // If getTotalByteCount() is not positive, the dialog shows 0%.
        if (taskSnapshot.getTotalByteCount() > 0) {
            // Multiplying by 100 before dividing keeps integer division from truncating. For 512
            // of 2048 bytes this gives 51200 / 2048 = 25%, whereas 512 / 2048 * 100 would give 0.
            progress = 100 * taskSnapshot.getBytesTransferred();
            progress = progress / taskSnapshot.getTotalByteCount();
        }
        pd.setTitle("Uploading: ");
        pd.setMessage("Progress: " + (progress) + "%");
        pd.show();
    }

    /**
     * Message 0 is sent only from this success path. When the upload or URL fetch fails, the text
     * edits stay in CurrentUser but nothing is written to the database and the screen stays open
     * with an error shown.
     */
    private void fetchDownloadUrl(StorageReference storageRef, final ProgressDialog pd, UploadTask.TaskSnapshot taskSnapshot) {
        // The download URL is requested from the same reference the file was uploaded to. Only
        // success here sets the avatar in CurrentUser and triggers save-and-close.
        Task<Uri> downloadUrlTask = storageRef.getDownloadUrl();
        downloadUrlTask.addOnSuccessListener(new OnSuccessListener() {
            @Override
            public void onSuccess(Object uri) {
                // The raw OnSuccessListener hands over an Object, which is cast here to the Uri
                // the task yields.
                handleDownloadUrl((Uri) uri);
            }

            public void handleDownloadUrl(Uri uri) {
                CurrentUser.getInstance()
                        .setAvatar(uri
                                .toString());
                pd.dismiss();

                uiHandler.sendEmptyMessage(0);

            }


        });
        downloadUrlTask.addOnFailureListener(e -> logUploadError(pd, e));
    }

    /**
     * Shared by upload and URL failures. It closes the dialog and shows a snackbar but sends no
     * message, so the screen stays open for another attempt.
     */
    private void logUploadError(ProgressDialog pd, Exception e) {
        Log.e("Upload file error.", e.getMessage());
        pd.dismiss();
        SnackbarUtils.showSnackbar(confirmWrap, R.string.add_dis_img_unexpected_error);
    }

    /**
     * The name is copied into CurrentUser only when non-empty; validation has already required at
     * least three characters.
     */
    private void saveFirstName() {
        if (firstNameTxt.getText() != null
                && !firstNameTxt.getText().toString().isEmpty()) {
            CurrentUser.getInstance().setFirstName(firstNameTxt.getText().toString());
        }
    }

    /**
     * The bio is always copied, so clearing the field stores an empty text.
     */
    private void saveAbout(){
        CurrentUser.getInstance().setAbout(String.valueOf(bioEditText.getText()));
    }

    /**
     * Phone-only accounts skip email validation, so for them an empty field leaves the email
     * already in CurrentUser unchanged.
     */
    private void saveEmail() {
        if (emailTxt.getText() != null
                && !emailTxt.getText().toString().isEmpty()) {
            CurrentUser.getInstance().setEmail(emailTxt.getText().toString());
        }
    }

    /**
     * Writes firstName, avatar and about as separate children of users/<uid>, so that node's other
     * children are not replaced; the email is not among these three. The whole CurrentUser object
     * is also stored under userEditTemp/<uid>, and each write reports through
     * SetValueSuccessLogListener.
     */
    private void syncProfileToDatabase() {
        com.google.firebase.database.DatabaseReference rootRef = FirebaseDatabase.getInstance()
                .getReference();
        com.google.firebase.database.DatabaseReference userRef = rootRef.child("users")
                .child(CurrentUser.getInstance()
                        .getUid());

        com.google.firebase.database.DatabaseReference tempStoreRef = rootRef.child("userEditTemp")
                .child(CurrentUser.getInstance()
                        .getUid());
        CurrentUser tempUser = CurrentUser.getInstance();
        Log.v("EditProfileActivity", "Updating value: " + new com.google.gson.Gson().toJson(tempUser));
        userRef.child("firstName")
                .setValue(tempUser.getFirstName(), new SetValueSuccessLogListener());
        userRef.child("avatar")
                .setValue(tempUser.getAvatar(), new SetValueSuccessLogListener());
        userRef.child("about")
                .setValue(tempUser.getAbout(), new SetValueSuccessLogListener());

        //Also store the whole user under the temp edit node
        tempStoreRef.setValue(tempUser, new SetValueSuccessLogListener());

        //Refresh current user
        CurrentUser.getInstance().refresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This method handles two kinds of result. The chooser's result is turned by EasyImage
        // into files and passed to a crop screen. The crop screen's own result is matched below by
        // UCrop.REQUEST_CROP.
        super.onActivityResult(requestCode, resultCode, data);
        try {
            Log.v("EditProfileActivity", "onActivityResult; req = " + requestCode + "; resultCode = " + resultCode);


            // returns a list of Files
            EasyImage.handleActivityResult(requestCode, resultCode, data, this, new pl.aprilapps.easyphotopicker.DefaultCallback() {

                @Override

                public void onImagesPicked(List<File> imageFiles, EasyImage.ImageSource source, int type) {
                    //handle imageFiles


                    Uri pickedUri = Uri.fromFile(imageFiles.get(0));
                    // Only the first picked file is cropped.
                    com.yalantis.ucrop.UCrop.Options options = new com.yalantis.ucrop.UCrop.Options();
                    options.setStatusBarColor(R.attr.colorPrimaryDark);
                    options.setToolbarColor(getResources().getColor(R.color.home_fragment_top));

                    options.setToolbarTitle("Isecite sliku");

                    // The crop is forced square and capped at 1024 by 1024 pixels. It writes to a
                    // cache file named IMG_ plus the current time in milliseconds, so each crop
                    // gets its own file, and its result returns to this method.
                    com.yalantis.ucrop.UCrop.of(pickedUri, Uri.fromFile(new File(getCacheDir(), "IMG_" + System.currentTimeMillis())))
                            .withAspectRatio(1.0F, 1.0F)
                            .withOptions(options)
                            .withMaxResultSize(1024, 1024)
                            .start(EditProfileActivity.this);

                }
            });

            // Only an OK result with request code REQUEST_CROP replaces the picture and imageUri.
            if (resultCode == Activity.RESULT_OK && requestCode == com.yalantis.ucrop.UCrop.REQUEST_CROP) {
                final Uri resultUri = com.yalantis.ucrop.UCrop.getOutput(data);

                Log.d("EditProfileActivity", "Result uri: " + (resultUri == null));

                // A null output leaves the previous picture and imageUri untouched.
                if (resultUri != null) {
                    profilePicIv.setImageURI(resultUri);
                    imageUri = resultUri;
                }
            } else if (resultCode == com.yalantis.ucrop.UCrop.RESULT_ERROR) {
                // A crop error shows a snackbar and leaves imageUri as it was.
                final Throwable cropError = com.yalantis.ucrop.UCrop.getError(data);
                Log.e("EditProfileActivity", cropError.getMessage());
                cropError.printStackTrace();

                SnackbarUtils.showSnackbar(confirmWrap, getResources().getString(R.string.crop_image_error));
            }
        } catch (Exception e) {
            Log.e("EditProfileActivity", e.getMessage(), e);
        }
    }

}
