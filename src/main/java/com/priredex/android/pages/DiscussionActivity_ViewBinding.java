/*
 * Assigns the discussion screen's view fields on DiscussionActivity from a root view and nulls
 * them again on unbind. The one-argument constructor takes the window's decor view as that root
 * and delegates to the two-argument one. That constructor first lets the superclass bind its
 * loading views, then stores the target and looks up each field by id. unbind reverses this: it
 * clears the stored target, nulls every field it set, and only then calls the superclass's unbind.
 * The field lists in the constructor and in unbind must be kept in step.
 */
package com.priredex.android.pages;

import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.luseen.autolinklibrary.AutoLinkTextView;
import com.pkmmte.view.CircularImageView;
import com.priredex.android.R;
import com.priredex.android.custom.LeftImgButton;
import com.priredex.android.custom.NonFocusingSupportNestedScrollView;
import com.priredex.android.custom.RatingButton;

/**
 * Binds the discussion screen's views on top of the loading layout bound by the superclass; every
 * lookup is required, so a layout without one of these ids fails at bind time.
 */
@SuppressWarnings("ALL")
public class DiscussionActivity_ViewBinding extends AbstractPriredexLoadingActivity_ViewBinding {
  /**
   * Set by the constructor and set back to null by unbind; a null value is how a repeated unbind
   * is detected. Fields are assigned straight onto it, so they must not be private in
   * DiscussionActivity.
   */
  private DiscussionActivity target;

