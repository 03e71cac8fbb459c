/*
 * Fills the holder's infoCell field from the row view and later clears it. The target is nulled
 * before the field is cleared, so a second unbind throws IllegalStateException instead of passing
 * silently.
 */
package com.priredex.android.pages.profile.viewholder;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priredex.android.R;

public class EmptyListItemHolder_ViewBinding implements Unbinder {
  private EmptyListItemHolder target;

  public EmptyListItemHolder_ViewBinding(EmptyListItemHolder target, View source) {
    this.target = target;

    // Throws if the ID is missing from the row view or that view is not a TextView; the quoted
    // field name appears in that error.
    target.infoCell = Utils.findRequiredViewAsType(source, R.id.emptyList_infoText, "field 'infoCell'", TextView.class);
  }

  @Override
  public void unbind() {
    EmptyListItemHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.infoCell = null;
  }
}
