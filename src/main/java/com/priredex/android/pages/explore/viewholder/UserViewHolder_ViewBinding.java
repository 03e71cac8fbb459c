/*
 * Connects UserViewHolder's profilePicture, authorName and actionBtn fields to views found by id
 * under source and nulls them on unbind. Each id must exist with the expected type, otherwise
 * Utils throws with the quoted field name.
 */
package com.priredex.android.pages.explore.viewholder;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pkmmte.view.CircularImageView;
import com.priredex.android.R;

public class UserViewHolder_ViewBinding implements Unbinder {
  private UserViewHolder target;

  public UserViewHolder_ViewBinding(UserViewHolder target, View source) {
    this.target = target;

    target.profilePicture = Utils.findRequiredViewAsType(source, R.id.profilePicture, "field 'profilePicture'", CircularImageView.class);
    target.authorName = Utils.findRequiredViewAsType(source, R.id.authorName, "field 'authorName'", TextView.class);
    target.actionBtn = Utils.findRequiredViewAsType(source, R.id.actionBtn, "field 'actionBtn'", Button.class);
  }

  @Override
  public void unbind() {
    UserViewHolder target = this.target;
    // Only one unbind is allowed; the first nulls target, so a repeat throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    this.target = null;

    target.profilePicture = null;
    target.authorName = null;
    target.actionBtn = null;
  }
}
