/*
 * Shows one user row in the explore results: the first name, the avatar loaded with Picasso, and a
 * button that opens ProfileActivity for that user. bindUser fills the views, replaces the click
 * listener and logs a content-view event. Image failures are caught on their own, so the rest of
 * the bind still runs.
 */
package com.priredex.android.pages.explore.viewholder;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.pkmmte.view.CircularImageView;
import com.priredex.android.R;
import com.priredex.android.util.AnalyticsHub;
import com.priredex.android.domain.SearchResultTarget;
import com.priredex.android.domain.dto.analytics.ContentViewDto;
import com.priredex.android.pages.ProfileActivity;
import com.priredex.android.pages.explore.SearchPagerAdapter;

import org.apache.commons.lang3.StringUtils;

public class UserViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.profilePicture)
    protected CircularImageView profilePicture;

    @BindView(R.id.authorName)
    protected TextView authorName;

    @BindView(R.id.actionBtn)
    protected Button actionBtn;

    public View itemView;

    public UserViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        // Fills profilePicture, authorName and actionBtn through UserViewHolder_ViewBinding.
        ButterKnife.bind(this, this.itemView);
    }

    public void bindUser(SearchResultTarget target, SearchPagerAdapter adapter) {
        try {
            authorName.setText(target.getFirstName());
            try {
                // A non-empty avatar value loads with the default avatar as placeholder and error
                // image; otherwise the default is loaded directly, so a reused row never keeps the
                // previous user's picture.
                if (profilePicture != null && !StringUtils.isEmpty(target.getAvatar())) {
                    // fit() scales the image to the measured size of profilePicture.
                    Picasso.with(this.itemView.getContext()).load(target.getAvatar()).fit().error(R.drawable.i_default_avatar).placeholder(R.drawable.i_default_avatar).into(profilePicture);
                } else if (profilePicture != null) {
                    Picasso.with(this.itemView.getContext()).load(R.drawable.i_default_avatar).fit().into(profilePicture);
                }
            } catch (Exception e) {
                Log.w("UserViewHldr", "Error loading user image! Message: " + e.getMessage() , e);
            }

            actionBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Context context = actionBtn.getContext();
                        Intent intent = new Intent(context, ProfileActivity.class);
                        // ProfileActivity receives the user's uid under the extra key "userUid";
                        // the analytics event is logged only if startActivity returns without
                        // throwing.
                        intent.putExtra("userUid", target.getUid());
                        context.startActivity(intent);

                        AnalyticsHub.getInstance().logEvent("ExploreUserClicked", "userUid", target.getUid());
                    } catch (Exception e) {
                        Log.e("UserViewHldr", "Error: " + e.getMessage() , e);
                    }
                }
            });

            // Logged on every bind, so a row bound again after scrolling is logged again.
            int layoutPosition = getLayoutPosition();
            AnalyticsHub.getInstance().logEvent(
                    "CvExploreUser", "userUid", target.getUid(), "details",
                    new ContentViewDto("exploreUser", layoutPosition));

        } catch (Exception e) {
            Log.e("UserViewHldr", "Error binding: " + e.getMessage() , e);
        }
    }

}
