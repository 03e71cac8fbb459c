/*
 * Binds ResetPasswordActivity's views from its layout. The constructor looks up the back wrapper,
 * the email and password fields, the confirm button and the title by id, and stores them in the
 * activity's fields. It also sends clicks on the back wrapper and the confirm button to
 * onBackClicked and onConfirmClicked through debouncing listeners. unbind() reverses this once: it
 * nulls the activity's fields, detaches both click listeners and drops its own references, and a
 * second call throws IllegalStateException.
 */
package com.priredex.android.pages;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.priredex.android.R;

public class ResetPasswordActivity_ViewBinding implements Unbinder {
  private ResetPasswordActivity target;

  /**
   * Kept so unbind() can remove the click listener that the constructor sets on this view.
   */
  private View backWrapView;

  /**
   * Kept so unbind() can remove the confirm click listener set in the constructor.
   */
  private View confirmView;

  public ResetPasswordActivity_ViewBinding(final ResetPasswordActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from source; the description string names the
    // field and the method in that error.
    view = Utils.findRequiredView(source, R.id.resetPassword_backWrap, "field 'resetPasswordBackWrap' and method 'onBackClicked'");
    target.resetPasswordBackWrap = Utils.castView(view, R.id.resetPassword_backWrap, "field 'resetPasswordBackWrap'", RelativeLayout.class);
    backWrapView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackClicked();
      }
    });
    // findRequiredViewAsType also checks that the view is an EditText before it is assigned.
    target.resetPasswordEmail = Utils.findRequiredViewAsType(source, R.id.resetPassword_email, "field 'resetPasswordEmail'", EditText.class);
    view = Utils.findRequiredView(source, R.id.resetPassword_confirm, "field 'resetPasswordConfirm' and method 'onConfirmClicked'");
    target.resetPasswordConfirm = Utils.castView(view, R.id.resetPassword_confirm, "field 'resetPasswordConfirm'", Button.class);
    confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onConfirmClicked();
      }
    });
    target.resetPasswordPassword = Utils.findRequiredViewAsType(source, R.id.resetPassword_password, "field 'resetPasswordPassword'", EditText.class);
    target.resetPasswordTitle = Utils.findRequiredViewAsType(source, R.id.resetPassword_title, "field 'resetPasswordTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    ResetPasswordActivity target = this.target;
    // Clearing target first marks this binding as used, so a repeated unbind fails here before
    // touching any view.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.resetPasswordBackWrap = null;
    target.resetPasswordEmail = null;
    target.resetPasswordConfirm = null;
    target.resetPasswordPassword = null;
    target.resetPasswordTitle = null;

    // Both listeners are removed so the views no longer call back into the released activity.
    backWrapView.setOnClickListener(null);
    backWrapView = null;
    confirmView.setOnClickListener(null);
    confirmView = null;
  }
}
