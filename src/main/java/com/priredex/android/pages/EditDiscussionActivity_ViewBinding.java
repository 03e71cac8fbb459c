/*
 * Fills 23 view fields of the edit-discussion activity from its layout after the superclass has
 * bound the loading views it shares with other screens. Unbind clears the same fields, then lets
 * the superclass clear its own. The activity must keep this binding to unbind it, and unbind may
 * run only once.
 */
package com.priredex.android.pages;

import android.support.annotation.UiThread;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.pkmmte.view.CircularImageView;
import com.priredex.android.R;

/**
 * Binds the edit screen's views on top of the loading layout bound by the superclass; unbind
 * clears them again.
 */
@SuppressWarnings("ALL")
public class EditDiscussionActivity_ViewBinding extends AbstractPriredexLoadingActivity_ViewBinding {
  /**
   * The activity whose fields get the views; unbind sets it to null, and a second unbind then
   * finds null and throws.
   */
  private EditDiscussionActivity target;

  @UiThread
  public EditDiscussionActivity_ViewBinding(EditDiscussionActivity target) {
    // Searches from the window's decor view, so this constructor finds the views only once the
    // activity has already set its content view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EditDiscussionActivity_ViewBinding(EditDiscussionActivity target, View source) {
    // The superclass binds its loading views first, so they are available before any of the fields
    // below.
    super(target, source);

    this.target = target;

    // Each lookup throws when the id is not in source, with the quoted field name in the message.
    // A layout that lacks any of these views therefore fails here, at binding time, not later on
    // first use. The view is also cast to the given class, so the layout's view type must match
    // the field's type.
    target.authorName = Utils.findRequiredViewAsType(source, R.id.edit_item_authorName, "field 'authorName'", EditText.class);
    target.messageEditTxt = Utils.findRequiredViewAsType(source, R.id.edit_item_messageEditTxt, "field 'messageEditTxt'", EditText.class);
    target.messageLength = Utils.findRequiredViewAsType(source, R.id.edit_item_messageLength, "field 'messageLength'", TextView.class);
    target.saveChangesBtn = Utils.findRequiredViewAsType(source, R.id.edit_item_saveChangesBtn, "field 'saveChangesBtn'", Button.class);
    target.uploadImageButton = Utils.findRequiredViewAsType(source, R.id.edit_item_uploadImageButton, "field 'uploadImageButton'", Button.class);
    target.removeImageBtn = Utils.findRequiredViewAsType(source, R.id.edit_item_removeImageBtn, "field 'removeImageBtn'", Button.class);
    target.orderIndex = Utils.findRequiredViewAsType(source, R.id.edit_item_orderIndex, "field 'orderIndex'", EditText.class);
    target.creationDate = Utils.findRequiredViewAsType(source, R.id.edit_item_creationDate, "field 'creationDate'", EditText.class);
    target.itemUid = Utils.findRequiredViewAsType(source, R.id.edit_item_itemUid, "field 'itemUid'", EditText.class);
    target.authorAvatarLink = Utils.findRequiredViewAsType(source, R.id.edit_item_authorAvatarLink, "field 'authorAvatarLink'", EditText.class);
    target.profilePicture = Utils.findRequiredViewAsType(source, R.id.edit_item_profilePicture, "field 'profilePicture'", CircularImageView.class);
    target.orderIndexWrap = Utils.findRequiredViewAsType(source, R.id.edit_item_orderIndexWrap, "field 'orderIndexWrap'", TextInputLayout.class);
    target.isMockedCh = Utils.findRequiredViewAsType(source, R.id.edit_item_mockMode, "field 'isMockedCh'", CheckBox.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.edit_item_title, "field 'title'", TextView.class);
    target.admin_fields_wrap = Utils.findRequiredViewAsType(source, R.id.edit_item_admin_fields_wrap, "field 'admin_fields_wrap'", RelativeLayout.class);
    target.footerWrap = Utils.findRequiredViewAsType(source, R.id.edit_item_footerWrap, "field 'footerWrap'", RelativeLayout.class);
    // These ids have no edit_item_ prefix, but the lookup is just as strict: the layout must still
    // define them.
    target.questionImage = Utils.findRequiredViewAsType(source, R.id.questionImage, "field 'questionImage'", ImageView.class);
    target.addToFeedItemsBtn = Utils.findRequiredViewAsType(source, R.id.addToFeedItemsBtn, "field 'addToFeedItemsBtn'", Button.class);
    target.addToEditorsBtn = Utils.findRequiredViewAsType(source, R.id.addToEditorsBtn, "field 'addToEditorsBtn'", Button.class);
    target.coordinator = Utils.findRequiredViewAsType(source, R.id.coordinator, "field 'coordinator'", CoordinatorLayout.class);
    target.topWrap = Utils.findRequiredViewAsType(source, R.id.topWrap, "field 'topWrap'", RelativeLayout.class);
    target.backButtonAnim = Utils.findRequiredViewAsType(source, R.id.edit_item_backButtonAnim, "field 'backButtonAnim'", Button.class);
    target.removeImageMarker = Utils.findRequiredViewAsType(source, R.id.removeImageMarker, "field 'removeImageMarker'", ImageView.class);
  }

  @Override
  public void unbind() {
    // Copied to a local before the field is cleared, so the checks and the nulling below use the
    // old target while any later call sees null.
    EditDiscussionActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping every view reference lets the activity be unbound from its views; any use of these
    // fields after unbind meets null.
    target.authorName = null;
    target.messageEditTxt = null;
    target.messageLength = null;
    target.saveChangesBtn = null;
    target.uploadImageButton = null;
    target.removeImageBtn = null;
    target.orderIndex = null;
    target.creationDate = null;
    target.itemUid = null;
    target.authorAvatarLink = null;
    target.profilePicture = null;
    target.orderIndexWrap = null;
    target.isMockedCh = null;
    target.title = null;
    target.admin_fields_wrap = null;
    target.footerWrap = null;
    target.questionImage = null;
    target.addToFeedItemsBtn = null;
    target.addToEditorsBtn = null;
    target.coordinator = null;
    target.topWrap = null;
    target.backButtonAnim = null;
    target.removeImageMarker = null;

    // The superclass unbinds last, the reverse of construction, so its loading views outlive this
    // class's fields during unbind.
    super.unbind();
  }
}
