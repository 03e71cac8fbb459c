/*
 * Binds the nineteen views of an AddDiscussionActivity into its fields after the parent binding
 * sets loadingLayout. These include an auto-scrolling pager with a tab indicator and a circular
 * profile image from third-party libraries. unbind nulls them and then the parent's field.
 */
package com.priredex.android.pages;

import android.support.annotation.UiThread;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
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

import com.github.demono.AutoScrollViewPager;
import com.pkmmte.view.CircularImageView;
import com.priredex.android.R;

@SuppressWarnings("ALL")
public class AddDiscussionActivity_ViewBinding extends AbstractPriredexLoadingActivity_ViewBinding {
  private AddDiscussionActivity target;

  @UiThread
  public AddDiscussionActivity_ViewBinding(AddDiscussionActivity target, View source) {
    super(target, source);

    this.target = target;

    // Bound as a plain View, like removeImageMarker and connectionIssueWrap: only existence is
    // checked, so no concrete type is required.
    target.add_discussion_backButtonAnim = Utils.findRequiredView(source, R.id.add_discussion_backButtonAnim, "field 'add_discussion_backButtonAnim'");
    target.add_discussion_messageEditTxt = Utils.findRequiredViewAsType(source, R.id.add_discussion_messageEditTxt, "field 'add_discussion_messageEditTxt'", EditText.class);
    target.add_discussion_messageLength = Utils.findRequiredViewAsType(source, R.id.add_discussion_messageLength, "field 'add_discussion_messageLength'", TextView.class);
    // The cast is to CircularImageView, so the layout must use that class for this ID or binding
    // fails.
    target.add_discussion_profilePicture = Utils.findRequiredViewAsType(source, R.id.add_discussion_profilePicture, "field 'add_discussion_profilePicture'", CircularImageView.class);
    target.questionImage = Utils.findRequiredViewAsType(source, R.id.questionImage, "field 'questionImage'", ImageView.class);
    // The field name differs from the ID: addAnonymousCheckBox is bound to
    // R.id.addAnonymousDiscCheckBox.
    target.addAnonymousCheckBox = Utils.findRequiredViewAsType(source, R.id.addAnonymousDiscCheckBox, "field 'addAnonymousCheckBox'", CheckBox.class);
    // Cast to ScrollView, whereas the comment screen binds the same ID as NestedScrollView.
    target.scrollViewId = Utils.findRequiredViewAsType(source, R.id.scrollViewId, "field 'scrollViewId'", ScrollView.class);
    target.addImageBtn = Utils.findRequiredViewAsType(source, R.id.add_discussion_uploadImageButton, "field 'addImageBtn'", Button.class);
    target.removeImageBtn = Utils.findRequiredViewAsType(source, R.id.add_discussion_removeImageBtn, "field 'removeImageBtn'", Button.class);
    target.removeImageMarker = Utils.findRequiredView(source, R.id.removeImageMarker, "field 'removeImageMarker'");
    target.coordinator = Utils.findRequiredViewAsType(source, R.id.coordinator, "field 'coordinator'", CoordinatorLayout.class);
    target.topWrap = Utils.findRequiredViewAsType(source, R.id.topWrap, "field 'topWrap'", RelativeLayout.class);
    target.addDiscussionBtn = Utils.findRequiredViewAsType(source, R.id.add_discussion_addDiscussionBtn, "field 'addDiscussionBtn'", Button.class);
    target.connectionIssueWrap = Utils.findRequiredView(source, R.id.connectionIssueWrap, "field 'connectionIssueWrap'");
    // Optional lookups: add_discussion_title and inspirationList stay null when the layout lacks
    // them.
    target.add_discussion_title = Utils.findOptionalViewAsType(source, R.id.add_discussion_title, "field 'add_discussion_title'", TextView.class);
    target.inspirationList = Utils.findOptionalViewAsType(source, R.id.add_discussion_inspirationList, "field 'inspirationList'", RecyclerView.class);
    // pager and tabLayout, which is bound to R.id.tabDots, are both required, so the layout for
    // this screen must contain both.
    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", AutoScrollViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabDots, "field 'tabLayout'", TabLayout.class);
    target.inspirationWrap = Utils.findRequiredViewAsType(source, R.id.add_discussion_inspirationWrap, "field 'inspirationWrap'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    AddDiscussionActivity target = this.target;
    // Throws on a second unbind, since target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so that a repeated call stops at the guard above.
    this.target = null;

    target.add_discussion_backButtonAnim = null;
    target.add_discussion_messageEditTxt = null;
    target.add_discussion_messageLength = null;
    target.add_discussion_profilePicture = null;
    target.questionImage = null;
    target.addAnonymousCheckBox = null;
    target.scrollViewId = null;
    target.addImageBtn = null;
    target.removeImageBtn = null;
    target.removeImageMarker = null;
    target.coordinator = null;
    target.topWrap = null;
    target.addDiscussionBtn = null;
    target.connectionIssueWrap = null;
    target.add_discussion_title = null;
    target.inspirationList = null;
    target.pager = null;
    target.tabLayout = null;
    target.inspirationWrap = null;

    // Releases loadingLayout last, mirroring the constructor's order.
    super.unbind();
  }
}
