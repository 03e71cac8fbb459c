/*
 * Binds SolutionChatActivity's progress bar, message list and chat-info views from the layout into
 * its fields by resource ID; unbind clears them again. No click handlers are wired.
 */
package com.priredex.android.pages;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pkmmte.view.CircularImageView;
import com.priredex.android.R;

public class SolutionChatActivity_ViewBinding implements Unbinder {
  private SolutionChatActivity target;

  /**
   * Every view is required, so a missing ID or wrong type fails during construction.
   */
  public SolutionChatActivity_ViewBinding(SolutionChatActivity target, View source) {
    this.target = target;

    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.chat_progressBar, "field 'mProgressBar'", ProgressBar.class);
    target.mMessageRecyclerView = Utils.findRequiredViewAsType(source, R.id.chat_messageRecyclerView, "field 'mMessageRecyclerView'", RecyclerView.class);
    target.chatInfoWrap = Utils.findRequiredViewAsType(source, R.id.chat_infoWrap, "field 'chatInfoWrap'", RelativeLayout.class);
    target.chatInfoUsername = Utils.findRequiredViewAsType(source, R.id.chat_username, "field 'chatInfoUsername'", TextView.class);
    target.chatInfoUserPicture = Utils.findRequiredViewAsType(source, R.id.chat_userPicture, "field 'chatInfoUserPicture'", CircularImageView.class);
    target.chatInfoDescription = Utils.findRequiredViewAsType(source, R.id.chat_chatDescription, "field 'chatInfoDescription'", TextView.class);
    target.chatTitleTxt = Utils.findRequiredViewAsType(source, R.id.chatTitleTxt, "field 'chatTitleTxt'", TextView.class);
  }

  @Override
  public void unbind() {
    SolutionChatActivity target = this.target;
    // Bindings can be cleared once; a second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every field drops the activity's references to its views.
    target.mProgressBar = null;
    target.mMessageRecyclerView = null;
    target.chatInfoWrap = null;
    target.chatInfoUsername = null;
    target.chatInfoUserPicture = null;
    target.chatInfoDescription = null;
    target.chatTitleTxt = null;
  }
}
