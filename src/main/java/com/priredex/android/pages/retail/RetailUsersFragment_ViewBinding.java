/*
 * Assigns the four sort-menu fields of RetailUsersFragment from the views under the given source,
 * and sets them back to null on unbind. findRequiredViewAsType throws when an id is absent or has
 * another view type, so the layout must contain all four. A second unbind throws, because the
 * target was cleared by the first.
 */
package com.priredex.android.pages.retail;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.priredex.android.R;

public class RetailUsersFragment_ViewBinding implements Unbinder {
  private RetailUsersFragment target;

  public RetailUsersFragment_ViewBinding(RetailUsersFragment target, View source) {
    this.target = target;

    target.sortFab = Utils.findRequiredViewAsType(source, R.id.user_sortFab, "field 'sortFab'", FloatingActionsMenu.class);
    target.sortByLogin = Utils.findRequiredViewAsType(source, R.id.user_sortByLogin, "field 'sortByLogin'", FloatingActionButton.class);
    target.sortByCreated = Utils.findRequiredViewAsType(source, R.id.user_sortByCreated, "field 'sortByCreated'", FloatingActionButton.class);
    target.sortByName = Utils.findRequiredViewAsType(source, R.id.user_sortByName, "field 'sortByName'", FloatingActionButton.class);
  }

  @Override
  public void unbind() {
    RetailUsersFragment target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sortFab = null;
    target.sortByLogin = null;
    target.sortByCreated = null;
    target.sortByName = null;
  }
}
