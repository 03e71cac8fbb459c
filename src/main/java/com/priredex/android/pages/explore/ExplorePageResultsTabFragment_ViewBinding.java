/*
 * Finds the results RecyclerView of an ExplorePageResultsTabFragment by id in the given root view
 * and assigns it, failing if the view is missing or not a RecyclerView. unbind sets it back to
 * null and may be called only once.
 */
package com.priredex.android.pages.explore;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priredex.android.R;

@UiThread
public class ExplorePageResultsTabFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a repeated unbind is detected.
   */
  private ExplorePageResultsTabFragment target;

  @UiThread
  public ExplorePageResultsTabFragment_ViewBinding(ExplorePageResultsTabFragment target, View source) {
    this.target = target;

    target.resultsList = Utils.findRequiredViewAsType(source, R.id.resultsList, "field 'resultsList'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ExplorePageResultsTabFragment target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.resultsList = null;
  }
}
