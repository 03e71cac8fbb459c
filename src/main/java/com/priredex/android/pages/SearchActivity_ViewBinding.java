/*
 * Extends the base loading-activity binding to bind SearchActivity's own views. The constructor
 * first lets the parent binding bind its views. It then finds each required view by id and assigns
 * it, with a type check, to the matching SearchActivity field. unbind() works once: it nulls these
 * fields and then hands over to the parent's unbind, and a second call throws
 * IllegalStateException.
 */
package com.priredex.android.pages;

import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.mancj.materialsearchbar.MaterialSearchBar;
import com.priredex.android.R;

public class SearchActivity_ViewBinding extends AbstractPriredexLoadingActivity_ViewBinding {
  /**
   * Held apart from the parent's reference; its null state marks this level as already unbound.
   */
  private SearchActivity target;

  public SearchActivity_ViewBinding(SearchActivity target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredViewAsType throws if the id is missing from source or the view is not of the
    // given class.
    target.searchResultWrap = Utils.findRequiredViewAsType(source, R.id.searchResultWrap, "field 'searchResultWrap'", RelativeLayout.class);
    target.searchResults = Utils.findRequiredViewAsType(source, R.id.searchResults, "field 'searchResults'", RecyclerView.class);
    target.noDataInfoTxtSearch = Utils.findRequiredViewAsType(source, R.id.noDataInfoTxtSearch, "field 'noDataInfoTxtSearch'", TextView.class);
    target.searchBar = Utils.findRequiredViewAsType(source, R.id.searchBar, "field 'searchBar'", MaterialSearchBar.class);
    target.searchLoader = Utils.findRequiredViewAsType(source, R.id.searchLoader, "field 'searchLoader'", ProgressBar.class);
    target.mt_editText = Utils.findRequiredViewAsType(source, R.id.mt_editText, "field 'mt_editText'", EditText.class);
    target.main_collapsing = Utils.findRequiredViewAsType(source, R.id.main_collapsing, "field 'main_collapsing'", CollapsingToolbarLayout.class);
  }

  @Override
  public void unbind() {
    SearchActivity target = this.target;
    // Clearing target first makes any repeated unbind fail here, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchResultWrap = null;
    target.searchResults = null;
    target.noDataInfoTxtSearch = null;
    target.searchBar = null;
    target.searchLoader = null;
    target.mt_editText = null;
    target.main_collapsing = null;

    // The parent clears its own bindings last, after this level's fields.
    super.unbind();
  }
}
