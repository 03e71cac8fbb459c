/*
 * Connects SettingsFragment's annotated view fields to views in its inflated layout and later
 * releases them. The constructor looks up each id in source, checks its type and assigns it to the
 * target's field. unbind nulls the same fields and its own target reference, so a second unbind is
 * rejected.
 */
package com.priredex.android.pages.myProfile;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priredex.android.R;

public class SettingsFragment_ViewBinding implements Unbinder {
	private SettingsFragment target;

	public SettingsFragment_ViewBinding(SettingsFragment target, View source) {
		this.target = target;

		// findRequiredViewAsType fails when the id is absent from source or the view has another
		// type, so a layout lacking any of these nine views cannot be bound.
		target.supportBtn = Utils.findRequiredViewAsType(source, R.id.profile_supportBtn, "field 'supportBtn'", Button.class);
		target.aboutAppBtn = Utils.findRequiredViewAsType(source, R.id.aboutAppBtn, "field 'aboutAppBtn'", Button.class);
		target.myDiscussions = Utils.findRequiredViewAsType(source, R.id.myDiscussionsFrag, "field 'myDiscussions'", FrameLayout.class);
		target.retailModeWrap = Utils.findRequiredViewAsType(source, R.id.retailModeWrap, "field 'retailModeWrap'", RelativeLayout.class);
		target.retailModeBtn = Utils.findRequiredViewAsType(source, R.id.retailModeBtn, "field 'retailModeBtn'", Button.class);
		target.adminModeSettingsWrap = Utils.findRequiredViewAsType(source, R.id.adminModeSettingsWrap, "field 'adminModeSettingsWrap'", RelativeLayout.class);
		target.adminModeSettingsBtn = Utils.findRequiredViewAsType(source, R.id.adminModeSettingsBtn, "field 'adminModeSettingsBtn'", Button.class);
		target.shareAppBtn = Utils.findRequiredViewAsType(source, R.id.profile_shareAppBtn, "field 'shareAppBtn'", Button.class);
		target.editProfileIw = Utils.findRequiredViewAsType(source, R.id.settings_editProfile, "field 'editProfileIw'", ImageView.class);
	}

	@Override
	public void unbind() {
		SettingsFragment target = this.target;
		// target is cleared before the fields, so a repeated unbind throws instead of silently
		// succeeding.
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		target.supportBtn = null;
		target.aboutAppBtn = null;
		target.myDiscussions = null;
		target.retailModeWrap = null;
		target.retailModeBtn = null;
		target.adminModeSettingsWrap = null;
		target.adminModeSettingsBtn = null;
		target.shareAppBtn = null;
		target.editProfileIw = null;
	}
}
