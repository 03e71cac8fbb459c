/*
 * Binds one chat message to a recycled row: text or an image attachment, the author's name and
 * avatar, a relative timestamp, and a tap that opens the author's profile. In anonymous chats, the
 * solution provider's messages show "Anonymous" and the default avatar, and their profile cannot
 * be opened. Each bind replaces a random viewTag, and asynchronous work started for an earlier
 * message compares the tag it captured before touching the views. Firebase listeners added during
 * a bind are recorded, and removeListeners detaches them; bindToItem calls it before adding a new
 * one.
 */
package com.priredex.android.adapters.viewholder;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.gson.Gson;
import com.priredex.android.R;
import com.priredex.android.util.AnalyticsHub;
import com.priredex.android.util.SnackbarUtils;
import com.priredex.android.common.DbStructure;
import com.priredex.android.common.firebase.ReadMessageValueListener;
import com.priredex.android.domain.ChatInfo;
import com.priredex.android.domain.SolutionChatMessage;
import com.priredex.android.pages.FullscreenImageActivity;
import com.priredex.android.pages.ProfileActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;

public class ChatMessageViewHolder extends RecyclerView.ViewHolder implements DbStructure {

    private static final String TAG = "ChatMsgViewHldr";

    /**
     * Exposes the readWrap container to code outside the holder.
     */
    public RelativeLayout getReadWrap() {
        return readWrap;
    }

    private Context contextObj;

    /**
     * Lets code that captured a tag at bind time check whether this holder has since been rebound
     * to another message.
     */
    public long getViewTag() {
        return viewTag;
    }

    /**
     * Random identifier of the current binding, replaced on every bindToItem call.
     */
    private long viewTag;
    private TextView messageTextView;
    private ImageView attachmentImgView;
    private TextView authorNameTxt;
    private RelativeTimeTextView timestampTxt;
    private ImageView authorProfilePic;
    private RelativeLayout readWrap;
    private DatabaseReference dbRootNodeRef;
    private FirebaseUser user;
    /**
     * Each pair is a query and the listener added to it, kept so the listener can be detached
     * later.
     */
    private List<Pair<Query, ValueEventListener>> listenersToBeRemoved = Collections.synchronizedList(new ArrayList<Pair<Query, ValueEventListener>>());

    public ChatMessageViewHolder(View itemView) {
        super(itemView);
        viewTag = new Random().nextLong();
        messageTextView = itemView.findViewById(R.id.message_item_messageTxt);
        attachmentImgView = itemView.findViewById(R.id.message_item_attachmentImgView);
        authorNameTxt = itemView.findViewById(R.id.message_item_author_name);
        authorProfilePic = itemView.findViewById(R.id.message_item_author_profile_pic);
        timestampTxt = itemView.findViewById(R.id.chat_timestampTxt);
        readWrap = itemView.findViewById(R.id.message_item_readWrap);
        // Read once here. If no user is signed in, this is null, and the uid comparison in
        // bindToItem throws into its catch.
        user = FirebaseAuth.getInstance().getCurrentUser();
        dbRootNodeRef = FirebaseDatabase.getInstance().getReference();
        contextObj = itemView.getContext();
    }

    /**
     * Detaches each recorded listener from its query, then empties the list. Errors are logged
     * rather than thrown.
     */
    public void removeListeners(){
        try {
            for (Pair<Query, ValueEventListener> pair : listenersToBeRemoved) {
                Log.v(TAG, "Removing listener: " + pair.first);
                pair.first.removeEventListener(pair.second);
            }
            listenersToBeRemoved.clear();
        }catch (Exception ex){
            Log.e(TAG, "Error while removing listeners " + ex.getMessage(), ex);
        }
    }

