/*
 * Extends the feed item holder with a header about where the item came from: a source message, the
 * source author's avatar and a wrapping view. bindToItem lets the parent bind the common views
 * first, then fills these, loads the avatar with Picasso and hides the header when it has nothing
 * to show.
 */
package com.priredex.android.adapters.viewholder;

import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.squareup.picasso.Picasso;
import com.pkmmte.view.CircularImageView;
import com.priredex.android.R;
import com.priredex.android.domain.FeedItem;
import com.priredex.android.pages.MainActivity;

import org.apache.commons.lang3.StringUtils;

public class FeedItemWithSourceViewHolder  extends FeedItemViewHolder {

    private static final String TAG = "FeedItmVhldrWSOUR";

    public FeedItemWithSourceViewHolder(View convertView, MainActivity mainActivity) {
        super(convertView, mainActivity);
    }

    public FeedItemWithSourceViewHolder(View convertView) {
        super(convertView);
    }

    /**
     * FeedItemWithSourceViewHolder_ViewBinding fills these with optional lookups, so each may be
     * null when the layout lacks the id.
     */
    @BindView(R.id.source_topWrap)
    protected View source_topWrap;

    @BindView(R.id.source_message)
    TextView source_message;

    @BindView(R.id.source_profilePicture)
    CircularImageView source_profilePicture;

    @BindView(R.id.item_card)
    CardView item_card;

    @Override
    public void bindToItem(FeedItem item, View.OnClickListener clickListener) {

        super.bindToItem(item, clickListener);

        Log.v(TAG, "Binding source of item: " + item + "; SourceMessage: " + item.getSourceMessage() + "; Prof.:" + item.getSourceAuthorAvatarLink());

        try {

            if (source_message != null) {
                // StringUtils.isEmpty is true for null as well as "", and in that case the text is
                // cleared so a recycled row does not show the previous message.
                if (!StringUtils.isEmpty(item.getSourceMessage())) {
                    source_message.setText(item.getSourceMessage());
                } else {
                    source_message.setText("");
                }
            }

            // With no avatar link the default avatar is loaded, so a recycled view does not keep
            // the previous item's picture.
            if (!StringUtils.isEmpty(item.getSourceAuthorAvatarLink())) {

                // fit() scales the image to the view's size, and the default avatar shows both
                // while loading and on failure.
                Picasso.with(viewObj.getContext())
                        .load(item.getSourceAuthorAvatarLink())
                        .fit()
                        .placeholder(R.drawable.i_default_avatar)
                        .error(R.drawable.i_default_avatar)
                        .into(source_profilePicture);
            } else {
                Picasso.with(viewObj.getContext()).load(R.drawable.i_default_avatar).into(source_profilePicture);
            }

            if (item_card != null) {
                item_card.setUseCompatPadding(false);
            }

            // The header is hidden only when both the avatar link and the message are empty. A
            // null link with a "" message gives GONE, while a non-empty message alone gives
            // VISIBLE.
            if (source_topWrap != null && StringUtils.isEmpty(item.getSourceAuthorAvatarLink()) && StringUtils.isEmpty(item.getSourceMessage())) {
                source_topWrap.setVisibility(View.GONE);
            } else if (source_topWrap != null){
                source_topWrap.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {

            // Any failure skips the remaining steps, leaving those views as the previous binding
            // set them.
            Log.e(TAG, e.getMessage(), e);
        }
    }
}
