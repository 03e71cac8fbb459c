/*
 * Looks up the six admin-screen views by ID in the source view and assigns them to the activity's
 * fields. On unbind it clears those fields again. The parent binding runs first on construction
 * and last on unbind, so the base class's views are bound before these and stay bound after them.
 */
package com.priredex.android.pages.retail;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.internal.Utils;

import com.priredex.android.R;
import com.priredex.android.pages.AbstractPriredexLoadingActivity_ViewBinding;

public class AdminToolsAct_ViewBinding extends AbstractPriredexLoadingActivity_ViewBinding {
  private AdminToolsAct target;

  public AdminToolsAct_ViewBinding(AdminToolsAct target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup throws if the ID is absent or its view is not the named class, so the admin
    // layout must hold all six views with these types. The quoted field name appears in that
    // error.
    target.passwordValue = Utils.findRequiredViewAsType(source, R.id.admin_passwordValue, "field 'passwordValue'", EditText.class);
    target.passwordConfirmBtn = Utils.findRequiredViewAsType(source, R.id.admin_passwordConfirmBtn, "field 'passwordConfirmBtn'", Button.class);
    target.passwordWrap = Utils.findRequiredViewAsType(source, R.id.admin_passwordWrap, "field 'passwordWrap'", LinearLayout.class);
    target.toolsWrap = Utils.findRequiredViewAsType(source, R.id.admin_toolsWrap, "field 'toolsWrap'", LinearLayout.class);
    target.updateCommentsCount = Utils.findRequiredViewAsType(source, R.id.admin_updateCommentsCount, "field 'updateCommentsCount'", Button.class);
    target.backButtonAnim = Utils.findRequiredViewAsType(source, R.id.admin_backButtonAnim, "field 'backButtonAnim'", Button.class);
  }

  @Override
  public void unbind() {
    AdminToolsAct target = this.target;
    // The target is nulled before the fields are cleared, so a second unbind throws instead of
    // clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.passwordValue = null;
    target.passwordConfirmBtn = null;
    target.passwordWrap = null;
    target.toolsWrap = null;
    target.updateCommentsCount = null;
    target.backButtonAnim = null;

    super.unbind();
  }
}
