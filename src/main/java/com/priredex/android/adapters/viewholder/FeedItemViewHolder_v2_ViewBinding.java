/*
 * Connects a FeedItemViewHolder_v2 to the child views of one inflated feed item layout, and later
 * disconnects it again. The constructor looks up each view by id inside source and writes it
 * straight into the holder's fields, so the holder must exist before this binding is created.
 * Every lookup is optional: a layout without a given id leaves that field null, so one holder
 * class can serve layouts that contain only some of these views, and code using the holder has to
 * null-check. unbind may be called only once, and it sets every field back to null.
 */
package com.priredex.android.adapters.viewholder;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.github.demono.AutoScrollViewPager;
import com.luseen.autolinklibrary.AutoLinkTextView;
import com.priredex.android.R;
import com.priredex.android.custom.LeftImgButton;
import com.priredex.android.custom.RatingButton;

/**
 * Implements Butter Knife's Unbinder, so the owner can release all these view references through
 * one call.
 */
public class FeedItemViewHolder_v2_ViewBinding implements Unbinder {
  /**
   * The holder being filled. The constructor sets it and unbind clears it, so null here means the
   * bindings are already released.
   */
  private FeedItemViewHolder_v2 target;

  public FeedItemViewHolder_v2_ViewBinding(FeedItemViewHolder_v2 target, View source) {
    this.target = target;

    // findOptionalViewAsType returns null when source has no view with this id. When the view it
    // finds is not of the given class, it fails with an error that names the quoted field. The
    // same pattern repeats for each typed field below.
    target.item_timestampTxt = Utils.findOptionalViewAsType(source, R.id.item_timestampTxt, "field 'item_timestampTxt'", RelativeTimeTextView.class);
    target.item_profilePicture = Utils.findOptionalViewAsType(source, R.id.item_profilePicture, "field 'item_profilePicture'", ImageView.class);
    target.itemAuthorDetailsBtn = Utils.findOptionalViewAsType(source, R.id.itemAuthorDetailsBtn, "field 'itemAuthorDetailsBtn'", Button.class);
    // Fields declared as plain View need no cast, so findViewById is used directly; it still
    // yields null when the id is absent.
    target.itemBottomBarWrap = source.findViewById(R.id.item_itemBottomBarWrap);
    target.item_authorName = Utils.findOptionalViewAsType(source, R.id.item_authorName, "field 'item_authorName'", TextView.class);
    target.item_question = Utils.findOptionalViewAsType(source, R.id.item_question, "field 'item_question'", AutoLinkTextView.class);
    target.item_dscCallLabel = Utils.findOptionalViewAsType(source, R.id.item_dscCallLabel, "field 'item_dscCallLabel'", TextView.class);
    target.item_dscCallLabelWrap = source.findViewById(R.id.item_dscCallLabelWrap);
    target.item_dscCallCursor = Utils.findOptionalViewAsType(source, R.id.item_dscCallCursor, "field 'item_dscCallCursor'", TextView.class);
    // The id (itemDetailsAnimButton) differs from the field name, as it does for
    // solution_authorNameTxt and solutionsListRecyclerView below, so a layout change has to follow
    // the id, not the field.
    target.item_detailsAnimButton = Utils.findOptionalViewAsType(source, R.id.itemDetailsAnimButton, "field 'item_detailsAnimButton'", Button.class);
    target.item_addCommentAnimBtn = Utils.findOptionalViewAsType(source, R.id.item_addCommentAnimButton, "field 'item_addCommentAnimBtn'", Button.class);
    target.hasImageWrap = Utils.findOptionalViewAsType(source, R.id.item_hasImageWrap, "field 'hasImageWrap'", RelativeLayout.class);
    target.solution_authorNameTxt = Utils.findOptionalViewAsType(source, R.id.solution_authorName, "field 'solution_authorNameTxt'", TextView.class);
    target.addCommentButtonWrap = Utils.findOptionalViewAsType(source, R.id.item_addCommentButtonWrap, "field 'addCommentButtonWrap'", RelativeLayout.class);
    // The view with this id must be a LeftImgButton or a subclass, or the typed lookup fails; the
    // same holds for RatingButton and AutoScrollViewPager below.
    target.commentBtn = Utils.findOptionalViewAsType(source, R.id.item_commentBtn, "field 'commentBtn'", LeftImgButton.class);
    target.openAuthorDetails = Utils.findOptionalViewAsType(source, R.id.solution_openAuthorDetails, "field 'openAuthorDetails'", Button.class);
    target.adminPanel = Utils.findOptionalViewAsType(source, R.id.item_adminPanel, "field 'adminPanel'", CardView.class);
    target.editBtn = Utils.findOptionalViewAsType(source, R.id.item_admin_editBtn, "field 'editBtn'", Button.class);
    target.editWrap = Utils.findOptionalViewAsType(source, R.id.item_admin_editWrap, "field 'editWrap'", RelativeLayout.class);
    target.upVote = Utils.findOptionalViewAsType(source, R.id.item_admin_upVote, "field 'upVote'", Button.class);
    target.downVote = Utils.findOptionalViewAsType(source, R.id.item_admin_downVote, "field 'downVote'", Button.class);
    target.orderIndexText = Utils.findOptionalViewAsType(source, R.id.item_admin_orderIndex, "field 'orderIndexText'", TextView.class);
    target.solution_title = Utils.findOptionalViewAsType(source, R.id.solution_title, "field 'solution_title'", TextView.class);
    target.solutionsListRecyclerView = Utils.findOptionalViewAsType(source, R.id.item_solutionsListScrollView, "field 'solutionsListRecyclerView'", RecyclerView.class);
    target.solutionsListWrap = Utils.findOptionalViewAsType(source, R.id.item_solutionsListWrap, "field 'solutionsListWrap'", RelativeLayout.class);
    target.addSolutionBtn = Utils.findOptionalViewAsType(source, R.id.item_addSolutionBtn, "field 'addSolutionBtn'", Button.class);
    target.iNeedItBtn = Utils.findOptionalViewAsType(source, R.id.item_iNeedItBtn, "field 'iNeedItBtn'", RatingButton.class);
    target.imageWrap = source.findViewById(R.id.item_imageWrap);
    target.image = Utils.findOptionalViewAsType(source, R.id.item_image, "field 'image'", ImageView.class);
    target.imageBtn = Utils.findOptionalViewAsType(source, R.id.item_imageBtn, "field 'imageBtn'", Button.class);
    target.callWrap = Utils.findOptionalViewAsType(source, R.id.item_callWrap, "field 'callWrap'", RelativeLayout.class);
    target.addDiscussionBtn = Utils.findOptionalViewAsType(source, R.id.call_addDiscussionBtn, "field 'addDiscussionBtn'", Button.class);
    target.tabDots = Utils.findOptionalViewAsType(source, R.id.call_tabDots, "field 'tabDots'", TabLayout.class);
    target.pager = Utils.findOptionalViewAsType(source, R.id.call_pager, "field 'pager'", AutoScrollViewPager.class);
    target.feedItemRoot = Utils.findOptionalViewAsType(source, R.id.feedItemRoot, "field 'feedItemRoot'", LinearLayout.class);
    target.menuBtn = Utils.findOptionalViewAsType(source, R.id.item_menuBtn, "field 'menuBtn'", ImageButton.class);
  }

