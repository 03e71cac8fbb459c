/*
 * Binds six views of the landing activity's layout into its fields. Four of them get debounced
 * click listeners that call the activity's matching handlers. Those four views are also kept in
 * this object's own fields, so unbind can detach their listeners after it has nulled the
 * activity's fields. Unbind may run only once.
 */
package com.priredex.android.pages;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.priredex.android.R;

/**
 * Binding for LandingPageActivity. The four login and link views are looked up once, kept for
 * their click listeners, and released again on unbind.
 */
@SuppressWarnings("ALL")
public class LandingPageActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a second unbind then finds null and throws.
   */
  private LandingPageActivity target;

  /**
   * Kept only so that unbind can remove the click listener from each of these views.
   */
  private View viewLandingEmailLogin;
  private View viewLandingPhoneLogin;
  private View viewQuickstartToc;
  private View viewQuickstartPrivacy;

  @UiThread
  public LandingPageActivity_ViewBinding(LandingPageActivity target) {
    // Uses the decor view as the search root, so the activity's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LandingPageActivity_ViewBinding(final LandingPageActivity target, View source) {
    this.target = target;

    // Reused for each clickable view: found once, cast into the activity's field, kept, then given
    // its listener.
    View view;
    target.connectionIssueWrap = Utils.findRequiredView(source, R.id.connectionIssueWrap, "field 'connectionIssueWrap'");
    // The description names both the field and the handler method, and it appears in the exception
    // if the id is missing.
    view = Utils.findRequiredView(source, R.id.landing_emailLogin, "field 'landingEmailLogin' and method 'onEmailLoginClicked'");
    target.landingEmailLogin = Utils.castView(view, R.id.landing_emailLogin, "field 'landingEmailLogin'", RelativeLayout.class);
    viewLandingEmailLogin = view;
    // The debouncing listener drops a click that comes before the main thread has handled the
    // previous one, so a quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEmailLoginClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.landing_phoneLogin, "field 'landingPhoneLogin' and method 'onPhoneLoginClicked'");
    target.landingPhoneLogin = Utils.castView(view, R.id.landing_phoneLogin, "field 'landingPhoneLogin'", RelativeLayout.class);
    viewLandingPhoneLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPhoneLoginClicked();
      }
    });
    // This view and connectionIssueWrap have no listener, so only the activity's field holds them
    // and they need no cleanup beyond nulling.
    target.devVersionLabel = Utils.findRequiredViewAsType(source, R.id.devVersionLabel, "field 'devVersionLabel'", TextView.class);
    view = Utils.findRequiredView(source, R.id.quickstart_toc, "field 'quickstartToc' and method 'onQuickstartTocClicked'");
    target.quickstartToc = Utils.castView(view, R.id.quickstart_toc, "field 'quickstartToc'", TextView.class);
    viewQuickstartToc = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onQuickstartTocClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.quickstart_privacy, "field 'quickstartPrivacy' and method 'onQuickstartPrivacyClicked'");
    target.quickstartPrivacy = Utils.castView(view, R.id.quickstart_privacy, "field 'quickstartPrivacy'", TextView.class);
    viewQuickstartPrivacy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onQuickstartPrivacyClicked();
      }
    });
  }

  @Override
  public void unbind() {
    LandingPageActivity target = this.target;
    // A second call throws instead of reaching the view fields below, which are already null by
    // then.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.connectionIssueWrap = null;
    target.landingEmailLogin = null;
    target.landingPhoneLogin = null;
    target.devVersionLabel = null;
    target.quickstartToc = null;
    target.quickstartPrivacy = null;

    // Removing each listener drops the view's reference to the listener, which holds the activity;
    // the view field is cleared afterwards.
    viewLandingEmailLogin.setOnClickListener(null);
    viewLandingEmailLogin = null;
    viewLandingPhoneLogin.setOnClickListener(null);
    viewLandingPhoneLogin = null;
    viewQuickstartToc.setOnClickListener(null);
    viewQuickstartToc = null;
    viewQuickstartPrivacy.setOnClickListener(null);
    viewQuickstartPrivacy = null;
  }
}
