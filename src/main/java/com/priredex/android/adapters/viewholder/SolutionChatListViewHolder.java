/*
 * Fills one recycled row from a Solution: bindToItem sets the author name, a description, the
 * last-message time, the unread marker and the avatar, and then a tap handler. When the caller
 * passes a click listener, it takes the place of the built-in one that starts
 * RetailSolutionChatsAct. A successful bind resets visibility and the listener, so a row reused
 * for another solution shows only that solution's data.
 */
package com.priredex.android.adapters.viewholder;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.pkmmte.view.CircularImageView;
import com.priredex.android.R;
import com.priredex.android.domain.Solution;
import com.priredex.android.pages.retail.RetailSolutionChatsAct;
import com.squareup.picasso.Picasso;

import org.apache.commons.lang3.StringUtils;

/**
 * One solution in the retail "my solutions" list: picture, name, short description, time of the
 * last chat message and a marker when a message came after the solution's chats were last
 * viewed. A tap opens the solution's chats, unless the caller passes its own click listener.
 */
public class SolutionChatListViewHolder extends RecyclerView.ViewHolder {

    private static final String TAG = "SolChatListVHldr";

    /**
     * Root of the row; it supplies the context for Picasso and receives the click listener.
     */
    public View viewObj;

    private CircularImageView profilePicture;
    private TextView nameTxt;
    private TextView descriptionTxt;
    private RelativeTimeTextView timestampTxt;
    private View unreadMarker;

    public SolutionChatListViewHolder(View itemView) {
        super(itemView);
        this.viewObj = itemView;

        this.profilePicture = (CircularImageView) itemView.findViewById(R.id.solutionChat_profilePicture);
        this.nameTxt = (TextView) itemView.findViewById(R.id.solutionChat_name);
        this.descriptionTxt = (TextView) itemView.findViewById(R.id.solutionChat_description);
        this.timestampTxt = (RelativeTimeTextView) itemView.findViewById(R.id.solutionChat_timestampTxt);
        this.unreadMarker = itemView.findViewById(R.id.solutionChat_unreadMarker);
    }

    /**
     * clickListener may be null, which selects the default handler.
     */
    public void bindToItem(final Solution solution, View.OnClickListener clickListener) {
        try {
            nameTxt.setText(solution.getAuthorName());

            // Falls back to the full message when the short description is null or empty.
            if (!StringUtils.isEmpty(solution.getShortDescription())) {
                descriptionTxt.setText(solution.getShortDescription());
            } else {
                descriptionTxt.setText(solution.getMessage());
            }

            // Set to GONE when there is no time, so a reused row drops the earlier solution's
            // time.
            if (solution.getLastMessageTimestamp() != null) {
                timestampTxt.setVisibility(View.VISIBLE);
                timestampTxt.setReferenceTime(solution.getLastMessageTimestamp());
            } else {
                timestampTxt.setVisibility(View.GONE);
            }

            // Worked case: last message 3000 and last view 2500 show the marker; a last view of
            // 3000 hides it; with no last message it is always hidden.
            boolean unread = solution.getLastMessageTimestamp() != null
                    && (solution.getLastViewTimestamp() == null || solution.getLastViewTimestamp() < solution.getLastMessageTimestamp());
            unreadMarker.setVisibility(unread ? View.VISIBLE : View.GONE);

            try {
                if (!StringUtils.isEmpty(solution.getAuthorAvatarLink())) {
                    // Shows the default picture while the image loads and again if the load fails.
                    Picasso.with(viewObj.getContext()).load(solution.getAuthorAvatarLink()).fit().placeholder(R.drawable.i_default_avatar).error(R.drawable.i_default_avatar).into(profilePicture);
                } else {
                    profilePicture.setImageResource(R.drawable.i_default_avatar);
                }
            } catch (Exception e) {
                // Image errors are logged, and the row still gets its click handler.
                Log.w(TAG, "Error loading image! Message: " + e.getMessage(), e);
            }

            // A listener is set on every bind, so a reused row never keeps a handler aimed at
            // another solution.
            if (clickListener != null) {
                viewObj.setOnClickListener(clickListener);
            } else {
                viewObj.setOnClickListener(v -> {
                    try {
                        // RetailSolutionChatsAct reads these three extras.
                        Context context = v.getContext();
                        Intent intent = new Intent(context, RetailSolutionChatsAct.class);
                        intent.putExtra("solutionName", solution.getAuthorName());
                        intent.putExtra("solutionUid", solution.getUid());
                        intent.putExtra("avatarImageView", solution.getAuthorAvatarLink());
                        // Started from the tapped view's context; a failure is logged and nothing
                        // opens.
                        context.startActivity(intent);
                    } catch (Exception e) {
                        Log.e(TAG, "Error: " + e.getMessage(), e);
                    }
                });
            }
        } catch (Exception e) {
            // A failure before this point leaves the rest of the row unbound.
            Log.w(TAG, "Error while binding solution: " + e.getMessage(), e);
        }
    }
}
