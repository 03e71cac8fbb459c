/*
 * Holds one review linked by uid to a discussion and a solution, with the author's uid, name and
 * avatar, a message, a creation time, an order index and an anonymous flag. It is a plain bean:
 * each setter stores its argument and each getter returns it unchanged.
 */
package com.priredex.android.domain;

/**
 * Review model class, which has link to Discussion and Solution model
 */
public class Review extends AbstractFirebaseEntity {
    private String authorAvatarLink;
    private String authorName;
    private String authorUid;
    /**
     * Primitive long, so an unset review reports 0 rather than null. No current time is filled in
     * at construction.
     */
    private long creationDate;
    private String discussionUid;
    private String message;
    /**
     * Boxed and starts null, unlike creationDate.
     */
    private Long orderIndex;
    private String solutionUid;
    /**
     * Primitive, so it defaults to false.
     */
    private boolean anonymous;

    /**
     * Leaves the strings and orderIndex null, creationDate at 0 and anonymous false.
     */
    public Review() {
    }

    public String getAuthorAvatarLink() {
        return authorAvatarLink;
    }

    public void setAuthorAvatarLink(String authorAvatarLink) {
        this.authorAvatarLink = authorAvatarLink;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getAuthorUid() {
        return authorUid;
    }

    public void setAuthorUid(String authorUid) {
        this.authorUid = authorUid;
    }

    public long getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(long creationDate) {
        this.creationDate = creationDate;
    }

    public String getDiscussionUid() {
        return discussionUid;
    }

    public void setDiscussionUid(String discussionUid) {
        this.discussionUid = discussionUid;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Long getOrderIndex() {
        return orderIndex;
    }

    public void setOrderIndex(Long orderIndex) {
        this.orderIndex = orderIndex;
    }

    public String getSolutionUid() {
        return solutionUid;
    }

    public void setSolutionUid(final String solutionUid) {
        this.solutionUid = solutionUid;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public void setAnonymous(final boolean anonymous) {
        this.anonymous = anonymous;
    }
}