  @Override
  public void unbind() {
    // The reference is copied to a local and cleared before any field is touched, so a second
    // unbind call hits the check and throws instead of working on an already released holder.
    FeedItemViewHolder_v2 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls exactly the fields set in the constructor, so the holder no longer keeps these views,
    // or their context through them, reachable.
    target.item_timestampTxt = null;
    target.item_profilePicture = null;
    target.itemAuthorDetailsBtn = null;
    target.itemBottomBarWrap = null;
    target.item_authorName = null;
    target.item_question = null;
    target.item_dscCallLabel = null;
    target.item_dscCallLabelWrap = null;
    target.item_dscCallCursor = null;
    target.item_detailsAnimButton = null;
    target.item_addCommentAnimBtn = null;
    target.hasImageWrap = null;
    target.solution_authorNameTxt = null;
    target.addCommentButtonWrap = null;
    target.commentBtn = null;
    target.openAuthorDetails = null;
    target.adminPanel = null;
    target.editBtn = null;
    target.editWrap = null;
    target.upVote = null;
    target.downVote = null;
    target.orderIndexText = null;
    target.solution_title = null;
    target.solutionsListRecyclerView = null;
    target.solutionsListWrap = null;
    target.addSolutionBtn = null;
    target.iNeedItBtn = null;
    target.imageWrap = null;
    target.image = null;
    target.imageBtn = null;
    target.callWrap = null;
    target.addDiscussionBtn = null;
    target.tabDots = null;
    target.pager = null;
    target.feedItemRoot = null;
    target.menuBtn = null;
  }
}
