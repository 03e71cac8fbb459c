/*
 * Carries the data for one pending notification: its type, the discussion, comment, solution or
 * message it refers to, a recipient, the author's uid, name and avatar, a title and message text,
 * and a creation time. Two parallel groups of fields hold a uid, a name and an avatar URL for a
 * solution user and for a solution provider. The nine-argument constructor fills the common
 * fields. The solution, recipient, message and user/provider references are set separately through
 * setters.
 */
package com.priredex.android.domain;

/**
 * Pending notification model class
 */
public class PendingNotification extends AbstractFirebaseEntity {
    private String authorAvatarLink;
    private String authorName;
    private String authorUid;
    private String commentUid;
    private Long creationDate;
    private String discussionUid;
    private String message;
    private String notificationType;
    private String solutionUid;
    private String title;
    /**
     * messageUid, like solutionUid, has no constructor argument and is set only through its
     * setter.
     */
    private String messageUid;
    /**
     * recipientUid is not a constructor argument, so it stays null until setRecipientUid is
     * called.
     */
    private String recipientUid;

    /**
     * User and provider details come in matching uid, name and avatar groups below. Neither
     * constructor sets any of them.
     */
    private String solutionUserUid;
    private String solutionProviderUid;

    private String solutionUserName;
    private String solutionProviderName;

    private String solutionUserAvatarUrl;
    private String solutionProviderAvatarUrl;

    /**
     * Leaves every field null, for code that fills the object through setters.
     */
    public PendingNotification() {
    }

    /**
     * Arguments are positional and eight of the nine are String. Swapping, say, title and message
     * still compiles and silently stores them in the wrong fields. The parameter order here is not
     * the field declaration order.
     */
    public PendingNotification(
            String notificationType,
            String discussionUid,
            String commentUid,
            String authorUid,
            String authorName,
            String title,
            String message,
            String authorAvatarLink,
            Long creationDate) {
        this.notificationType = notificationType;
        this.discussionUid = discussionUid;
        this.commentUid = commentUid;
        this.authorUid = authorUid;
        this.authorName = authorName;
        this.title = title;
        this.message = message;
        this.authorAvatarLink = authorAvatarLink;
        // creationDate is stored as passed, including null. No timestamp is supplied here.
        this.creationDate = creationDate;
    }

    public String getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(String notificationType) {
        this.notificationType = notificationType;
    }

    public String getDiscussionUid() {
        return discussionUid;
    }

    public void setDiscussionUid(String discussionUid) {
        this.discussionUid = discussionUid;
    }

    public String getCommentUid() {
        return commentUid;
    }

    public void setCommentUid(String commentUid) {
        this.commentUid = commentUid;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getAuthorAvatarLink() {
        return authorAvatarLink;
    }

    public void setAuthorAvatarLink(String authorAvatarLink) {
        this.authorAvatarLink = authorAvatarLink;
    }

    public String getSolutionUid() {
        return solutionUid;
    }

    public void setSolutionUid(String solutionUid) {
        this.solutionUid = solutionUid;
    }

    public Long getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Long creationDate) {
        this.creationDate = creationDate;
    }

    public String getMessageUid() {
        return messageUid;
    }

    public void setMessageUid(String messageUid) {
        this.messageUid = messageUid;
    }

    public String getSolutionUserUid() {
        return solutionUserUid;
    }

    public void setSolutionUserUid(String solutionUserUid) {
        this.solutionUserUid = solutionUserUid;
    }

    public String getSolutionProviderUid() {
        return solutionProviderUid;
    }

    public void setSolutionProviderUid(String solutionProviderUid) {
        this.solutionProviderUid = solutionProviderUid;
    }

    public String getSolutionUserName() {
        return solutionUserName;
    }

    public void setSolutionUserName(String solutionUserName) {
        this.solutionUserName = solutionUserName;
    }

    public String getSolutionProviderName() {
        return solutionProviderName;
    }

    public void setSolutionProviderName(String solutionProviderName) {
        this.solutionProviderName = solutionProviderName;
    }

    public String getSolutionUserAvatarUrl() {
        return solutionUserAvatarUrl;
    }

    public void setSolutionUserAvatarUrl(String solutionUserAvatarUrl) {
        this.solutionUserAvatarUrl = solutionUserAvatarUrl;
    }

    public String getSolutionProviderAvatarUrl() {
        return solutionProviderAvatarUrl;
    }

    public void setSolutionProviderAvatarUrl(String solutionProviderAvatarUrl) {
        this.solutionProviderAvatarUrl = solutionProviderAvatarUrl;
    }

    public String getRecipientUid() {
        return recipientUid;
    }

    public void setRecipientUid(String recipientUid) {
        this.recipientUid = recipientUid;
    }

    @Override
    public String toString() {
        // Prints only notificationType, authorName and title, with authorName labelled
        // discussion_authorName. Uids, message text and timestamps are left out.
        return "PendingNotification{" +
                "notificationType='" + notificationType + '\'' +
                ", discussion_authorName='" + authorName + '\'' +
                ", title='" + title + '\'' +
                '}';
    }
}
