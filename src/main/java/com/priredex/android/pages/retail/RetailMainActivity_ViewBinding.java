/*
 * Looks up the eight navigation views of the retail screen by ID and assigns them to the
 * activity's fields. On unbind it clears those fields again. The base-class bindings are set up
 * before these and torn down after them, so the parent's views stay valid for the whole life of
 * this binding.
 */
package com.priredex.android.pages.retail;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import butterknife.internal.Utils;

import com.priredex.android.R;
import com.priredex.android.pages.AbstractPriredexLoadingActivity_ViewBinding;

public class RetailMainActivity_ViewBinding extends AbstractPriredexLoadingActivity_ViewBinding {
  private RetailMainActivity target;

  public RetailMainActivity_ViewBinding(RetailMainActivity target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup throws if the ID is missing or the view is not the named class, so the bound
    // layout must hold all eight views with these types. The quoted field name appears in that
    // error message.
    target.homePageAnimBtn = Utils.findRequiredViewAsType(source, R.id.homePageAnimBtn, "field 'homePageAnimBtn'", Button.class);
    target.homePageBtn = Utils.findRequiredViewAsType(source, R.id.homePageBtn, "field 'homePageBtn'", ImageButton.class);
    target.notificationsAnimatedBtn = Utils.findRequiredViewAsType(source, R.id.notificationsAnimatedBtn, "field 'notificationsAnimatedBtn'", Button.class);
    target.notificationsBtn = Utils.findRequiredViewAsType(source, R.id.notificationsBtn, "field 'notificationsBtn'", ImageButton.class);
    target.settingsPageBtn = Utils.findRequiredViewAsType(source, R.id.settingsPageBtn, "field 'settingsPageBtn'", ImageButton.class);
    target.settingsPageAnimatedBtn = Utils.findRequiredViewAsType(source, R.id.settingsPageAnimatedBtn, "field 'settingsPageAnimatedBtn'", Button.class);
    target.usersBtn = Utils.findRequiredViewAsType(source, R.id.usersBtn, "field 'usersBtn'", ImageButton.class);
    target.usersAnimBtn = Utils.findRequiredViewAsType(source, R.id.usersAnimBtn, "field 'usersAnimBtn'", Button.class);
  }

  @Override
  public void unbind() {
    RetailMainActivity target = this.target;
    // The target is nulled before its fields are cleared, so a second unbind throws
    // IllegalStateException instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.homePageAnimBtn = null;
    target.homePageBtn = null;
    target.notificationsAnimatedBtn = null;
    target.notificationsBtn = null;
    target.settingsPageBtn = null;
    target.settingsPageAnimatedBtn = null;
    target.usersBtn = null;
    target.usersAnimBtn = null;

    // The parent's fields are cleared only after this class's fields.
    super.unbind();
  }
}
