/*
 * Holds one notification record: who caused it (author uid, name and avatar), what it points at
 * (discussion, comment and review uids), its text, details and type string, read and opened flags,
 * and an announcement title and image. Every field starts null, including creationDate and both
 * flags, and is filled through setters. The deprecated time and discussionId accessors read or
 * write the same fields as creationDate and discussionUid, so the old and new names share storage.
 */
package com.priredex.android.domain;

/**
 * Notification model class
 */
public class Notification extends AbstractFirebaseEntity {
    private String authorAvatarLink;
    private String authorFullName;
    private String authorUid;
    private String commentUid;
    private Long creationDate;
    private String discussionUid;
    private String notificationDetails;
    private String notificationText;
    private String notificationType;
    private String reviewUid;
    /**
     * These flags are boxed, so null means never set, which is distinct from false. Callers should
     * test for null before unboxing.
     */
    private Boolean read;
    private Boolean opened;

    private String announcementImage;
    private String announcementTitle;

    /**
     * Sets nothing, so every field stays null.
     */
    public Notification() {
    }

    public String getAuthorFullName() {
        return authorFullName;
    }

    public void setAuthorFullName(String authorFullName) {
        this.authorFullName = authorFullName;
    }

    public String getAuthorUid() {
        return authorUid;
    }

    public void setAuthorUid(String authorUid) {
        this.authorUid = authorUid;
    }

    public String getCommentUid() {
        return commentUid;
    }

    public void setCommentUid(String commentUid) {
        this.commentUid = commentUid;
    }

    public String getDiscussionUid() {
        return discussionUid;
    }

    public void setDiscussionUid(String discussionUid) {
        this.discussionUid = discussionUid;
    }

    public String getNotificationText() {
        return notificationText;
    }

    public void setNotificationText(String notificationText) {
        this.notificationText = notificationText;
    }

    public String getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(String notificationType) {
        this.notificationType = notificationType;
    }

    public Long getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Long creationDate) {
        this.creationDate = creationDate;
    }

    /**
     * Returns creationDate, giving a second name for the same value.
     */
    @Deprecated
    public Long getTime() {
        return creationDate;
    }

    @Deprecated
    public void setTime(Long creationDate) {
        this.creationDate = creationDate;
    }

    /**
     * Writes discussionUid. There is no matching deprecated getter, so the value is read back
     * through getDiscussionUid.
     */
    @Deprecated
    public void setDiscussionId(String discussionId) {
        this.discussionUid = discussionId;
    }


    public String getAuthorAvatarLink() {
        return authorAvatarLink;
    }

    public void setAuthorAvatarLink(String authorAvatarLink) {
        this.authorAvatarLink = authorAvatarLink;
    }

    public Boolean getRead() {
        return read;
    }

    public void setRead(Boolean read) {
        this.read = read;
    }

    public String getNotificationDetails() {
        return notificationDetails;
    }

    public void setNotificationDetails(String notificationDetails) {
        this.notificationDetails = notificationDetails;
    }

    public String getAnnouncementTitle() {
        return announcementTitle;
    }

    public void setAnnouncementTitle(String announcementTitle) {
        this.announcementTitle = announcementTitle;
    }

    public String getAnnouncementImage() {
        return announcementImage;
    }

    public void setAnnouncementImage(String announcementImage) {
        this.announcementImage = announcementImage;
    }

    /**
     * Uses the is prefix on a Boolean return type, so it can return null as well as true or false.
     */
    public Boolean isOpened() {
        return opened;
    }

    public void setOpened(final Boolean opened) {
        this.opened = opened;
    }

    public String getReviewUid() {
        return reviewUid;
    }

    public void setReviewUid(final String reviewUid) {
        this.reviewUid = reviewUid;
    }
}
