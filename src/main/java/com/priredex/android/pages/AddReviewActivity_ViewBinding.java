/*
 * Fills the six view fields of AddReviewActivity from a root view and nulls them again on unbind.
 * The superclass binds its loading views first in the constructor and is unbound last, after this
 * class has cleared its own fields and its target.
 */
package com.priredex.android.pages;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.priredex.android.R;

/**
 * Binds the review screen's views; every lookup is required and throws if its id is absent or the
 * view has the wrong type.
 */
@SuppressWarnings("ALL")
public class AddReviewActivity_ViewBinding extends AbstractPriredexLoadingActivity_ViewBinding {
  /**
   * The bound activity. unbind sets it to null, so a second unbind call throws.
   */
  private AddReviewActivity target;

  @UiThread
  public AddReviewActivity_ViewBinding(AddReviewActivity target, View source) {
    super(target, source);

    this.target = target;

    // The quoted description only names the field in the exception message when a lookup fails.
    // The fields are written directly onto the activity, so they must not be private there.
    target.backButtonAnim = Utils.findRequiredViewAsType(source, R.id.add_review_backButtonAnim, "field 'backButtonAnim'", Button.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.add_review_title, "field 'title'", TextView.class);
    target.solutionText = Utils.findRequiredViewAsType(source, R.id.add_review_solutionText, "field 'solutionText'", TextView.class);
    target.messageEditTxt = Utils.findRequiredViewAsType(source, R.id.add_review_messageEditTxt, "field 'messageEditTxt'", EditText.class);
    target.anonymousCheckBox = Utils.findRequiredViewAsType(source, R.id.add_review_anonymousCheckBox, "field 'anonymousCheckBox'", CheckBox.class);
    target.publishBtn = Utils.findRequiredViewAsType(source, R.id.add_review_publishBtn, "field 'publishBtn'", Button.class);
  }

  @Override
  public void unbind() {
    AddReviewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backButtonAnim = null;
    target.title = null;
    target.solutionText = null;
    target.messageEditTxt = null;
    target.anonymousCheckBox = null;
    target.publishBtn = null;

    super.unbind();
  }
}
