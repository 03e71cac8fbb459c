/*
 * Binds the registration screen's four text fields, its register button, progress bar and form
 * container into the fragment, and sends register-button clicks to onRegisterClicked. Only the
 * button's view is kept here, so that unbind can detach its listener after nulling the fragment's
 * fields.
 */
package com.priredex.android.pages;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.priredex.android.R;

public class EmailRegisterFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a non-null value marks the binding as live.
   */
  private EmailRegisterFragment target;

  private View registerButtonView;

  public EmailRegisterFragment_ViewBinding(final EmailRegisterFragment target, View source) {
    this.target = target;

    View view;
    target.emailRegisterName = Utils.findRequiredViewAsType(source, R.id.emailRegister_name, "field 'emailRegisterName'", EditText.class);
    target.emailRegisterEmail = Utils.findRequiredViewAsType(source, R.id.emailRegister_email, "field 'emailRegisterEmail'", EditText.class);
    target.emailRegisterPass = Utils.findRequiredViewAsType(source, R.id.emailRegister_pass, "field 'emailRegisterPass'", EditText.class);
    target.emailRegisterConfirmPass = Utils.findRequiredViewAsType(source, R.id.emailRegister_confirmPass, "field 'emailRegisterConfirmPass'", EditText.class);
    // Looked up as a plain view first, so the same reference both fills the button field and
    // receives the click listener.
    view = Utils.findRequiredView(source, R.id.emailRegister_registerButton, "field 'emailRegisterRegisterButton' and method 'onRegisterClicked'");
    target.emailRegisterRegisterButton = Utils.castView(view, R.id.emailRegister_registerButton, "field 'emailRegisterRegisterButton'", Button.class);
    registerButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRegisterClicked();
      }
    });
    target.emailRegisterProgressBar = Utils.findRequiredViewAsType(source, R.id.emailRegister_progressBar, "field 'emailRegisterProgressBar'", ProgressBar.class);
    target.emailRegisterMainWrap = Utils.findRequiredViewAsType(source, R.id.emailRegister_mainWrap, "field 'emailRegisterMainWrap'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    EmailRegisterFragment target = this.target;
    // Unbinding twice throws here instead of reaching the button reference that the first call
    // already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emailRegisterName = null;
    target.emailRegisterEmail = null;
    target.emailRegisterPass = null;
    target.emailRegisterConfirmPass = null;
    target.emailRegisterRegisterButton = null;
    target.emailRegisterProgressBar = null;
    target.emailRegisterMainWrap = null;

    // Detaching the listener releases the fragment that the anonymous listener captured.
    registerButtonView.setOnClickListener(null);
    registerButtonView = null;
  }
}
