/*
 * Extends FeedItem with a description, an average user rating, a prerequisite text, and last
 * message and last view timestamps. It redeclares discussionUid, coverPhoto, initChatMsg,
 * solutionType and shortDescription, and its accessors for them override FeedItem's. On a Solution
 * those accessors read and write these subclass fields, while FeedItem's same-named private fields
 * stay untouched. The inherited toString reads FeedItem's copies.
 */
package com.priredex.android.domain;

/**
 * Solution model class, which has link to Discussion
 *
 */
public class Solution extends FeedItem {

    private String description;
    private Long averageUserRating;
    private String discussionUid;
    private String prerequisite;
    private String coverPhoto;
    private String initChatMsg;
    private String solutionType;
    private String shortDescription;
    /**
     * Both timestamps are boxed and start null.
     */
    private Long lastMessageTimestamp;
    private Long lastViewTimestamp;

    /**
     * Runs FeedItem's field setup, so creationDate is stamped and anonymous is false. itemType
     * stays null, so isSolution returns false until itemType is set to a value starting with sol.
     */
    public Solution() {
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getAverageUserRating() {
        return averageUserRating;
    }

    public void setAverageUserRating(Long averageUserRating) {
        this.averageUserRating = averageUserRating;
    }

    public String getDiscussionUid() {
        return discussionUid;
    }

    public void setDiscussionUid(String discussionUid) {
        this.discussionUid = discussionUid;
    }

    public String getPrerequisite() {
        return prerequisite;
    }

    public void setPrerequisite(String prerequisite) {
        this.prerequisite = prerequisite;
    }

    public String getCoverPhoto() {
        return coverPhoto;
    }

    public void setCoverPhoto(String coverPhoto) {
        this.coverPhoto = coverPhoto;
    }

    public String getInitChatMsg() {
        return initChatMsg;
    }

    public void setInitChatMsg(String initChatMsg) {
        this.initChatMsg = initChatMsg;
    }

    public String getSolutionType() {
        return solutionType;
    }

    public void setSolutionType(String solutionType) {
        this.solutionType = solutionType;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public Long getLastMessageTimestamp() {
        return lastMessageTimestamp;
    }

    public void setLastMessageTimestamp(Long lastMessageTimestamp) {
        this.lastMessageTimestamp = lastMessageTimestamp;
    }

    public Long getLastViewTimestamp() {
        return lastViewTimestamp;
    }

    public void setLastViewTimestamp(Long lastViewTimestamp) {
        this.lastViewTimestamp = lastViewTimestamp;
    }
}