  /**
   * The decor view covers the whole window, so these views are only found once the activity has
   * set its content view. If this is called earlier, the first required lookup throws.
   */
  @UiThread
  public DiscussionActivity_ViewBinding(DiscussionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DiscussionActivity_ViewBinding(DiscussionActivity target, View source) {
    // Runs before any lookup here, so the superclass's views are bound first. If one of them is
    // missing, this constructor never reaches its own fields.
    super(target, source);

    this.target = target;

    // Each call finds the view by id under source and casts it to the given class; a missing id or
    // a view of another type throws, and the quoted text names the field in that message. Field
    // names and ids can differ, as here, so renaming a layout id means changing the R.id, not the
    // field.
    target.imageBtn = Utils.findRequiredViewAsType(source, R.id.item_imageBtn, "field 'imageBtn'", Button.class);
    target.unrealBtn = Utils.findRequiredViewAsType(source, R.id.unrealBtn, "field 'unrealBtn'", LeftImgButton.class);
    target.needBtn = Utils.findRequiredViewAsType(source, R.id.needBtn, "field 'needBtn'", LeftImgButton.class);
    // scrollView and scrollViewId are separate ids of different types, and the layout must contain
    // both.
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", NonFocusingSupportNestedScrollView.class);
    target.scrollViewId = Utils.findRequiredViewAsType(source, R.id.scrollViewId, "field 'scrollViewId'", ScrollView.class);
    target.topWrap = Utils.findRequiredViewAsType(source, R.id.discussion_topWrap, "field 'topWrap'", RelativeLayout.class);
    target.backButtonAnim = Utils.findRequiredViewAsType(source, R.id.backButtonAnim, "field 'backButtonAnim'", Button.class);
    target.menuPopupWrap = Utils.findRequiredViewAsType(source, R.id.menuPopupWrap, "field 'menuPopupWrap'", RelativeLayout.class);
    // findRequiredView does no type check, so any view with this id is accepted and the field
    // receives it as a plain View. The same holds for the other findRequiredView calls below.
    target.menuWrap = Utils.findRequiredView(source, R.id.menuWrap, "field 'menuWrap'");
    target.menuAnimButton = Utils.findRequiredViewAsType(source, R.id.menuAnimButton, "field 'menuAnimButton'", Button.class);
    target.solutionOnClickInfoWrap = Utils.findRequiredViewAsType(source, R.id.solutionOnClickInfoWrap, "field 'solutionOnClickInfoWrap'", RelativeLayout.class);
    // This has its own id, distinct from R.id.backButtonAnim above, so it is a different button
    // from backButtonAnim.
    target.solutionOnClickInfoWrap_backButtonAnim = Utils.findRequiredViewAsType(source, R.id.solutionOnClickInfoWrap_backButtonAnim, "field 'solutionOnClickInfoWrap_backButtonAnim'", Button.class);
    target.commentsHeader = Utils.findRequiredViewAsType(source, R.id.commentsHeader, "field 'commentsHeader'", RelativeLayout.class);
    target.commentsList = Utils.findRequiredViewAsType(source, R.id.commentsList, "field 'commentsList'", RecyclerView.class);
    target.addCommentWrap = Utils.findRequiredViewAsType(source, R.id.addCommentWrap, "field 'addCommentWrap'", RelativeLayout.class);
    target.addCommentTopWrap = Utils.findRequiredViewAsType(source, R.id.addCommentTopWrap, "field 'addCommentTopWrap'", CoordinatorLayout.class);
    target.notificationAnimButton = Utils.findRequiredViewAsType(source, R.id.notificationAnimButton, "field 'notificationAnimButton'", Button.class);
    target.notificationIcon = Utils.findRequiredViewAsType(source, R.id.notificationIcon, "field 'notificationIcon'", ImageView.class);
    target.bookmarkAnimButton = Utils.findRequiredViewAsType(source, R.id.bookmarkAnimButton, "field 'bookmarkAnimButton'", Button.class);
    // The discussion_ prefix exists only on these fields; the layout ids are bookmarkWrap and
    // bookmarkIcon.
    target.discussion_bookmarkWrap = Utils.findRequiredViewAsType(source, R.id.bookmarkWrap, "field 'discussion_bookmarkWrap'", RelativeLayout.class);
    target.discussion_bookmarkIcon = Utils.findRequiredViewAsType(source, R.id.bookmarkIcon, "field 'discussion_bookmarkIcon'", ImageView.class);
    target.addCommentFloatingButton = Utils.findRequiredView(source, R.id.addCommentFloatingButton, "field 'addCommentFloatingButton'");
    target.commentEditText = Utils.findRequiredViewAsType(source, R.id.commentEditText, "field 'commentEditText'", EditText.class);
    target.cancelAddingCommentBtn = Utils.findRequiredView(source, R.id.add_comment_backButtonAnim, "field 'cancelAddingCommentBtn'");
    target.messageLength = Utils.findRequiredViewAsType(source, R.id.add_comment_messageLength, "field 'messageLength'", TextView.class);
    target.discussion_addCommentAnimButton = Utils.findRequiredViewAsType(source, R.id.add_comment_addCommentAnimButton, "field 'discussion_addCommentAnimButton'", Button.class);
    target.discussion_noCommentsWrap = Utils.findRequiredView(source, R.id.discussion_noCommentsWrap, "field 'discussion_noCommentsWrap'");
    target.connectionIssueWrap = Utils.findRequiredView(source, R.id.connectionIssueWrap, "field 'connectionIssueWrap'");
    // The question text must be an AutoLinkTextView or a subclass of it, and a plain TextView
    // fails the cast. Its id and the image ids below do not match the field names.
    target.discussion_questionMessage = Utils.findRequiredViewAsType(source, R.id.discussion_question, "field 'discussion_questionMessage'", AutoLinkTextView.class);
    target.questionImage = Utils.findRequiredViewAsType(source, R.id.item_image, "field 'questionImage'", ImageView.class);
    target.questionImageWrap = Utils.findRequiredViewAsType(source, R.id.item_imageWrap, "field 'questionImageWrap'", CardView.class);
    target.discussion_authorName = Utils.findRequiredViewAsType(source, R.id.discussion_authorName, "field 'discussion_authorName'", TextView.class);
    target.profileSearchButton = Utils.findRequiredViewAsType(source, R.id.discussion_profileSearchButton, "field 'profileSearchButton'", Button.class);
    target.discussion_author_profilePicture = Utils.findRequiredViewAsType(source, R.id.discussion_author_profilePicture, "field 'discussion_author_profilePicture'", CircularImageView.class);
    target.addComm_title = Utils.findRequiredViewAsType(source, R.id.add_comment_title, "field 'addComm_title'", TextView.class);
    target.discussion_timestampTxt = Utils.findRequiredViewAsType(source, R.id.discussion_timestampTxt, "field 'discussion_timestampTxt'", RelativeTimeTextView.class);
    target.modeSolutionBtn = Utils.findRequiredViewAsType(source, R.id.add_comment_modeSolutionBtn, "field 'modeSolutionBtn'", Button.class);
    target.modeCommentBtn = Utils.findRequiredViewAsType(source, R.id.add_comment_modeCommentBtn, "field 'modeCommentBtn'", Button.class);
    target.deleteItemWrap = Utils.findRequiredViewAsType(source, R.id.deleteItemWrap, "field 'deleteItemWrap'", RelativeLayout.class);
    target.deleteItemIcon = Utils.findRequiredViewAsType(source, R.id.deleteItemIcon, "field 'deleteItemIcon'", ImageView.class);
    target.deleteItemButton = Utils.findRequiredViewAsType(source, R.id.deleteItemButton, "field 'deleteItemButton'", Button.class);
    target.editItemWrap = Utils.findRequiredViewAsType(source, R.id.editItemWrap, "field 'editItemWrap'", RelativeLayout.class);
    target.editItemButton = Utils.findRequiredViewAsType(source, R.id.editItemButton, "field 'editItemButton'", Button.class);
    target.tabsWraper = Utils.findRequiredViewAsType(source, R.id.tabsWraper, "field 'tabsWraper'", AppBarLayout.class);
    target.rateUpMessage = Utils.findRequiredViewAsType(source, R.id.rateUpMessage, "field 'rateUpMessage'", TextView.class);
    // The cast requires a RatingButton or a subclass in the layout. Replacing it with a stock
    // Button in XML still compiles but fails when binding.
    target.rateUpBtn = Utils.findRequiredViewAsType(source, R.id.rateUpBtn, "field 'rateUpBtn'", RatingButton.class);
    target.addAnonymousDiscCheckBox = Utils.findRequiredViewAsType(source, R.id.addAnonymousDiscCheckBox, "field 'addAnonymousDiscCheckBox'", CheckBox.class);
    target.shareText = Utils.findRequiredViewAsType(source, R.id.shareText, "field 'shareText'", TextView.class);
    target.shareIcon = Utils.findRequiredViewAsType(source, R.id.shareIcon, "field 'shareIcon'", ImageView.class);
    target.shareDiscussionLayout = Utils.findRequiredViewAsType(source, R.id.shareDiscussion, "field 'shareDiscussionLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    DiscussionActivity target = this.target;
    // A repeated unbind throws here instead of nulling fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so the binding stops holding the activity.
    this.target = null;

    // Nulls the same fields the constructor set, in the same order. A field added there but not
    // here keeps its view referenced from the activity after unbind.
    target.imageBtn = null;
    target.unrealBtn = null;
    target.needBtn = null;
    target.scrollView = null;
    target.scrollViewId = null;
    target.topWrap = null;
    target.backButtonAnim = null;
    target.menuPopupWrap = null;
    target.menuWrap = null;
    target.menuAnimButton = null;
    target.solutionOnClickInfoWrap = null;
    target.solutionOnClickInfoWrap_backButtonAnim = null;
    target.commentsHeader = null;
    target.commentsList = null;
    target.addCommentWrap = null;
    target.addCommentTopWrap = null;
    target.notificationAnimButton = null;
    target.notificationIcon = null;
    target.bookmarkAnimButton = null;
    target.discussion_bookmarkWrap = null;
    target.discussion_bookmarkIcon = null;
    target.addCommentFloatingButton = null;
    target.commentEditText = null;
    target.cancelAddingCommentBtn = null;
    target.messageLength = null;
    target.discussion_addCommentAnimButton = null;
    target.discussion_noCommentsWrap = null;
    target.connectionIssueWrap = null;
    target.discussion_questionMessage = null;
    target.questionImage = null;
    target.questionImageWrap = null;
    target.discussion_authorName = null;
    target.profileSearchButton = null;
    target.discussion_author_profilePicture = null;
    target.addComm_title = null;
    target.discussion_timestampTxt = null;
    target.modeSolutionBtn = null;
    target.modeCommentBtn = null;
    target.deleteItemWrap = null;
    target.deleteItemIcon = null;
    target.deleteItemButton = null;
    target.editItemWrap = null;
    target.editItemButton = null;
    target.tabsWraper = null;
    target.rateUpMessage = null;
    target.rateUpBtn = null;
    target.addAnonymousDiscCheckBox = null;
    target.shareText = null;
    target.shareIcon = null;
    target.shareDiscussionLayout = null;

    // Called last, so the superclass clears its loading views after this class's own fields, the
    // reverse of the constructor's order.
    super.unbind();
  }
}
