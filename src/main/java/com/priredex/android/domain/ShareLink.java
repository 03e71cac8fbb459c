package com.priredex.android.domain;

import com.google.a.a.c_2;
import com.google.a.e;

public class ShareLink extends AbstractFirebaseEntity {

    /**
     * Each field carries a short key through the annotation. Renaming a key changes the stored
     * name for existing links.
     */
    @c_2(a = "d")
    private String discussionUid;
    @c_2(a = "s")
    private String solutionUid;
    @c_2(a = "u")
    private String sharedByUserUid;
    @c_2(a = "cd")
    private Long creationDate;
    @c_2(a = "lt")
    private String linkType;
    @c_2(a = "r")
    private String reviewUid;

    public ShareLink() {
    }

    /**
     * Leaves linkType and reviewUid null. The class has no setters for them, so within this class
     * only the six-argument constructor assigns them.
     */
    public ShareLink(
            String discussionUid,
            String solutionUid,
            String sharedByUserUid,
            Long creationDate) {
        this.discussionUid = discussionUid;
        this.solutionUid = solutionUid;
        this.sharedByUserUid = sharedByUserUid;
        this.creationDate = creationDate;
    }

    public ShareLink(
            String discussionUid,
            String solutionUid,
            String sharedByUserUid,
            Long creationDate,
            final String linkType,
            final String reviewUid) {
        this.discussionUid = discussionUid;
        this.solutionUid = solutionUid;
        this.sharedByUserUid = sharedByUserUid;
        this.creationDate = creationDate;
        this.linkType = linkType;
        this.reviewUid = reviewUid;
    }

    public String getDiscussionUid() {
        return discussionUid;
    }

    public void setDiscussionUid(String discussionUid) {
        this.discussionUid = discussionUid;
    }

    public String getSolutionUid() {
        return solutionUid;
    }

    public void setSolutionUid(String solutionUid) {
        this.solutionUid = solutionUid;
    }

    public String getSharedByUserUid() {
        return sharedByUserUid;
    }

    public void setSharedByUserUid(String sharedByUserUid) {
        this.sharedByUserUid = sharedByUserUid;
    }

    public Long getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Long creationDate) {
        this.creationDate = creationDate;
    }

    public String getLinkType() {
        return linkType;
    }

    public String getReviewUid() {
        return reviewUid;
    }

    @Override
    public String toString() {
        return new e().b(this);
    }
}
