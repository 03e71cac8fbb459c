/*
 * Finds each view field of an ExploreFragment by its layout id in a given root view, checks its
 * type and assigns it; unbind sets those fields back to null. A lookup throws if a required view
 * is missing or has the wrong type. Each instance can be unbound only once.
 */
package com.priredex.android.pages.explore;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mancj.materialsearchbar.MaterialSearchBar;
import com.priredex.android.R;

@UiThread
public class ExploreFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null here means the bindings were already released.
   */
  private ExploreFragment target;

  @UiThread
  public ExploreFragment_ViewBinding(ExploreFragment target, View source) {
    this.target = target;

    // Every id here must exist in the inflated layout, or findRequiredViewAsType fails with a
    // message naming the field.
    target.pager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'pager'", ViewPager.class);
    target.tabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", TabLayout.class);
    target.searchBar = Utils.findRequiredViewAsType(source, R.id.searchBar, "field 'searchBar'", MaterialSearchBar.class);
    target.mt_editText = Utils.findRequiredViewAsType(source, R.id.mt_editText, "field 'mt_editText'", EditText.class);
    target.headerInfoText = Utils.findRequiredViewAsType(source, R.id.headerInfoText, "field 'headerInfoText'", TextView.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.headerWrap = Utils.findRequiredViewAsType(source, R.id.headerWrap, "field 'headerWrap'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ExploreFragment target = this.target;
    if (target == null) {
      // A second unbind throws instead of quietly doing nothing.
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.pager = null;
    target.tabs = null;
    target.searchBar = null;
    target.mt_editText = null;
    target.headerInfoText = null;
    target.btnBack = null;
    target.headerWrap = null;
  }
}
