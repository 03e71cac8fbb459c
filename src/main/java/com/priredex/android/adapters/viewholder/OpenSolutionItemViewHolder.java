/*
 * Binds one chat row of a RecyclerView: the holder looks up its views once, and bindToItem fills
 * them for whichever ChatInfo the adapter passes in. It picks whose name and avatar to show from
 * retailMode and the signed-in Firebase user, then sets the unread marker and the tap handler.
 * Holders are recycled, so a successful bind sets every view's text, image, visibility and click
 * listener again, and nothing from an earlier chat stays on screen. setRetailMode has to be called
 * before bindToItem for the choice of side to apply.
 */
package com.priredex.android.adapters.viewholder;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.pkmmte.view.CircularImageView;
import com.priredex.android.R;
import com.priredex.android.domain.ChatInfo;
import com.priredex.android.util.PriredexUtils;
import com.squareup.picasso.Picasso;

import org.apache.commons.lang3.StringUtils;

/**
 * One chat in a list of chats: the other side's name and picture, the chat's title, the time of
 * its last message and an unread marker. A tap opens the chat.
 */
public class OpenSolutionItemViewHolder extends RecyclerView.ViewHolder {

    private static final String TAG = "OpenSolItemVHldr";

    /**
     * The row's root view, used as the context for Picasso and as the tap target.
     */
    public View viewObj;

    private CircularImageView profilePicture;
    private TextView nameTxt;
    private TextView titleTxt;
    private RelativeTimeTextView timestampTxt;
    private View unreadMarker;

    /**
     * In retail mode the rows are seen by the solution's side, so they always show the user.
     */
    private boolean retailMode;

    /**
     * Looks up the five child views once per holder, so later binds only set values.
     */
    public OpenSolutionItemViewHolder(View itemView) {
        super(itemView);
        this.viewObj = itemView;

        this.profilePicture = (CircularImageView) itemView.findViewById(R.id.openSolution_profilePicture);
        this.nameTxt = (TextView) itemView.findViewById(R.id.openSolution_name);
        this.titleTxt = (TextView) itemView.findViewById(R.id.openSolution_title);
        this.timestampTxt = (RelativeTimeTextView) itemView.findViewById(R.id.openSolution_timestampTxt);
        this.unreadMarker = itemView.findViewById(R.id.openSolution_unreadMarker);
    }

    /**
     * Only read by the next bindToItem; changing it does not redraw a row that is already bound.
     */
    public void setRetailMode(boolean retailMode) {
        this.retailMode = retailMode;
    }

    public void bindToItem(final ChatInfo chatInfo) {
        try {
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            // The user of the chat sees the solution; the solution's side sees the user.
            boolean showUser = retailMode || user == null || !user.getUid().equals(chatInfo.getUserUid());

            // Worked case: signed-in uid u1, chat userUid u1 and retailMode false give showUser
            // false, so the row shows the solution, or Anonymous with no avatar when the chat is
            // anonymous. Any other uid, no signed-in user, or retail mode shows the chat's user.
            String name;
            String avatar;
            if (showUser) {
                name = chatInfo.getUserDisplayName();
                avatar = chatInfo.getUserAvatarLink();
            } else if (chatInfo.isAnonymous()) {
                name = "Anonymous";
                avatar = null;
            } else {
                name = chatInfo.getSolutionName();
                avatar = chatInfo.getSolutionAvatarLink();
            }

            nameTxt.setText(name);
            titleTxt.setText(chatInfo.getTitle());

            try {
                // StringUtils.isEmpty is true for null as well as an empty string, so the
                // anonymous case's null avatar gets the default picture.
                if (!StringUtils.isEmpty(avatar)) {
                    Picasso.with(viewObj.getContext()).load(avatar).fit().placeholder(R.drawable.i_default_avatar).error(R.drawable.i_default_avatar).into(profilePicture);
                } else {
                    profilePicture.setImageResource(R.drawable.i_default_avatar);
                }
            } catch (Exception e) {
                // An image failure is logged, and binding goes on with the time, the unread marker
                // and the tap handler.
                Log.w(TAG, "Error loading image! Message: " + e.getMessage(), e);
            }

            // With no message time the view is hidden rather than left alone, so a recycled row
            // does not keep another chat's time.
            if (chatInfo.getLastMessageTimestamp() != null) {
                timestampTxt.setVisibility(View.VISIBLE);
                timestampTxt.setReferenceTime(chatInfo.getLastMessageTimestamp());
            } else {
                timestampTxt.setVisibility(View.GONE);
            }

            // Unread: a message came after this side last looked at the chat.
            boolean unread = chatInfo.getLastMessageTimestamp() != null
                    && (chatInfo.getLastViewTimestamp() == null || chatInfo.getLastViewTimestamp() < chatInfo.getLastMessageTimestamp());
            // Worked case: last message 2000 and last view 1500 show the marker; a last view of
            // 2000 or later hides it; no last view shows it; no last message hides it whatever the
            // view time.
            unreadMarker.setVisibility(unread ? View.VISIBLE : View.GONE);

            // Set on every bind, so a tap opens the chat that is bound now and not one the holder
            // showed before; a failure to open is logged and the row stays.
            viewObj.setOnClickListener(v -> {
                try {
                    Log.i(TAG, "Opening chat: " + chatInfo.getUid());
                    PriredexUtils.openChat(chatInfo, v.getContext());
                } catch (Exception e) {
                    Log.e(TAG, "Error opening chat! Message: " + e.getMessage(), e);
                }
            });
        } catch (Exception e) {
            // Any other failure stops binding at that point and leaves the remaining views as they
            // were.
            Log.w(TAG, "Error while binding chat: " + e.getMessage(), e);
        }
    }
}
