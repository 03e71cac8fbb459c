/*
 * Connects SearchDetailsViewHolder's four protected view fields to views found by id under source
 * and nulls them on unbind. Every id is required: a missing view or one of another type makes
 * Utils throw, naming the field in the message, so bind can rely on none of these being null.
 */
package com.priredex.android.pages.explore.viewholder;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priredex.android.R;

public class SearchDetailsViewHolder_ViewBinding implements Unbinder {
  private SearchDetailsViewHolder target;

  public SearchDetailsViewHolder_ViewBinding(SearchDetailsViewHolder target, View source) {
    this.target = target;

    target.searchStats = Utils.findRequiredViewAsType(source, R.id.searchStats, "field 'searchStats'", TextView.class);
    target.searchStatsDetails = Utils.findRequiredViewAsType(source, R.id.searchStatsDetails, "field 'searchStatsDetails'", TextView.class);
    target.followHashtagBtn = Utils.findRequiredViewAsType(source, R.id.followHashtagBtn, "field 'followHashtagBtn'", Button.class);
    target.progressBar1 = Utils.findRequiredViewAsType(source, R.id.progressBar1, "field 'progressBar1'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    SearchDetailsViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // target is cleared before the fields, so the check above rejects any later call.
    this.target = null;

    target.searchStats = null;
    target.searchStatsDetails = null;
    target.followHashtagBtn = null;
    target.progressBar1 = null;
  }
}
