/*
 * Bean with a no-argument constructor and a getter and setter for each field, so the database
 * mapping can read and write messages. It holds the author's uid, name and avatar copied into the
 * message, the text or attachment link, and the creation time.
 */
package com.priredex.android.domain;

/**
 * One message of a solution chat: a text or an attachment (image URL).
 */
public class SolutionChatMessage {
    private String authorUid;
    private String authorName;
    private String authorAvatarLink;
    private String message;
    private String attachmentUrl;
    /**
     * A Long, so a message without a stored time reads as null.
     */
    private Long creationDate;

    /**
     * The database mapping needs this constructor to create instances.
     */
    public SolutionChatMessage() {
    }

    public String getAuthorUid() {
        return authorUid;
    }

    public void setAuthorUid(String authorUid) {
        this.authorUid = authorUid;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getAuthorAvatarLink() {
        return authorAvatarLink;
    }

    public void setAuthorAvatarLink(String authorAvatarLink) {
        this.authorAvatarLink = authorAvatarLink;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getAttachmentUrl() {
        return attachmentUrl;
    }

    public void setAttachmentUrl(String attachmentUrl) {
        this.attachmentUrl = attachmentUrl;
    }

    public Long getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Long creationDate) {
        this.creationDate = creationDate;
    }
}
