/*
 * Connects InfoCellViewHolder's infoText and infoImage fields to views found by id under source,
 * each required to exist with the expected type, and nulls them on unbind.
 */
package com.priredex.android.pages.explore.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priredex.android.R;

public class InfoCellViewHolder_ViewBinding implements Unbinder {
  private InfoCellViewHolder target;

  public InfoCellViewHolder_ViewBinding(InfoCellViewHolder target, View source) {
    this.target = target;

    target.infoText = Utils.findRequiredViewAsType(source, R.id.infoText, "field 'infoText'", TextView.class);
    target.infoImage = Utils.findRequiredViewAsType(source, R.id.infoImage, "field 'infoImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    InfoCellViewHolder target = this.target;
    // A second unbind throws, since the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    this.target = null;

    target.infoText = null;
    target.infoImage = null;
  }
}
