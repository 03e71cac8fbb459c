/*
 * Binds ProfileActivity's annotated view fields to the views found under the source view, on top
 * of the bindings the superclass makes. It also routes clicks on the avatar card to onViewClicked
 * through a debouncing listener. unbind reverses all of this: it nulls every field it set,
 * detaches that click listener and then lets the superclass clear its own bindings. Bindings can
 * be cleared once; a second unbind throws IllegalStateException.
 */
package com.priredex.android.pages;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.priredex.android.R;

public class ProfileActivity_ViewBinding extends AbstractPriredexLoadingActivity_ViewBinding {
  private ProfileActivity target;

  /**
   * Kept so that unbind can remove the click listener from the same view it was attached to.
   */
  private View viewProfilePicWrap;

  public ProfileActivity_ViewBinding(final ProfileActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing from the layout or the view has another
    // type; the quoted text names the field in that error.
    target.usernameTextView = Utils.findRequiredViewAsType(source, R.id.profile_name, "field 'usernameTextView'", TextView.class);
    target.avatarImageView = Utils.findRequiredViewAsType(source, R.id.profile_image, "field 'avatarImageView'", ImageView.class);
    target.lastActivetextView = Utils.findRequiredViewAsType(source, R.id.profile_lastActive, "field 'lastActivetextView'", RelativeTimeTextView.class);
    target.bioTextView = Utils.findRequiredViewAsType(source, R.id.profile_Bio, "field 'bioTextView'", TextView.class);
    target.tabs = Utils.findRequiredViewAsType(source, R.id.cntTabs, "field 'tabs'", TabLayout.class);
    target.pager = Utils.findRequiredViewAsType(source, R.id.cntViewPager, "field 'pager'", ViewPager.class);
    target.wrapper = Utils.findRequiredViewAsType(source, R.id.profile_tabsWraper, "field 'wrapper'", AppBarLayout.class);
    target.backButtonAnim = Utils.findRequiredViewAsType(source, R.id.backButtonAnim, "field 'backButtonAnim'", Button.class);
    view = Utils.findRequiredView(source, R.id.profilePicWrap, "field 'profilePicWrap' and method 'onViewClicked'");
    target.profilePicWrap = Utils.castView(view, R.id.profilePicWrap, "field 'profilePicWrap'", CardView.class);
    viewProfilePicWrap = view;
    // DebouncingOnClickListener drops clicks that come in quick succession, so a double tap starts
    // the fullscreen view only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ProfileActivity target = this.target;
    // target is nulled right after this check, so a repeated call fails here instead of touching
    // cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.usernameTextView = null;
    target.avatarImageView = null;
    target.lastActivetextView = null;
    target.bioTextView = null;
    target.tabs = null;
    target.pager = null;
    target.wrapper = null;
    target.backButtonAnim = null;
    target.profilePicWrap = null;

    viewProfilePicWrap.setOnClickListener(null);
    viewProfilePicWrap = null;

    // The superclass is unbound last, after this level's fields and listener are cleared.
    super.unbind();
  }
}
