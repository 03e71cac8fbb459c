/*
 * Holds one chat entry linking a user to a solution and, optionally, a discussion. Fields with
 * @SerializedName carry short keys for Gson, and the @Expose-marked fields hold avatars, names,
 * title, state and an in-chat flag. toString dumps the object as JSON through a default Gson.
 * isSolOnclickChat tells the two kinds of chat apart by whether a discussion UID is set.
 */
package com.priredex.android.domain;

import com.google.firebase.database.Exclude;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.StringUtils;

public class ChatInfo extends AbstractFirebaseEntity {
    /**
     * These names take effect for Gson, e.g. solutionName is written as "sn" by toString.
     */
    @SerializedName("sn")
    private String solutionName;
    @SerializedName("su")
    private String solutionUid;
    @SerializedName("d")
    private String discussionUid;
    @SerializedName("spu")
    private String solutionProviderUid;
    /**
     * Timestamps are boxed, so they stay null when absent instead of defaulting to 0.
     */
    @SerializedName("cd")
    private Long creationDate;
    @SerializedName("isAnonymous")
    private boolean isAnonymous;
    @SerializedName("lm")
    private Long lastMessageTimestamp;
    @SerializedName("lv")
    private Long lastViewTimestamp;

    @Expose(serialize = false, deserialize = false)
    private String userUid;
    @Expose(serialize = false, deserialize = false)
    private String solutionAvatarLink;
    @Expose(serialize = false, deserialize = false)
    private String userAvatarLink;
    @Expose(serialize = false, deserialize = false)
    private String state;
    @Expose(serialize = false, deserialize = false)
    private String title;
    @Expose(serialize = false, deserialize = false)
    private String userDisplayName;
    @Expose(serialize = false, deserialize = false)
    private boolean inChat;

    public String getSolutionUid() {
        return solutionUid;
    }

    public void setSolutionUid(String solutionUid) {
        this.solutionUid = solutionUid;
    }

    public String getSolutionName() {
        return solutionName;
    }

    public void setSolutionName(String solutionName) {
        this.solutionName = solutionName;
    }

    public String getSolutionAvatarLink() {
        return solutionAvatarLink;
    }

    public void setSolutionAvatarLink(String solutionAvatarLink) {
        this.solutionAvatarLink = solutionAvatarLink;
    }

    public Long getLastViewTimestamp() {
        return lastViewTimestamp;
    }

    public void setLastViewTimestamp(Long lastViewTimestamp) {
        this.lastViewTimestamp = lastViewTimestamp;
    }

    public Long getLastMessageTimestamp() {
        return lastMessageTimestamp;
    }

    public void setLastMessageTimestamp(Long lastMessageTimestamp) {
        this.lastMessageTimestamp = lastMessageTimestamp;
    }

    public String getUserUid() {
        return userUid;
    }

    public void setUserUid(String userUid) {
        this.userUid = userUid;
    }

    public Long getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Long creationDate) {
        this.creationDate = creationDate;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getUserDisplayName() {
        return userDisplayName;
    }

    public void setUserDisplayName(String userDisplayName) {
        this.userDisplayName = userDisplayName;
    }

    public String getDiscussionUid() {
        return discussionUid;
    }

    public void setDiscussionUid(String discussionUid) {
        this.discussionUid = discussionUid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUserAvatarLink() {
        return userAvatarLink;
    }

    public void setUserAvatarLink(String userAvatarLink) {
        this.userAvatarLink = userAvatarLink;
    }

    public String getSolutionProviderUid() {
        return solutionProviderUid;
    }

    public void setSolutionProviderUid(String solutionProviderUid) {
        this.solutionProviderUid = solutionProviderUid;
    }

    public boolean isInChat() {
        return inChat;
    }

    public void setInChat(boolean inChat) {
        this.inChat = inChat;
    }

    public boolean isAnonymous() {
        return isAnonymous;
    }

    public void setAnonymous(boolean anonymous) {
        isAnonymous = anonymous;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    @Exclude
    public boolean isSolOnclickChat() {
        if (StringUtils.isEmpty(getDiscussionUid())) {
            return true;
        } else {
            return false;
        }
    }
}
