/*
 * Binds the loadingLayout field of an AbstractPriredexLoadingActivity from a source view and
 * clears it on unbind. The activity-specific bindings extend this class and call its constructor
 * first.
 */
package com.priredex.android.pages;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;

import com.priredex.android.R;

@SuppressWarnings("ALL")
public class AbstractPriredexLoadingActivity_ViewBinding implements Unbinder {
  private AbstractPriredexLoadingActivity target;

  @UiThread
  public AbstractPriredexLoadingActivity_ViewBinding(AbstractPriredexLoadingActivity target, View source) {
    this.target = target;

    // Plain findViewById rather than a required lookup, so a layout without this view leaves the
    // field null instead of failing.
    target.loadingLayout = source.findViewById(R.id.loadingLayout);
  }

  @Override
  public void unbind() {
    AbstractPriredexLoadingActivity target = this.target;
    // Rejects a second unbind: target is null after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingLayout = null;
  }
}
