/*
 * Connects ProfileResultFragment's recycler field to the view with id profileResults_recycler and
 * clears it on unbind. The constructor fails if that view is missing or has another type, and a
 * second unbind throws.
 */
package com.priredex.android.pages.profile;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priredex.android.R;

public class ProfileResultFragment_ViewBinding implements Unbinder {
  private ProfileResultFragment target;

  public ProfileResultFragment_ViewBinding(ProfileResultFragment target, View source) {
    this.target = target;

    target.recycler = Utils.findRequiredViewAsType(source, R.id.profileResults_recycler, "field 'recycler'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ProfileResultFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycler = null;
  }
}
