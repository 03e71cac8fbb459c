/*
 * Fills RetailSettingsFrag's five view fields for ButterKnife by looking each one up by id in the
 * source view, and unbind sets them all back to null.
 */
package com.priredex.android.pages.retail;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priredex.android.R;

public class RetailSettingsFrag_ViewBinding implements Unbinder {
  private RetailSettingsFrag target;

  public RetailSettingsFrag_ViewBinding(RetailSettingsFrag target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException if the id is missing from source or the view is not
    // of the given type, naming the quoted field in the message.
    target.profilePicture = Utils.findRequiredViewAsType(source, R.id.retailSettings_profilePicture, "field 'profilePicture'", ImageView.class);
    target.nameTxt = Utils.findRequiredViewAsType(source, R.id.nameTxt, "field 'nameTxt'", TextView.class);
    target.accountDetails = Utils.findRequiredViewAsType(source, R.id.accountDetails, "field 'accountDetails'", TextView.class);
    target.retailModeBtn = Utils.findRequiredViewAsType(source, R.id.retailModeBtn, "field 'retailModeBtn'", Button.class);
    target.adminToolsBtn = Utils.findRequiredViewAsType(source, R.id.admin_adminToolsBtn, "field 'adminToolsBtn'", Button.class);
  }

  @Override
  public void unbind() {
    RetailSettingsFrag target = this.target;
    // A second unbind call fails here, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.profilePicture = null;
    target.nameTxt = null;
    target.accountDetails = null;
    target.retailModeBtn = null;
    target.adminToolsBtn = null;
  }
}
