/*
 * Connects each view field of FeedItemViewHolder to a view in the item layout, and later releases
 * them. The constructor looks up each view by id and writes it straight into the holder's fields;
 * unbind clears the same fields and drops the holder. Every lookup tolerates a missing id. A
 * layout without some of these ids, such as the item_admin_ views, leaves those fields null, so
 * any code using them must handle null.
 */
package com.priredex.android.adapters.viewholder;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.pkmmte.view.CircularImageView;
import com.priredex.android.R;
import com.priredex.android.custom.LeftImgButton;
import com.priredex.android.custom.RatingButton;

public class FeedItemViewHolder_ViewBinding implements Unbinder {
    /**
     * The holder being bound. unbind sets it to null, which is also how a repeated unbind is
     * detected.
     */
    private FeedItemViewHolder target;

    public FeedItemViewHolder_ViewBinding(FeedItemViewHolder target, View source) {
        this.target = target;

        // Returns null when the id is absent and checks the view's type. The quoted field name
        // appears in the error raised for a mismatched type.
        target.item_timestampTxt = Utils.findOptionalViewAsType(source, R.id.item_timestampTxt, "field 'item_timestampTxt'", RelativeTimeTextView.class);
        target.item_profilePicture = Utils.findOptionalViewAsType(source, R.id.item_profilePicture, "field 'item_profilePicture'", CircularImageView.class);
        target.item_questionBookmarkAnimButton = Utils.findOptionalViewAsType(source, R.id.item_questionBookmarkAnimButton, "field 'item_questionBookmarkAnimButton'", Button.class);
        target.itemAuthorDetailsBtn = Utils.findOptionalViewAsType(source, R.id.itemAuthorDetailsBtn, "field 'itemAuthorDetailsBtn'", Button.class);
        target.item_questionBookmarkIcon = Utils.findOptionalViewAsType(source, R.id.item_questionBookmarkIcon, "field 'item_questionBookmarkIcon'", ImageView.class);
        target.item_questionBookmarkWrap = Utils.findOptionalViewAsType(source, R.id.item_questionBookmarkWrap, "field 'item_questionBookmarkWrap'", RelativeLayout.class);
        // These four use findViewById directly. A missing id still gives null, but there is no
        // field-named type check.
        target.itemDetailsAnimatedButtonSolution = source.findViewById(R.id.solution_itemDetailsAnimBtn);
        target.solutionDetailsBtn = source.findViewById(R.id.solution_detailsBtn);
        target.solutionActionButtonsWrap = source.findViewById(R.id.solutionOnClickActionButtonsWrap);
        target.itemBottomBarWrap = source.findViewById(R.id.item_itemBottomBarWrap);
        target.item_authorName = Utils.findOptionalViewAsType(source, R.id.item_authorName, "field 'item_authorName'", TextView.class);
        target.item_question = Utils.findOptionalViewAsType(source, R.id.item_question, "field 'item_question'", TextView.class);
        // The id, not the field name, decides the binding: item_detailsAnimButton reads
        // itemDetailsAnimButton. Several other fields also differ from their ids, such as
        // rateUpBtn from item_rateUpBtn.
        target.item_detailsAnimButton = Utils.findOptionalViewAsType(source, R.id.itemDetailsAnimButton, "field 'item_detailsAnimButton'", Button.class);
        target.item_addCommentAnimBtn = Utils.findOptionalViewAsType(source, R.id.item_addCommentAnimButton, "field 'item_addCommentAnimBtn'", Button.class);
        target.hasImageWrap = Utils.findOptionalViewAsType(source, R.id.item_hasImageWrap, "field 'hasImageWrap'", RelativeLayout.class);
        target.solution_authorNameTxt = Utils.findOptionalViewAsType(source, R.id.solution_authorName, "field 'solution_authorNameTxt'", TextView.class);
        target.solution_description = Utils.findOptionalViewAsType(source, R.id.solution_description, "field 'solution_description'", TextView.class);
        target.addCommentButtonWrap = Utils.findOptionalViewAsType(source, R.id.item_addCommentButtonWrap, "field 'addCommentButtonWrap'", RelativeLayout.class);
        // RatingButton and LeftImgButton are custom views. The requested class must match what the
        // layout inflates, or the type check throws.
        target.rateUpBtn = Utils.findOptionalViewAsType(source, R.id.item_rateUpBtn, "field 'rateUpBtn'", RatingButton.class);
        target.commentBtn = Utils.findOptionalViewAsType(source, R.id.item_commentBtn, "field 'commentBtn'", LeftImgButton.class);
        target.openAuthorDetails = Utils.findOptionalViewAsType(source, R.id.solution_openAuthorDetails, "field 'openAuthorDetails'", Button.class);
        // The item_admin_ views, from adminPanel to orderIndexText, are looked up like the rest
        // and stay null in layouts that lack them.
        target.adminPanel = Utils.findOptionalViewAsType(source, R.id.item_adminPanel, "field 'adminPanel'", CardView.class);
        target.editBtn = Utils.findOptionalViewAsType(source, R.id.item_admin_editBtn, "field 'editBtn'", Button.class);
        target.editWrap = Utils.findOptionalViewAsType(source, R.id.item_admin_editWrap, "field 'editWrap'", RelativeLayout.class);
        target.upVote = Utils.findOptionalViewAsType(source, R.id.item_admin_upVote, "field 'upVote'", Button.class);
        target.downVote = Utils.findOptionalViewAsType(source, R.id.item_admin_downVote, "field 'downVote'", Button.class);
        target.orderIndexText = Utils.findOptionalViewAsType(source, R.id.item_admin_orderIndex, "field 'orderIndexText'", TextView.class);
        target.solution_title = Utils.findOptionalViewAsType(source, R.id.solution_title, "field 'solution_title'", TextView.class);
    }

    @Override
    public void unbind() {
        FeedItemViewHolder target = this.target;
        // Fails on a second call, because the first call already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so the binding stops holding the holder.
        this.target = null;

        // Every field assigned in the constructor is cleared here in the same order. A field bound
        // above needs a matching line here, or its view stays referenced from the holder.
        target.item_timestampTxt = null;
        target.item_profilePicture = null;
        target.item_questionBookmarkAnimButton = null;
        target.itemAuthorDetailsBtn = null;
        target.item_questionBookmarkIcon = null;
        target.item_questionBookmarkWrap = null;
        target.itemDetailsAnimatedButtonSolution = null;
        target.solutionDetailsBtn = null;
        target.solutionActionButtonsWrap = null;
        target.itemBottomBarWrap = null;
        target.item_authorName = null;
        target.item_question = null;
        target.item_detailsAnimButton = null;
        target.item_addCommentAnimBtn = null;
        target.hasImageWrap = null;
        target.solution_authorNameTxt = null;
        target.solution_description = null;
        target.addCommentButtonWrap = null;
        target.rateUpBtn = null;
        target.commentBtn = null;
        target.openAuthorDetails = null;
        target.adminPanel = null;
        target.editBtn = null;
        target.editWrap = null;
        target.upVote = null;
        target.downVote = null;
        target.orderIndexText = null;
        target.solution_title = null;
    }
}
