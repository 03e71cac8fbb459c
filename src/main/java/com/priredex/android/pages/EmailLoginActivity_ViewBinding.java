/*
 * ButterKnife binding for EmailLoginActivity. It finds the tab layout, pager and back wrap in the
 * layout and routes the back wrap's clicks to onBackClicked. On unbind it nulls those fields and
 * detaches that listener.
 */
package com.priredex.android.pages;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.priredex.android.R;

public class EmailLoginActivity_ViewBinding implements Unbinder {
  private EmailLoginActivity target;

  private View backWrapView;

  public EmailLoginActivity_ViewBinding(final EmailLoginActivity target, View source) {
    this.target = target;

    View view;
    target.emailSignInTabs = Utils.findRequiredViewAsType(source, R.id.emailSignIn_tabs, "field 'emailSignInTabs'", TabLayout.class);
    target.emailSignInViewPager = Utils.findRequiredViewAsType(source, R.id.emailSignIn_viewPager, "field 'emailSignInViewPager'", ViewPager.class);
    // The back wrap is both a bound field and a click target, so it is looked up once and then
    // cast. The view is kept in backWrapView so unbind can still detach its listener after the
    // activity field is cleared.
    view = Utils.findRequiredView(source, R.id.editProfile_backWrap, "field 'editProfileBackWrap' and method 'onBackClicked'");
    target.editProfileBackWrap = Utils.castView(view, R.id.editProfile_backWrap, "field 'editProfileBackWrap'", RelativeLayout.class);
    backWrapView = view;
    // ButterKnife's DebouncingOnClickListener filters rapid repeated clicks before calling
    // onBackClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBackClicked();
      }
    });
  }

  @Override
  public void unbind() {
    EmailLoginActivity target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emailSignInTabs = null;
    target.emailSignInViewPager = null;
    target.editProfileBackWrap = null;

    backWrapView.setOnClickListener(null);
    backWrapView = null;
  }
}
