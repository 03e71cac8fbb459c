/*
 * Feed item for a comment or solution in a discussion, adding an attachment URL and type to
 * FeedItem. One constructor defaults the item type to "comm", one copies the shared fields of
 * another FeedItem, and one builds an entry from raw values with anonymity and solution flags
 * applied.
 */
package com.priredex.android.domain;

import com.priredex.android.util.PriredexUtils;

public class DiscussionComment extends FeedItem {
    private String attachmentUrl;
    private String attachmentType;

    public DiscussionComment() {
        setItemType("comm");
    }

    /**
     * Keeps the source's item type, so copying a "sol" item yields a "sol" entry. Attachment
     * fields stay null.
     */
    public DiscussionComment(FeedItem it) {
        setCreationDate(it.getCreationDate());
        setAuthorName(it.getAuthorName());
        setAuthorUid(it.getAuthorUid());
        this.uid = it.getUid();
        setMessage(it.getMessage());
        setAuthorAvatarLink(it.getAuthorAvatarLink());
        setMessage(it.getMessage());
        setDiscussionUid(it.getDiscussionUid());
        setItemType(it.getItemType());
    }

    public DiscussionComment(String id, String comment, String userId, Long ts, String authorName, String avatarUrl, String message, String attachmentUrl, String attachmentType, boolean isSolution, String solutionUid, String discussionUid, boolean isAnonymous) {
        this.uid = id;
        // The later setMessage(message) overwrites this value, so the stored message is the
        // message argument.
        setMessage(comment);
        setAuthor(userId);
        setCreationDate(ts);

        // Anonymous entries replace the shown name and avatar, but userId still goes to setAuthor.
        if(isAnonymous) {
            setAuthorName("Anonymous");
            setAuthorAvatarLink(PriredexUtils.getAnonymousLogoUrl());
        } else{
            setAuthorName(authorName);
            setAuthorAvatarLink(avatarUrl);
        }

        setMessage(message);
        this.attachmentUrl = attachmentUrl;
        this.attachmentType = attachmentType;
        setDiscussionUid(discussionUid);
        setSolutionUid(solutionUid);

        // isSolution picks "sol" over "comm".
        if (isSolution) {
            setItemType("sol");
        } else {
            setItemType("comm");
        }
    }

    public String getAttachmentUrl() {
        return attachmentUrl;
    }

    public void setAttachmentUrl(String attachmentUrl) {
        this.attachmentUrl = attachmentUrl;
    }

    public String getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(String attachmentType) {
        this.attachmentType = attachmentType;
    }

    @Override
    public String toString() {
        return "DiscussionComment{" +
                "attachmentUrl='" + attachmentUrl + '\'' +
                ", attachmentType='" + attachmentType + '\'' +
                ", discussionUid=" + getDiscussionUid() +
                ", message=" + getMessage() +
                '}';
    }
}
