/*
 * Connects HashtagPopularViewHolder's protected view fields to views found by id under source and
 * clears them again on unbind. Each lookup requires the id to exist with the expected type, or
 * Utils throws with the quoted field name in its message.
 */
package com.priredex.android.pages.explore.viewholder;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priredex.android.R;

public class HashtagPopularViewHolder_ViewBinding implements Unbinder {
  private HashtagPopularViewHolder target;

  public HashtagPopularViewHolder_ViewBinding(HashtagPopularViewHolder target, View source) {
    this.target = target;

    target.hashtagCount = Utils.findRequiredViewAsType(source, R.id.hashtagCount, "field 'hashtagCount'", TextView.class);
    target.hashtagName = Utils.findRequiredViewAsType(source, R.id.hashtagName, "field 'hashtagName'", TextView.class);
    target.actionBtn = Utils.findRequiredViewAsType(source, R.id.actionBtn, "field 'actionBtn'", Button.class);
  }

  @Override
  public void unbind() {
    HashtagPopularViewHolder target = this.target;
    // unbind works once: the first call nulls target, so a second one throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    this.target = null;

    target.hashtagCount = null;
    target.hashtagName = null;
    target.actionBtn = null;
  }
}