    /**
     * Binds a chat message (text or attachment) to this view and registers a read listener for own messages.
     */
    public void bindToItem(SolutionChatMessage message, String msgId, ChatInfo chatInfo, int selectedColor) {
        // A fresh tag makes callbacks still pending from the previous message see a mismatch and
        // skip their update.
        viewTag = new Random().nextLong();

        Log.v(TAG, "bindToItem; " + new Gson().toJson(message));

        // The name and the picture share the same profile rule. Both are set on every bind, so the
        // click follows the current message.
        authorNameTxt.setOnClickListener(openProfileClickListener(chatInfo, message));
        authorProfilePic.setOnClickListener(openProfileClickListener(chatInfo, message));

        try {
            // Non-empty text takes precedence: the attachment is ignored and its view hidden.
            if (!StringUtils.isEmpty(message.getMessage())) {
                messageTextView.setText(message.getMessage());
                messageTextView.setVisibility(View.VISIBLE);
                attachmentImgView.setVisibility(View.GONE);
            } else{


                String imgUrl = message.getAttachmentUrl();
                // firebase storage
                if(imgUrl != null && imgUrl.startsWith("gs://")){
                    // Captured so the callback can tell whether the holder still shows this
                    // message.
                    final long urlTag = viewTag;
                    FirebaseStorage.getInstance().getReferenceFromUrl(imgUrl).getDownloadUrl().addOnCompleteListener(
                            t -> {
                              if (t.isSuccessful()) {
                                // Get download url from task result
                                String downloadUrl = t.getResult().toString();
                                // Loaded only while the holder still shows this message; a holder
                                // rebound to another message has a new tag.
                                if (urlTag == viewTag) {
                                  Glide.with(attachmentImgView.getContext()).load(downloadUrl).into(attachmentImgView);
                                }
                              } else {
                                // Handle failures
                                Log.w(TAG, "Getting download url was not successful.", t.getException());
                              }
                            });
                }else if(imgUrl != null) {
                    // Any other non-null address is loaded directly. Only these images get a tap
                    // that opens them fullscreen.
                    Glide.with(attachmentImgView.getContext()).load(message.getAttachmentUrl()).into(attachmentImgView);

                    attachmentImgView.setOnClickListener(v -> {
                        try {
                            final Context context = attachmentImgView.getContext();

                            Intent intent = new Intent(context,
                                    FullscreenImageActivity.class);
                            intent.putExtra("imgUrl", message.getAttachmentUrl());
                            intent.putExtra("type", "commonPhoto");
                            context.startActivity(intent);
                        } catch (Exception ex){
                            Log.e(TAG, ex.getMessage(), ex);
                        }

                    });
                }else{
                    // With neither text nor attachment, the image view is still made visible
                    // below, but nothing is loaded into it.
                    Log.e(TAG, "Img nor msg not foud");
                }
                attachmentImgView.setVisibility(View.VISIBLE);
                messageTextView.setVisibility(View.GONE);
            }

            // In anonymous chats, only the solution provider's own messages are renamed; every
            // other author keeps their name.
            if(!chatInfo.isAnonymous()){
                authorNameTxt.setText(message.getAuthorName());
            }else{
                if(message.getAuthorUid().equals(chatInfo.getSolutionProviderUid())){
                    authorNameTxt.setText("Anonymous");
                }else{
                    authorNameTxt.setText(message.getAuthorName());
                }
            }

            // An empty link shows the default avatar directly. A failed load in the other branch
            // falls back to the same drawable through the request options.
            if(StringUtils.isEmpty(message.getAuthorAvatarLink())){


                authorProfilePic.setImageDrawable(ContextCompat.getDrawable(authorProfilePic.getContext(),
                        R.drawable.i_default_avatar));

            }else{
                RequestOptions requestOptions = new RequestOptions()
                        .placeholder(R.drawable.i_default_avatar)
                        .error(R.drawable.i_default_avatar);

                try {


                    if(!chatInfo.isAnonymous()) {
                        Glide.with(authorProfilePic.getContext()).load(message.getAuthorAvatarLink()).apply(requestOptions).into(authorProfilePic);

                    }else{
                        Log.d(TAG, "Anonymous chat...");
                        if(message.getAuthorUid().equals(chatInfo.getSolutionProviderUid())){
                            // The anonymous provider gets the default drawable even when an avatar
                            // link exists.
                            Glide.with(authorProfilePic.getContext()).load(itemView.getContext().getResources().getDrawable(R.drawable.i_default_avatar)).apply(requestOptions).into(authorProfilePic);
                            Log.d(TAG, "Sender is anonymous");

                        }else{
                            Glide.with(authorProfilePic.getContext()).load(message.getAuthorAvatarLink()).apply(requestOptions).into(authorProfilePic);
                            Log.d(TAG, "Sender is not anonymous");

                        }
                    }

                }catch (Exception ex){
                    Log.e(TAG, "Error loading image! Message: " + ex.getMessage(), ex);
                }
            }

            // A missing creation date hides the timestamp view.
            if(message.getCreationDate() != null){
                timestampTxt.setVisibility(View.VISIBLE);
                timestampTxt.setReferenceTime(message.getCreationDate());
            }else{
                timestampTxt.setVisibility(View.GONE);
            }

            // Register read listener

            removeListeners();

            boolean authorIsCurrentUser = message.getAuthorUid().equals(user.getUid());
            // A read listener is added only for messages the current user wrote, and only when the
            // chat is not a sol-onclick chat. It watches the node at msgId under the database root
            // and is given the current tag and this holder.
            if (authorIsCurrentUser && !chatInfo.isSolOnclickChat()) {
                Query messageRef = dbRootNodeRef.child(msgId);
                ValueEventListener msgReadListener = new ReadMessageValueListener(viewTag, this, message);
                messageRef.addValueEventListener(msgReadListener);
                // Recorded so that the next bind, or an explicit removeListeners call, detaches
                // it.
                listenersToBeRemoved.add(new Pair(messageRef, msgReadListener));
            }
        } catch (Exception ex) {
            // Any failure is logged and reported to analytics rather than thrown, and it can leave
            // the row only partly updated.
            Log.e(TAG, "Error binding to an item! Message: " + ex.getMessage(), ex);
            AnalyticsHub.getInstance().logError("chatError", ex);
        }
    }


    /**
     * In anonymous chats, tapping the solution provider's message shows a snackbar instead of
     * opening the profile.
     */
    private void openProfile(ChatInfo chatInfo, SolutionChatMessage message){
        if(!chatInfo.isAnonymous()){
            openProfile(message);
        }else{
            if(chatInfo.getSolutionProviderUid().equals(message.getAuthorUid())){
                SnackbarUtils.showSnackbar(itemView, itemView.getContext().getResources().getString(R.string.chat_cannot_open_anon_profile));
            }else{
                openProfile(message);
            }
        }
    }

    /**
     * Uses the context captured in the constructor and passes the author uid as the userUid extra.
     */
    private void openProfile(SolutionChatMessage message){
        Intent intent = new Intent(contextObj, ProfileActivity.class);
        intent.putExtra("userUid", message.getAuthorUid());
        contextObj.startActivity(intent);
    }

    private View.OnClickListener openProfileClickListener(ChatInfo chatInfo, SolutionChatMessage message){
        return v -> openProfile(chatInfo, message);
    }

}
