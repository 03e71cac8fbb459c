/*
 * Binds the activity's fragment container on top of the bindings made by the base activity's
 * binding. unbind clears that field first and then hands over to the base unbind.
 */
package com.priredex.android.pages.explore;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.internal.Utils;

import com.priredex.android.R;
import com.priredex.android.pages.AbstractPriredexLoadingActivity_ViewBinding;

public class ExplorePageActivity_ViewBinding extends AbstractPriredexLoadingActivity_ViewBinding {
  private ExplorePageActivity target;

  @UiThread
  public ExplorePageActivity_ViewBinding(ExplorePageActivity target, View source) {
    super(target, source);

    this.target = target;

    target.fragment_placeholder = Utils.findRequiredViewAsType(source, R.id.fragment_placeholder, "field 'fragment_placeholder'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    ExplorePageActivity target = this.target;
    // A second unbind throws before the base class is reached.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.fragment_placeholder = null;

    super.unbind();
  }
}
