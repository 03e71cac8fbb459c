/*
 * Wires LinkEmailActivity's annotated fields and click methods to views found under a source view;
 * ButterKnife.bind creates it for that activity. The constructor looks up each view by id, failing
 * if one is missing or of the wrong type, and wraps the three click handlers in debouncing
 * listeners. unbind nulls the fields, detaches the listeners and may run only once.
 */
package com.priredex.android.pages;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.priredex.android.R;

public class LinkEmailActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind and null afterwards, which is how a second unbind is detected.
   */
  private LinkEmailActivity target;

  /**
   * Kept so unbind can remove the listener from the same view it was set on.
   */
  private View confirmPasswordClickView;

  private View sendMailClickView;

  private View changeCredentialsClickView;

  public LinkEmailActivity_ViewBinding(final LinkEmailActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view is not of the given class; the
    // quoted text names the field in that error.
    target.backButton = Utils.findRequiredViewAsType(source, R.id.linkEmail_backButtonAnim, "field 'backButton'", Button.class);
    target.linkEmailPassword = Utils.findRequiredViewAsType(source, R.id.linkEmail_password, "field 'linkEmailPassword'", EditText.class);
    target.linkEmailConfirmPassword = Utils.findRequiredViewAsType(source, R.id.linkEmail_confirmPassword, "field 'linkEmailConfirmPassword'", EditText.class);
    // A view that backs both a field and a click method is fetched once, cast, stored for unbind
    // and then given its listener.
    view = Utils.findRequiredView(source, R.id.linkEmail_confirmPasswordButton, "field 'confirmPasswordButton' and method 'onConfirmClicked'");
    target.confirmPasswordButton = Utils.castView(view, R.id.linkEmail_confirmPasswordButton, "field 'confirmPasswordButton'", Button.class);
    confirmPasswordClickView = view;
    // The debouncing listener drops clicks that arrive in quick succession, so a double tap calls
    // onConfirmClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onConfirmClicked();
      }
    });
    target.linkEmailEmailWrap = Utils.findRequiredViewAsType(source, R.id.linkEmail_emailWrap, "field 'linkEmailEmailWrap'", LinearLayout.class);
    target.linkEmailEmailEdit = Utils.findRequiredViewAsType(source, R.id.linkEmail_email, "field 'linkEmailEmailEdit'", EditText.class);
    target.linkEmailVerifyEmailWrap = Utils.findRequiredViewAsType(source, R.id.linkEmail_verifyEmailWrap, "field 'linkEmailVerifyEmailWrap'", LinearLayout.class);
    target.linkEmailMainWrap = Utils.findRequiredViewAsType(source, R.id.linkEmail_mainWrap, "field 'linkEmailMainWrap'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.linkEmail_sendMail, "field 'linkEmailSendMail' and method 'onSendClicked'");
    target.linkEmailSendMail = Utils.castView(view, R.id.linkEmail_sendMail, "field 'linkEmailSendMail'", TextView.class);
    sendMailClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.linkEmail_changeCredentials, "field 'linkEmailChangeCredentials' and method 'onChangeCredentialsClicked'");
    target.linkEmailChangeCredentials = Utils.castView(view, R.id.linkEmail_changeCredentials, "field 'linkEmailChangeCredentials'", TextView.class);
    changeCredentialsClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangeCredentialsClicked();
      }
    });
  }

  @Override
  public void unbind() {
    LinkEmailActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backButton = null;
    target.linkEmailPassword = null;
    target.linkEmailConfirmPassword = null;
    target.confirmPasswordButton = null;
    target.linkEmailEmailWrap = null;
    target.linkEmailEmailEdit = null;
    target.linkEmailVerifyEmailWrap = null;
    target.linkEmailMainWrap = null;
    target.linkEmailSendMail = null;
    target.linkEmailChangeCredentials = null;

    // Clearing the listeners stops clicks from calling into the activity after unbind.
    confirmPasswordClickView.setOnClickListener(null);
    confirmPasswordClickView = null;
    sendMailClickView.setOnClickListener(null);
    sendMailClickView = null;
    changeCredentialsClickView.setOnClickListener(null);
    changeCredentialsClickView = null;
  }
}
