/*
 * Connects a FeedSolutionItem_v2 holder to the views of one solution item layout and releases them
 * again. The constructor writes each view found by id into the holder's fields. Every lookup is
 * optional and typed: a missing id leaves the field null, while a view of the wrong class makes
 * the lookup fail. unbind may run only once, and it resets each of these fields to null.
 */
package com.priredex.android.adapters.viewholder;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.priredex.android.R;
import com.priredex.android.custom.EllipsizingTextView;
import com.priredex.android.custom.RatingButton;

public class FeedSolutionItem_v2_ViewBinding implements Unbinder {
  /**
   * The bound holder. It is null after unbind, which is how a repeated unbind is detected.
   */
  private FeedSolutionItem_v2 target;

  public FeedSolutionItem_v2_ViewBinding(FeedSolutionItem_v2 target, View source) {
    this.target = target;

    // The id is solution_authorName, not authorName. Several ids below also differ from their
    // field names, such as solution_thanksBtn for reaction1ThanksBtn and solution_shareCount for
    // shareText, so layout changes must follow the ids.
    target.authorName = Utils.findOptionalViewAsType(source, R.id.solution_authorName, "field 'authorName'", TextView.class);
    // The message view must be an EllipsizingTextView, and the thanks button below must be a
    // RatingButton, or the typed lookup fails.
    target.message = Utils.findOptionalViewAsType(source, R.id.solution_message, "field 'message'", EllipsizingTextView.class);
    target.timestampTxt = Utils.findOptionalViewAsType(source, R.id.solution_timestampTxt, "field 'timestampTxt'", RelativeTimeTextView.class);
    target.openAuthorDetails = Utils.findOptionalViewAsType(source, R.id.solution_openAuthorDetails, "field 'openAuthorDetails'", Button.class);
    target.profilePicture = Utils.findOptionalViewAsType(source, R.id.solution_profilePicture, "field 'profilePicture'", ImageView.class);
    target.reaction1ThanksBtn = Utils.findOptionalViewAsType(source, R.id.solution_thanksBtn, "field 'reaction1ThanksBtn'", RatingButton.class);
    target.showMore = Utils.findOptionalViewAsType(source, R.id.solution_showMore, "field 'showMore'", Button.class);
    target.directMessageBtn = Utils.findOptionalViewAsType(source, R.id.solution_directMessageBtn, "field 'directMessageBtn'", ImageButton.class);
    target.directMessageWrapBtn = Utils.findOptionalViewAsType(source, R.id.solution_directMessageWrapBtn, "field 'directMessageWrapBtn'", Button.class);
    target.thanksCountTxt = Utils.findOptionalViewAsType(source, R.id.solution_thanksCountTxt, "field 'thanksCountTxt'", TextView.class);
    target.menuBtn = Utils.findOptionalViewAsType(source, R.id.solution_menuBtn, "field 'menuBtn'", ImageButton.class);
    target.shareBtn = Utils.findOptionalViewAsType(source, R.id.solution_shareBtn, "field 'shareBtn'", ImageButton.class);
    target.shareWrap = Utils.findOptionalViewAsType(source, R.id.solution_shareWrap, "field 'shareWrap'", RelativeLayout.class);
    target.shareText = Utils.findOptionalViewAsType(source, R.id.solution_shareCount, "field 'shareText'", TextView.class);
    // This id carries the item_ prefix rather than solution_, and itemDetailsCards below binds
    // itemDetailsAnimButtonCards. The id, not the field, decides which view is found.
    target.bigButton = Utils.findOptionalViewAsType(source, R.id.item_bigButton, "field 'bigButton'", Button.class);
    target.reviewCountWrap = Utils.findOptionalViewAsType(source, R.id.solution_reviewCountWrap, "field 'reviewCountWrap'", RelativeLayout.class);
    target.reviewCountLabel = Utils.findOptionalViewAsType(source, R.id.solution_reviewCountLabel, "field 'reviewCountLabel'", TextView.class);
    target.reviewMarker1 = Utils.findOptionalViewAsType(source, R.id.solution_reviewMarker1, "field 'reviewMarker1'", CardView.class);
    target.reviewMarker2 = Utils.findOptionalViewAsType(source, R.id.solution_reviewMarker2, "field 'reviewMarker2'", CardView.class);
    target.reviewCountButton = Utils.findOptionalViewAsType(source, R.id.solution_reviewCountButton, "field 'reviewCountButton'", Button.class);
    target.itemDetailsCards = Utils.findOptionalViewAsType(source, R.id.itemDetailsAnimButtonCards, "field 'itemDetailsCards'", Button.class);
    target.itemTopWrap = Utils.findOptionalViewAsType(source, R.id.itemTopWrap, "field 'itemTopWrap'", RelativeLayout.class);
    // compositeTopWrap is a CardView while itemTopWrap is a RelativeLayout; each layout view must
    // match the class given here.
    target.compositeTopWrap = Utils.findOptionalViewAsType(source, R.id.compositeTopWrap, "field 'compositeTopWrap'", CardView.class);
    target.reviewCallWrap = Utils.findOptionalViewAsType(source, R.id.solution_reviewCallWrap, "field 'reviewCallWrap'", RelativeLayout.class);
    target.closeReviewCallBtn = Utils.findOptionalViewAsType(source, R.id.solution_closeReviewCallBtn, "field 'closeReviewCallBtn'", Button.class);
    // The three review-call views are each looked up on their own, so if one is absent only that
    // field is left null.
    target.reviewCallBtn = Utils.findOptionalViewAsType(source, R.id.solution_reviewCallBtn, "field 'reviewCallBtn'", Button.class);
  }

  @Override
  public void unbind() {
    // target is copied to a local and nulled first, so a second unbind throws
    // IllegalStateException before touching any field.
    FeedSolutionItem_v2 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is reset, so the holder stops referencing this layout's
    // views.
    target.authorName = null;
    target.message = null;
    target.timestampTxt = null;
    target.openAuthorDetails = null;
    target.profilePicture = null;
    target.reaction1ThanksBtn = null;
    target.showMore = null;
    target.directMessageBtn = null;
    target.directMessageWrapBtn = null;
    target.thanksCountTxt = null;
    target.menuBtn = null;
    target.shareBtn = null;
    target.shareWrap = null;
    target.shareText = null;
    target.bigButton = null;
    target.reviewCountWrap = null;
    target.reviewCountLabel = null;
    target.reviewMarker1 = null;
    target.reviewMarker2 = null;
    target.reviewCountButton = null;
    target.itemDetailsCards = null;
    target.itemTopWrap = null;
    target.compositeTopWrap = null;
    target.reviewCallWrap = null;
    target.closeReviewCallBtn = null;
    target.reviewCallBtn = null;
  }
}
