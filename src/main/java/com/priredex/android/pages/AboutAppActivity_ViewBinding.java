/*
 * Looks up three views of an AboutAppActivity in a source view and stores them in its fields,
 * after the parent binding has set loadingLayout. unbind clears these fields and then the
 * parent's.
 */
package com.priredex.android.pages;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.priredex.android.R;

@SuppressWarnings("ALL")
public class AboutAppActivity_ViewBinding extends AbstractPriredexLoadingActivity_ViewBinding {
  private AboutAppActivity target;

  @UiThread
  public AboutAppActivity_ViewBinding(AboutAppActivity target, View source) {
    super(target, source);

    this.target = target;

    // A required lookup throws, naming the field, when the view is missing or has another type, so
    // a mismatched layout fails at bind time instead of later.
    target.licensesTextView = Utils.findRequiredViewAsType(source, R.id.about_app_licensesTextView, "field 'licensesTextView'", TextView.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.title4 = Utils.findRequiredViewAsType(source, R.id.about_app_title4, "field 'title4'", TextView.class);
  }

  @Override
  public void unbind() {
    AboutAppActivity target = this.target;
    // A second unbind throws here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.licensesTextView = null;
    target.btnBack = null;
    target.title4 = null;

    // The parent's field is released last, the reverse of the constructor, which binds the parent
    // first.
    super.unbind();
  }
}
