/*
 * Holds the views of one notification row and fills them from a Notification. The constructor
 * finds the views once; bindToItem, called for each item shown, sets the click listener, the time,
 * the HTML text, the avatar and a read or unread background. Errors are logged rather than thrown.
 * The avatar load is caught on its own, so a failure there cannot stop the background step.
 */
package com.priredex.android.adapters.viewholder;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.priredex.android.R;
import com.priredex.android.domain.Notification;

import org.apache.commons.lang3.StringUtils;

public class NotificationViewHolder extends RecyclerView.ViewHolder {

    private static final String TAG = "NotifViewHldr";

    public View viewObj;

    public Button itemDetailsAnimatedButton;
    public RelativeTimeTextView timestampTxt;
    public TextView notificationText;
    public ImageView profilePicture;

    public RelativeLayout itemTopWrap;

    /**
     * These are plain findViewById calls with casts. A missing id leaves the field null, which
     * only fails later inside bindToItem's catch, while a view of another class throws
     * ClassCastException here.
     */
    public NotificationViewHolder(View convertView) {
        super(convertView);

        this.viewObj = convertView;

        this.itemDetailsAnimatedButton = (Button)convertView.findViewById(R.id.itemDetailsAnimButton);
        this.timestampTxt = (RelativeTimeTextView) convertView.findViewById(R.id.item_timestampTxt);
        this.notificationText = (TextView)convertView.findViewById(R.id.notificationText);
        this.profilePicture = (ImageView)convertView.findViewById(R.id.notifications_image);

        this.itemTopWrap = (RelativeLayout)convertView.findViewById(R.id.itemTopWrap);
    }

    public void bindToItem(Notification item, View.OnClickListener clickListener) {

        try {

            // The listener passed now replaces the previous one, so a recycled row reacts for its
            // current item only.
            itemDetailsAnimatedButton.setOnClickListener(clickListener);

            // With no creation date the time is cleared (-1 is the view's "no time"), so a
            // recycled row does not show the previous notification's time.
            if (item.getCreationDate() != null) {
                this.timestampTxt.setReferenceTime(item.getCreationDate());
            } else {
                this.timestampTxt.setReferenceTime(-1);
                this.timestampTxt.setText("");
            }

            if (!StringUtils.isEmpty(item.getNotificationText())) {
                // Html.fromHtml renders the markup in the text, so bold tags become bold text
                // instead of showing as tags.
                this.notificationText.setText(Html.fromHtml(item.getNotificationText()));
            } else {
                this.notificationText.setText("");
            }

            // This try is separate, so a failed image load is logged and binding continues to the
            // background step.
            try {

                if (!StringUtils.isEmpty(item.getAuthorAvatarLink())) {
                    Glide.with(viewObj.getContext())
                            .load(item.getAuthorAvatarLink())
                            .apply(
                                    new RequestOptions()
                                            .placeholder(R.drawable.i_default_avatar)
                                            .error(R.drawable.i_default_avatar)
                                            .centerCrop()
                            )
                            .into(profilePicture);
                } else {
                    Glide.with(viewObj.getContext()).load(R.drawable.i_default_avatar).into(profilePicture);
                }

            } catch (Exception e) {

                Log.w(TAG, "Error while loading image! Message: " +e.getMessage(), e);
            }

            // A null read flag counts as unread: null or FALSE gives the unread color, and only
            // TRUE gives white.
            if (item.getRead() == null || !item.getRead()) {

                // getDrawable on a color resource returns a drawable filled with that color.
                itemTopWrap.setBackground(viewObj.getResources().getDrawable(R.color.notif_background_unread));
            } else {

                itemTopWrap.setBackground(viewObj.getResources().getDrawable(R.color.white));
            }

        } catch (Exception e) {

            // An exception here stops the remaining steps, so the row keeps whatever the previous
            // bind left in those views.
            Log.w(TAG, "Error while processing layout: " + e.getMessage(), e);
        }
    }
}
