/*
 * Describes a shared link: the discussion and solution it points to, the user who shared it, when
 * it was shared, a link type and an optional review. Each field carries a Gson @SerializedName, so
 * its JSON form uses a short key, such as d for discussionUid and cd for creationDate. These names
 * affect Gson only. toString returns that JSON.
 */
package com.priredex.android.domain;

import com.google.gson.annotations.SerializedName;
import com.google.gson.Gson;

public class ShareLink extends AbstractFirebaseEntity {

    @SerializedName(value = "d")
    private String discussionUid;
    @SerializedName(value = "s")
    private String solutionUid;
    @SerializedName(value = "u")
    private String sharedByUserUid;
    @SerializedName(value = "cd")
    private Long creationDate;
    @SerializedName(value = "lt")
    private String linkType;
    @SerializedName(value = "r")
    private String reviewUid;

    /**
     * Leaves every field null.
     */
    public ShareLink() {
    }

    /**
     * Leaves linkType and reviewUid null. linkType has no setter, so within this class only the
     * six-argument constructor assigns it.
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

    /**
     * Takes the same arguments as the four-argument form plus linkType and reviewUid. Passing null
     * for both gives an object holding the same values as the shorter form.
     */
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

    public void setReviewUid(String reviewUid) {
        this.reviewUid = reviewUid;
    }

    @Override
    public String toString() {
        // Gson skips null fields by default. For example, ShareLink("a", "b", "c", 1L) prints only
        // the keys d, s, u and cd, with no lt or r.
        return new Gson().toJson(this);
    }
}
