/*
 * Connects SmsLoginActivity's layout views to its fields by resource ID and wires the back and
 * confirm-phone clicks to its handler methods. unbind reverses both so the activity stops holding
 * the views.
 */
package com.priredex.android.pages;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.hbb20.CountryCodePicker;
import com.priredex.android.R;

/**
 * Keeps the target for unbind, plus the two clickable views so their listeners can be detached
 * later.
 */
public class SmsLoginActivity_ViewBinding implements Unbinder {
  private SmsLoginActivity target;
  private View backButtonAnimView;
  private View confirmPhoneView;

  public SmsLoginActivity_ViewBinding(SmsLoginActivity target, View source) {
    this.target = target;

    View view;
    // Views that need both a field and a click handler are found first and then cast, so the same
    // View is stored for listener removal. Missing or wrongly typed views raise an error naming
    // the field.
    view = Utils.findRequiredView(source, R.id.smsLogin_backButtonAnim, "field 'backButtonAnim' and method 'onBackButtonAnimClicked'");
    target.backButtonAnim = Utils.castView(view, R.id.smsLogin_backButtonAnim, "field 'backButtonAnim'", Button.class);
    backButtonAnimView = view;
    // ButterKnife's debouncing listener ignores rapid repeat clicks, so a double tap does not call
    // the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackButtonAnimClicked();
      }
    });
    // Plain fields are found and cast in one call; each is required, so a layout lacking the ID
    // fails here.
    target.codeEditText = Utils.findRequiredViewAsType(source, R.id.smsLogin_codeEditText, "field 'codeEditText'", EditText.class);
    target.confirmCode = Utils.findRequiredViewAsType(source, R.id.smsLogin_confirmCode, "field 'confirmCode'", Button.class);
    target.countdownWrap = Utils.findRequiredViewAsType(source, R.id.smsLogin_countdownWrap, "field 'countdownWrap'", RelativeLayout.class);
    target.countdownText = Utils.findRequiredViewAsType(source, R.id.smsLogin_countdownText, "field 'countdownText'", TextView.class);
    target.phoneNumberEdit = Utils.findRequiredViewAsType(source, R.id.smsLogin_phoneNumberEdit, "field 'phoneNumberEdit'", EditText.class);
    view = Utils.findRequiredView(source, R.id.smsLogin_confirmPhone, "field 'confirmPhone' and method 'onConfirmPhoneClicked'");
    target.confirmPhone = Utils.castView(view, R.id.smsLogin_confirmPhone, "field 'confirmPhone'", Button.class);
    confirmPhoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onConfirmPhoneClicked();
      }
    });
    target.phoneNumberWrap = Utils.findRequiredViewAsType(source, R.id.smsLogin_phoneNumberWrap, "field 'phoneNumberWrap'", RelativeLayout.class);
    target.codeExplonation = Utils.findRequiredViewAsType(source, R.id.smsLogin_codeExplonation, "field 'codeExplonation'", TextView.class);
    target.countryCodePicker = Utils.findRequiredViewAsType(source, R.id.smsLogin_countryCodePicker, "field 'countryCodePicker'", CountryCodePicker.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.smsLogin_loading, "field 'loading'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    SmsLoginActivity target = this.target;
    // Nulling target first means a second unbind call throws instead of touching cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each bound field is cleared so the activity no longer references its views.
    target.backButtonAnim = null;
    target.codeEditText = null;
    target.confirmCode = null;
    target.countdownWrap = null;
    target.countdownText = null;
    target.phoneNumberEdit = null;
    target.confirmPhone = null;
    target.phoneNumberWrap = null;
    target.codeExplonation = null;
    target.countryCodePicker = null;
    target.loading = null;

    // Listeners are removed from the saved views so they no longer call back into the activity.
    backButtonAnimView.setOnClickListener(null);
    backButtonAnimView = null;
    confirmPhoneView.setOnClickListener(null);
    confirmPhoneView = null;
  }
}
