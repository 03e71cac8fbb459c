/*
 * Binds NotificationsFragment's menuBtn to the notif_menuBtn view inside a root view, and unbind
 * clears that field again.
 */
package com.priredex.android.pages;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priredex.android.R;

public class NotificationsFragment_ViewBinding implements Unbinder {
  private NotificationsFragment target;

  public NotificationsFragment_ViewBinding(NotificationsFragment target, View source) {
    this.target = target;

    target.menuBtn = Utils.findRequiredViewAsType(source, R.id.notif_menuBtn, "field 'menuBtn'", ImageButton.class);
  }

  @Override
  public void unbind() {
    NotificationsFragment target = this.target;
    // A second unbind throws, because the first one drops the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.menuBtn = null;
  }
}
