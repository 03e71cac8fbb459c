/*
 * Fills one recycled user row. bindToItem builds the display name from the first and last names,
 * shows the email and a relative last-online time, and loads the avatar. It then sets either the
 * caller's click listener or one that opens RetailUserProfileAct with the user's uid. A successful
 * bind resets visibility and the listener, so a reused row carries nothing from the previous user.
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
import com.priredex.android.domain.User;
import com.priredex.android.pages.retail.RetailUserProfileAct;
import com.squareup.picasso.Picasso;

import org.apache.commons.lang3.StringUtils;

/**
 * One user in the retail users list: picture, name, email and last login. A tap opens the user's
 * retail profile, unless the caller passes its own click listener.
 */
public class UserViewHolder extends RecyclerView.ViewHolder {

    private static final String TAG = "RetailUserVHldr";

    public View viewObj;

    private CircularImageView profilePicture;
    private TextView nameTxt;
    private TextView emailTxt;
    private RelativeTimeTextView lastOnlineTxt;

    /**
     * Looks up the row's four child views once; bindToItem only sets their values.
     */
    public UserViewHolder(View itemView) {
        super(itemView);
        this.viewObj = itemView;

        this.profilePicture = (CircularImageView) itemView.findViewById(R.id.userRow_profilePicture);
        this.nameTxt = (TextView) itemView.findViewById(R.id.userRow_name);
        this.emailTxt = (TextView) itemView.findViewById(R.id.userRow_email);
        this.lastOnlineTxt = (RelativeTimeTextView) itemView.findViewById(R.id.userRow_lastOnline);
    }

    public void bindToItem(final User user, View.OnClickListener clickListener) {
        try {
            // defaultString turns null names into empty strings, and the trim drops the joining
            // space. First name X with a null last name gives "X"; both null give an empty name.
            nameTxt.setText(StringUtils.trimToEmpty(StringUtils.defaultString(user.getFirstName()) + " " + StringUtils.defaultString(user.getLastName())));
            emailTxt.setText(user.getEmail());

            // Set to GONE when the time is unknown, so a reused row does not show the previous
            // user's time.
            if (user.getLastOnline() != null) {
                lastOnlineTxt.setVisibility(View.VISIBLE);
                lastOnlineTxt.setReferenceTime(user.getLastOnline());
            } else {
                lastOnlineTxt.setVisibility(View.GONE);
            }

            try {
                // A null or empty avatar link goes straight to the default picture without
                // starting a Picasso load.
                if (!StringUtils.isEmpty(user.getAvatar())) {
                    Picasso.with(viewObj.getContext()).load(user.getAvatar()).fit().placeholder(R.drawable.i_default_avatar).error(R.drawable.i_default_avatar).into(profilePicture);
                } else {
                    profilePicture.setImageResource(R.drawable.i_default_avatar);
                }
            } catch (Exception e) {
                Log.w(TAG, "Error loading user image! Message: " + e.getMessage(), e);
            }

            // A caller-supplied listener replaces the default profile opener entirely.
            if (clickListener != null) {
                viewObj.setOnClickListener(clickListener);
            } else {
                viewObj.setOnClickListener(v -> {
                    try {
                        Context context = v.getContext();
                        Intent intent = new Intent(context, RetailUserProfileAct.class);
                        // The profile screen gets only the uid, under "userUid".
                        intent.putExtra("userUid", user.getUid());
                        context.startActivity(intent);
                    } catch (Exception e) {
                        Log.e(TAG, "Error: " + e.getMessage(), e);
                    }
                });
            }
        } catch (Exception e) {
            // A failure partway through is logged and leaves the later views unbound.
            Log.w(TAG, "Error while binding user: " + e.getMessage(), e);
        }
    }
}
