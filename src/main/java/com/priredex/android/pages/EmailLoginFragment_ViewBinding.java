/*
 * Wires the email login screen's views into the fragment's fields and routes clicks on the confirm
 * button and on the reset-password and resend-code texts to the fragment's handlers. The
 * constructor looks up each view in the inflated layout and keeps the three clickable views in its
 * own fields. unbind later nulls the fragment's fields and detaches those listeners, and may run
 * only once per binding.
 */
package com.priredex.android.pages;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.priredex.android.R;

public class EmailLoginFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value is how a second unbind call is detected.
   */
  private EmailLoginFragment target;

  private View confirmButtonView;

  private View resetPasswordView;

  private View resendCodeView;

  public EmailLoginFragment_ViewBinding(final EmailLoginFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing from the layout or the view has another
    // type; the quoted text names the field in that error.
    target.emailLoginEmail = Utils.findRequiredViewAsType(source, R.id.emailLogin_email, "field 'emailLoginEmail'", EditText.class);
    target.emailLoginPass = Utils.findRequiredViewAsType(source, R.id.emailLogin_pass, "field 'emailLoginPass'", EditText.class);
    view = Utils.findRequiredView(source, R.id.emailLogin_confirmButton, "field 'emailLoginConfirmButton' and method 'onConfirmClicked'");
    target.emailLoginConfirmButton = Utils.castView(view, R.id.emailLogin_confirmButton, "field 'emailLoginConfirmButton'", Button.class);
    confirmButtonView = view;
    // The debouncing listener drops any click that arrives before its posted re-enable has run, so
    // a quick double tap calls onConfirmClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onConfirmClicked();
      }
    });
    target.emailLoginProgressBar = Utils.findRequiredViewAsType(source, R.id.emailLogin_progressBar, "field 'emailLoginProgressBar'", ProgressBar.class);
    target.emailLoginMainWrap = Utils.findRequiredViewAsType(source, R.id.emailLogin_mainWrap, "field 'emailLoginMainWrap'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.emailLogin_resetPassword, "field 'emailLoginResetPassword' and method 'onEmailLoginResetPasswordClicked'");
    target.emailLoginResetPassword = Utils.castView(view, R.id.emailLogin_resetPassword, "field 'emailLoginResetPassword'", TextView.class);
    resetPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEmailLoginResetPasswordClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.emailLogin_resendCode, "field 'emailLoginResendCode' and method 'onEmailLoginResendCodeClicked'");
    target.emailLoginResendCode = Utils.castView(view, R.id.emailLogin_resendCode, "field 'emailLoginResendCode'", TextView.class);
    resendCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEmailLoginResendCodeClicked();
      }
    });
  }

  @Override
  public void unbind() {
    EmailLoginFragment target = this.target;
    // A second call fails here, before it would reach the listener fields that the first call
    // already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emailLoginEmail = null;
    target.emailLoginPass = null;
    target.emailLoginConfirmButton = null;
    target.emailLoginProgressBar = null;
    target.emailLoginMainWrap = null;
    target.emailLoginResetPassword = null;
    target.emailLoginResendCode = null;

    // Removing each listener drops its hold on the fragment, which every anonymous listener
    // captures through target.
    confirmButtonView.setOnClickListener(null);
    confirmButtonView = null;
    resetPasswordView.setOnClickListener(null);
    resetPasswordView = null;
    resendCodeView.setOnClickListener(null);
    resendCodeView = null;
  }
}
