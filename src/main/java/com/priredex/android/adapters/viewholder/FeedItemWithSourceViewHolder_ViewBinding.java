/*
 * Binds the four source-header views of a FeedItemWithSourceViewHolder on top of the parent
 * binding, which handles the common feed item views, and releases them again in reverse order.
 */
package com.priredex.android.adapters.viewholder;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.pkmmte.view.CircularImageView;
import com.priredex.android.R;

public class FeedItemWithSourceViewHolder_ViewBinding extends FeedItemViewHolder_ViewBinding {
  private FeedItemWithSourceViewHolder target;

  public FeedItemWithSourceViewHolder_ViewBinding(FeedItemWithSourceViewHolder target, View source) {
    // The parent binds the shared fields first and keeps its own reference to the holder, separate
    // from this class's target.
    super(target, source);

    this.target = target;

    target.item_card = Utils.findOptionalViewAsType(source, R.id.item_card, "field 'item_card'", CardView.class);
    target.source_message = Utils.findOptionalViewAsType(source, R.id.source_message, "field 'source_message'", TextView.class);
    target.source_profilePicture = Utils.findOptionalViewAsType(source, R.id.source_profilePicture, "field 'source_profilePicture'", CircularImageView.class);
    target.source_topWrap = source.findViewById(R.id.source_topWrap);
  }

  @Override
  public void unbind() {
    FeedItemWithSourceViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.item_card = null;
    target.source_message = null;
    target.source_profilePicture = null;
    target.source_topWrap = null;

    // This class clears its own fields before delegating; the parent then checks and clears its
    // own reference.
    super.unbind();
  }
}
