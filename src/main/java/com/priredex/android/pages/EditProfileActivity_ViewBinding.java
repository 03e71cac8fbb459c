/*
 * ButterKnife binding for EditProfileActivity. The constructor looks up each annotated view in the
 * inflated layout and assigns it to the activity's field, and unbind nulls those fields again. No
 * click listeners are attached here; setupViews sets them itself after binding.
 */
package com.priredex.android.pages;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priredex.android.R;

public class EditProfileActivity_ViewBinding implements Unbinder {
    private EditProfileActivity target;

    /**
     * Each lookup fails if the id is missing or the view has another type, and the error names the
     * quoted field. The email field is found under the id edirProfile_email, as the activity
     * declares it.
     */
    public EditProfileActivity_ViewBinding(EditProfileActivity target, View source) {
        this.target = target;

        target.editProfileToolbar = Utils.findRequiredViewAsType(source, R.id.editProfile_toolbar, "field 'editProfileToolbar'", Toolbar.class);
        target.toolbarBackButton = Utils.findRequiredViewAsType(source, R.id.editProfile_backButton, "field 'toolbarBackButton'", ImageView.class);
        target.editProfileConfirmButton = Utils.findRequiredViewAsType(source, R.id.editProfile_confirmButton, "field 'editProfileConfirmButton'", ImageView.class);
        target.profilePicIv = Utils.findRequiredViewAsType(source, R.id.editProfile_profilePic, "field 'profilePicIv'", ImageView.class);
        target.firstNameTxt = Utils.findRequiredViewAsType(source, R.id.editProfile_firstName, "field 'firstNameTxt'", EditText.class);
        target.emailTxt = Utils.findRequiredViewAsType(source, R.id.edirProfile_email, "field 'emailTxt'", EditText.class);
        target.editPic = Utils.findRequiredViewAsType(source, R.id.editProfile_editPic, "field 'editPic'", ImageView.class);
        target.backWrap = Utils.findRequiredViewAsType(source, R.id.editProfile_backWrap, "field 'backWrap'", RelativeLayout.class);
        target.confirmWrap = Utils.findRequiredViewAsType(source, R.id.editProfile_confirmWrap, "field 'confirmWrap'", RelativeLayout.class);
        target.bioEditText = Utils.findRequiredViewAsType(source, R.id.editProfile_bio, "field 'bioEditText'", EditText.class);
    }

    @Override
    public void unbind() {
        // A binding can be cleared only once: a second call finds target already null and throws.
        EditProfileActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.editProfileToolbar = null;
        target.toolbarBackButton = null;
        target.editProfileConfirmButton = null;
        target.profilePicIv = null;
        target.firstNameTxt = null;
        target.emailTxt = null;
        target.editPic = null;
        target.backWrap = null;
        target.confirmWrap = null;
        target.bioEditText = null;
    }
}
