/*
 * Connects a ProfileFragment to the views of its inflated layout. The constructor looks up each
 * required view by id, stores it in the fragment's fields and gives four of them a debouncing
 * click listener that forwards to a fragment method. Those four clickable views are also kept in
 * this object's own fields, so unbind can detach their listeners after clearing the fragment's
 * fields. The constructor must run before unbind, and unbind may run only once per binding.
 */
package com.priredex.android.pages;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.priredex.android.R;

public class ProfileFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind, where a null value marks the binding as already cleared.
   */
  private ProfileFragment target;

  /**
   * Kept apart from the fragment's fields because unbind nulls those first and still needs these
   * references to remove the click listeners.
   */
  private View editProfileView;
  private View settingsView;
  private View profilePicWrapView;
  private View invitationsCountView;

  public ProfileFragment_ViewBinding(final ProfileFragment target, View source) {
    this.target = target;

    target.tabs = Utils.findRequiredViewAsType(source, R.id.cntTabs, "field 'tabs'", TabLayout.class);
    target.pager = Utils.findRequiredViewAsType(source, R.id.cntViewPager, "field 'pager'", ViewPager.class);
    target.usernameTextView = Utils.findRequiredViewAsType(source, R.id.profile_name, "field 'usernameTextView'", TextView.class);
    target.avatarImageView = Utils.findRequiredViewAsType(source, R.id.profile_image, "field 'avatarImageView'", ImageView.class);
    View view;
    // The view is fetched once as a plain View and then cast, so the same object fills the typed
    // field and carries the click listener. The message names both the field and the method for
    // the error raised when the id is absent.
    view = Utils.findRequiredView(source, R.id.profile_edit, "field 'editProfileButton' and method 'startEditProfileAct'");
    target.editProfileButton = Utils.castView(view, R.id.profile_edit, "field 'editProfileButton'", Button.class);
    editProfileView = view;
    // DebouncingOnClickListener ignores repeat clicks that arrive in quick succession, so a double
    // tap calls startEditProfileAct only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.startEditProfileAct();
      }
    });
    view = Utils.findRequiredView(source, R.id.profile_settings, "field 'settingsTextView' and method 'startSettings'");
    target.settingsTextView = Utils.castView(view, R.id.profile_settings, "field 'settingsTextView'", TextView.class);
    settingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.startSettings();
      }
    });
    target.bioTextView = Utils.findRequiredViewAsType(source, R.id.profile_Bio, "field 'bioTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.profilePicWrap, "field 'profilePicWrap' and method 'onImageClicked'");
    target.profilePicWrap = Utils.castView(view, R.id.profilePicWrap, "field 'profilePicWrap'", CardView.class);
    profilePicWrapView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onImageClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.profile_invitationsCount, "field 'invitationsCountBtn' and method 'onViewClicked'");
    target.invitationsCountBtn = Utils.castView(view, R.id.profile_invitationsCount, "field 'invitationsCountBtn'", Button.class);
    invitationsCountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ProfileFragment target = this.target;
    // A second unbind finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabs = null;
    target.pager = null;
    target.usernameTextView = null;
    target.avatarImageView = null;
    target.editProfileButton = null;
    target.settingsTextView = null;
    target.bioTextView = null;
    target.profilePicWrap = null;
    target.invitationsCountBtn = null;

    // Removing the listeners drops the anonymous classes that still reference the fragment through
    // target.
    editProfileView.setOnClickListener(null);
    editProfileView = null;
    settingsView.setOnClickListener(null);
    settingsView = null;
    profilePicWrapView.setOnClickListener(null);
    profilePicWrapView = null;
    invitationsCountView.setOnClickListener(null);
    invitationsCountView = null;
  }
}
