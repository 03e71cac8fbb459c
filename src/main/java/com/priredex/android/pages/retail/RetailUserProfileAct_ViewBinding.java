/*
 * Assigns RetailUserProfileAct's view fields from the views under a source view, and clears them
 * again on unbind. The constructor first lets the base binding fill the parent activity's fields,
 * then finds each id with findRequiredViewAsType, which throws if an id is absent or has the wrong
 * view type. unbind works once: a second call finds the target already cleared and throws.
 */
package com.priredex.android.pages.retail;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.pkmmte.view.CircularImageView;
import com.priredex.android.R;
import com.priredex.android.pages.AbstractPriredexLoadingActivity_ViewBinding;

public class RetailUserProfileAct_ViewBinding extends AbstractPriredexLoadingActivity_ViewBinding {
  /**
   * Set from construction until unbind; null means the bindings have been cleared.
   */
  private RetailUserProfileAct target;

  public RetailUserProfileAct_ViewBinding(RetailUserProfileAct target, View source) {
    // Parent bindings are made first, so the base class's views are set before this class's
    // fields.
    super(target, source);

    this.target = target;

    target.displayNameTxt = Utils.findRequiredViewAsType(source, R.id.user_displayNameTxt, "field 'displayNameTxt'", TextView.class);
    target.emailValue = Utils.findRequiredViewAsType(source, R.id.user_emailValue, "field 'emailValue'", TextView.class);
    target.uidValue = Utils.findRequiredViewAsType(source, R.id.user_uidValue, "field 'uidValue'", TextView.class);
    target.lastOnlineValue = Utils.findRequiredViewAsType(source, R.id.user_lastOnlineValue, "field 'lastOnlineValue'", RelativeTimeTextView.class);
    target.openSupportChat = Utils.findRequiredViewAsType(source, R.id.user_openSupportChat, "field 'openSupportChat'", Button.class);
    target.profilePicture = Utils.findRequiredViewAsType(source, R.id.user_profilePicture, "field 'profilePicture'", CircularImageView.class);
    target.backButtonAnim = Utils.findRequiredViewAsType(source, R.id.user_backButtonAnim, "field 'backButtonAnim'", Button.class);
    target.adminCommentTxt = Utils.findRequiredViewAsType(source, R.id.user_adminCommentTxt, "field 'adminCommentTxt'", TextView.class);
    target.totalComments = Utils.findRequiredViewAsType(source, R.id.user_totalComments, "field 'totalComments'", TextView.class);
    target.totalDiscussions = Utils.findRequiredViewAsType(source, R.id.user_totalDiscussions, "field 'totalDiscussions'", TextView.class);
    target.appVersionValue = Utils.findRequiredViewAsType(source, R.id.user_appVersionValue, "field 'appVersionValue'", TextView.class);
  }

  @Override
  public void unbind() {
    RetailUserProfileAct target = this.target;
    // Guards against a second unbind on the same binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.displayNameTxt = null;
    target.emailValue = null;
    target.uidValue = null;
    target.lastOnlineValue = null;
    target.openSupportChat = null;
    target.profilePicture = null;
    target.backButtonAnim = null;
    target.adminCommentTxt = null;
    target.totalComments = null;
    target.totalDiscussions = null;
    target.appVersionValue = null;

    // This class's fields are cleared before the base binding clears its own, the reverse of
    // construction order.
    super.unbind();
  }
}
