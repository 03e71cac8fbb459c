/*
 * Extends the base loading-activity binding to fill and clear RetailSolutionChatsAct's three view
 * fields, looking each one up by id in the source view.
 */
package com.priredex.android.pages.retail;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.pkmmte.view.CircularImageView;
import com.priredex.android.R;
import com.priredex.android.pages.AbstractPriredexLoadingActivity_ViewBinding;

public class RetailSolutionChatsAct_ViewBinding extends AbstractPriredexLoadingActivity_ViewBinding {
  private RetailSolutionChatsAct target;

  public RetailSolutionChatsAct_ViewBinding(RetailSolutionChatsAct target, View source) {
    // The base binding runs first, so its fields are filled before this class's own.
    super(target, source);

    this.target = target;

    target.backButtonAnim = Utils.findRequiredViewAsType(source, R.id.backButtonAnim, "field 'backButtonAnim'", Button.class);
    target.solutionNameTxt = Utils.findRequiredViewAsType(source, R.id.solution_chats_solutionName, "field 'solutionNameTxt'", TextView.class);
    target.profilePicture = Utils.findRequiredViewAsType(source, R.id.solution_chats_profilePicture, "field 'profilePicture'", CircularImageView.class);
  }

  @Override
  public void unbind() {
    RetailSolutionChatsAct target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind throw IllegalStateException instead of repeating
    // the work.
    this.target = null;

    target.backButtonAnim = null;
    target.solutionNameTxt = null;
    target.profilePicture = null;

    // The base class's fields are released last, after this class's own fields.
    super.unbind();
  }
}
