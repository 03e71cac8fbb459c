/*
 * Looks up each of the eight StatsFragment view fields by id in the inflated layout and checks its
 * type, then sets all of them back to null on unbind.
 */
package com.priredex.android.pages;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.priredex.android.R;

public class StatsFragment_ViewBinding implements Unbinder {
  private StatsFragment target;

  /**
   * Each lookup fails at bind time, naming the field, when the id is absent or the view has
   * another type.
   */
  public StatsFragment_ViewBinding(StatsFragment target, View source) {
    this.target = target;

    target.lastDiscussionTime = Utils.findRequiredViewAsType(source, R.id.settings_lastDiscussionTime, "field 'lastDiscussionTime'", RelativeTimeTextView.class);
    target.lastSolutonTime = Utils.findRequiredViewAsType(source, R.id.settings_lastSolutionTime, "field 'lastSolutonTime'", RelativeTimeTextView.class);
    target.totalSolutons = Utils.findRequiredViewAsType(source, R.id.settings_totalSolutions, "field 'totalSolutons'", TextView.class);
    target.totalDiscussions = Utils.findRequiredViewAsType(source, R.id.settings_totalDiscussions, "field 'totalDiscussions'", TextView.class);
    target.totalHocuIJa = Utils.findRequiredViewAsType(source, R.id.settings_totalDscReaction1, "field 'totalHocuIJa'", TextView.class);
    target.totalHvala = Utils.findRequiredViewAsType(source, R.id.settings_totalSolReaction1, "field 'totalHvala'", TextView.class);
    target.lastDiscussionTimeLabel = Utils.findRequiredViewAsType(source, R.id.settings_lastDiscussionTimeLabel, "field 'lastDiscussionTimeLabel'", TextView.class);
    target.lastSolutionTimeLabel = Utils.findRequiredViewAsType(source, R.id.settings_lastSolutionTimeLabel, "field 'lastSolutionTimeLabel'", TextView.class);
  }

  @Override
  public void unbind() {
    StatsFragment target = this.target;
    // Unbinding works once only; target is cleared below, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the fragment from holding on to views after they are unbound.
    target.lastDiscussionTime = null;
    target.lastSolutonTime = null;
    target.totalSolutons = null;
    target.totalDiscussions = null;
    target.totalHocuIJa = null;
    target.totalHvala = null;
    target.lastDiscussionTimeLabel = null;
    target.lastSolutionTimeLabel = null;
  }
}
