/*
 * Binds the nineteen views of an AddCommentActivity from a source view into its fields, after the
 * parent binding has set loadingLayout. unbind nulls the same fields and then calls the parent's
 * unbind.
 */
package com.priredex.android.pages;

import android.support.annotation.UiThread;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.priredex.android.R;

@SuppressWarnings("ALL")
public class AddCommentActivity_ViewBinding extends AbstractPriredexLoadingActivity_ViewBinding {
  private AddCommentActivity target;

  @UiThread
  public AddCommentActivity_ViewBinding(AddCommentActivity target, View source) {
    // The parent constructor must run first; it sets loadingLayout, which this class does not
    // touch.
    super(target, source);

    // Each binding class keeps its own private target, so this one and the parent's are cleared
    // separately.
    this.target = target;

    // Required lookups throw an exception naming the field when the view is missing or has another
    // type, so a layout change surfaces at bind time.
    target.commentEditText = Utils.findRequiredViewAsType(source, R.id.commentEditText, "field 'commentEditText'", EditText.class);
    target.addCommentTopWrap = Utils.findRequiredViewAsType(source, R.id.addCommentTopWrap, "field 'addCommentTopWrap'", CoordinatorLayout.class);
    target.textLenghTxt = Utils.findRequiredViewAsType(source, R.id.add_comment_messageLength, "field 'textLenghTxt'", TextView.class);
    // Kept as a plain View: only its presence is checked, not its type.
    target.cancelAddingCommentBtn = Utils.findRequiredView(source, R.id.add_comment_backButtonAnim, "field 'cancelAddingCommentBtn'");
    target.discussion_addCommentAnimButton = Utils.findRequiredViewAsType(source, R.id.add_comment_addCommentAnimButton, "field 'discussion_addCommentAnimButton'", Button.class);
    target.addCommentWrap = Utils.findRequiredViewAsType(source, R.id.addCommentWrap, "field 'addCommentWrap'", RelativeLayout.class);
    // Optional lookup: if the layout has no title view, addComm_title is left null, so code that
    // uses it needs a null check.
    target.addComm_title = Utils.findOptionalViewAsType(source, R.id.add_comment_title, "field 'addComm_title'", TextView.class);
    // The same ID is used for the anonymous checkbox in AddDiscussionActivity_ViewBinding.
    target.addAnonymousDiscCheckBox = Utils.findRequiredViewAsType(source, R.id.addAnonymousDiscCheckBox, "field 'addAnonymousDiscCheckBox'", CheckBox.class);
    target.solutionOnClickInfoWrap = Utils.findRequiredViewAsType(source, R.id.solutionOnClickInfoWrap, "field 'solutionOnClickInfoWrap'", RelativeLayout.class);
    target.modeSolutionBtn = Utils.findRequiredViewAsType(source, R.id.add_comment_modeSolutionBtn, "field 'modeSolutionBtn'", Button.class);
    // Cast to NestedScrollView here, while the discussion binding casts the same ID to ScrollView,
    // so each layout must use the matching class.
    target.scrollViewId = Utils.findRequiredViewAsType(source, R.id.scrollViewId, "field 'scrollViewId'", NestedScrollView.class);
    target.modeCommentBtn = Utils.findRequiredViewAsType(source, R.id.add_comment_modeCommentBtn, "field 'modeCommentBtn'", Button.class);
    target.solutionOnClickInfoWrap_backButtonAnim = Utils.findRequiredViewAsType(source, R.id.solutionOnClickInfoWrap_backButtonAnim, "field 'solutionOnClickInfoWrap_backButtonAnim'", Button.class);
    target.discussionWrap = Utils.findRequiredViewAsType(source, R.id.add_comment_discussionWrap, "field 'discussionWrap'", RelativeLayout.class);
    target.solutionContentWrap = Utils.findRequiredViewAsType(source, R.id.addComment_solutionContent, "field 'solutionContentWrap'", RelativeLayout.class);
    target.contentWrap = Utils.findRequiredViewAsType(source, R.id.addComment_contentWrap, "field 'contentWrap'", RelativeLayout.class);
    target.discussionText = Utils.findRequiredViewAsType(source, R.id.add_comment_discussionText, "field 'discussionText'", TextView.class);
    target.footerWrap = Utils.findRequiredViewAsType(source, R.id.add_comment_footerWrap, "field 'footerWrap'", RelativeLayout.class);
    target.addDiscussionLabel = Utils.findRequiredViewAsType(source, R.id.add_comment_discussionLabel, "field 'addDiscussionLabel'", TextView.class);
  }

  @Override
  public void unbind() {
    AddCommentActivity target = this.target;
    // Guards against a second unbind: target is null after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so any later call hits the guard above.
    this.target = null;

    target.commentEditText = null;
    target.addCommentTopWrap = null;
    target.textLenghTxt = null;
    target.cancelAddingCommentBtn = null;
    target.discussion_addCommentAnimButton = null;
    target.addCommentWrap = null;
    target.addComm_title = null;
    target.addAnonymousDiscCheckBox = null;
    target.solutionOnClickInfoWrap = null;
    target.modeSolutionBtn = null;
    target.scrollViewId = null;
    target.modeCommentBtn = null;
    target.solutionOnClickInfoWrap_backButtonAnim = null;
    target.discussionWrap = null;
    target.solutionContentWrap = null;
    target.contentWrap = null;
    target.discussionText = null;
    target.footerWrap = null;
    target.addDiscussionLabel = null;

    // Parent fields are released last, the reverse of construction.
    super.unbind();
  }
}
