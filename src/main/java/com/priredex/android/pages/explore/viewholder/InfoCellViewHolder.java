/*
 * Shows an information row: the target's name as text and an image whose visibility depends only
 * on whether the target has an avatar value. Errors while binding are logged, not thrown.
 */
package com.priredex.android.pages.explore.viewholder;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.priredex.android.R;
import com.priredex.android.domain.SearchResultTarget;
import com.priredex.android.pages.explore.SearchPagerAdapter;

import org.apache.commons.lang3.StringUtils;

public class InfoCellViewHolder  extends RecyclerView.ViewHolder {
    @BindView(R.id.infoText) protected TextView infoText;

    @BindView(R.id.infoImage) protected ImageView infoImage;

    public View itemView;

    public InfoCellViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        // Fills infoText and infoImage through InfoCellViewHolder_ViewBinding; they are null
        // before this call.
        ButterKnife.bind(this, this.itemView);
    }

    public void bindInfo(SearchResultTarget target, SearchPagerAdapter adapter) {
        try {
            // StringUtils.isEmpty treats null and "" alike, so both clear the text rather than
            // leave a reused row's old name.
            if(!StringUtils.isEmpty(target.getName())) {
                infoText.setText(target.getName());
            } else {
                infoText.setText("");
            }
            if(!StringUtils.isEmpty(target.getAvatar())) {
                infoImage.setVisibility(View.VISIBLE);
            } else {
                // GONE, not INVISIBLE, so the image takes no space when there is no avatar.
                infoImage.setVisibility(View.GONE);
            }
        } catch(Exception e) {
            Log.e("UserViewHldr", "Error binding! Message: " + e.getMessage(), e);
        }
    }
}
