/*
 * Models one feed entry as mapped by the Firebase Realtime Database: an author block, an optional
 * source block with another item's author and message, vote and count totals, links to a
 * discussion or solution, and an itemType string. The is... checks and hasSource derive flags from
 * those stored strings and are marked @Exclude, so the mapper does not treat them as properties.
 * orderIndex can be set directly or shifted by one. creationDate, anonymous and isMocked get
 * values at construction, and the remaining fields start null.
 */
package com.priredex.android.domain;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.PropertyName;

import org.apache.commons.lang3.StringUtils;

/**
 * FeedItem model class
 */
@IgnoreExtraProperties
public class FeedItem extends AbstractFirebaseEntity {
    @PropertyName(value = "anonymous")
    private Boolean anonymous = false;
    private String authorAvatarLink;
    private String authorName;
    private String authorUid;
    private String coverPhoto;
    /**
     * Stamped with the device clock, in milliseconds, when the object is constructed. A later
     * setCreationDate call replaces it.
     */
    private Long creationDate = System.currentTimeMillis();
    private String discussionUid;
    /**
     * The counters here and below are boxed and have no default, so their getters return null
     * until set. Callers doing arithmetic must handle that.
     */
    private Integer downvotes;
    private String initChatMsg;
    private String itemType;
    private String message;
    private String questionImageUrl;
    private String shortDescription;
    private String solutionType;
    private String solutionUid;
    private String sourceAuthorAvatarLink;
    private String sourceAuthorName;
    private String sourceAuthorUid;
    private String sourceMessage;
    private Integer totalComments;
    private Integer totalSolutions;
    private Integer totalReviews;
    private Integer shareCount;
    private Integer upvotes;

    private String sourceUid;
    /**
     * Starts null. incrementOrderIndex and decrementOrderIndex unbox it, so setOrderIndex must run
     * first or they throw NullPointerException.
     */
    private Long orderIndex;
    private boolean isMocked = false;

    public Boolean getAnonymous() {
        return anonymous;
    }

    public void setAnonymous(Boolean anonymous) {
        this.anonymous = anonymous;
    }

    public boolean isMocked() {
        return isMocked;
    }

    public void setMocked(final boolean mocked) {
        isMocked = mocked;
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

    public Long getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Long creationDate) {
        this.creationDate = creationDate;
    }

    public Integer getTotalSolutions() {
        return totalSolutions;
    }

    public void setTotalSolutions(Integer totalSolutions) {
        this.totalSolutions = totalSolutions;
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

    /**
     * Second setter for authorUid. It writes the same field as setAuthorUid, so whichever runs
     * last wins.
     */
    public void setAuthor(String authorUid) {
        this.authorUid = authorUid;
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

    public Integer getTotalComments() {
        return totalComments;
    }

    public void setTotalComments(Integer totalComments) {
        this.totalComments = totalComments;
    }

    public String getSourceAuthorAvatarLink() {
        return sourceAuthorAvatarLink;
    }

    public void setSourceAuthorAvatarLink(String sourceAuthorAvatarLink) {
        this.sourceAuthorAvatarLink = sourceAuthorAvatarLink;
    }

    public String getSourceAuthorName() {
        return sourceAuthorName;
    }

    public void setSourceAuthorName(String sourceAuthorName) {
        this.sourceAuthorName = sourceAuthorName;
    }

    public String getSourceAuthorUid() {
        return sourceAuthorUid;
    }

    public void setSourceAuthorUid(String sourceAuthorUid) {
        this.sourceAuthorUid = sourceAuthorUid;
    }

    public String getSourceMessage() {
        return sourceMessage;
    }

    public void setSourceMessage(String sourceMessage) {
        this.sourceMessage = sourceMessage;
    }

    public Integer getUpvotes() {
        return upvotes;
    }

    public void setUpvotes(Integer upvotes) {
        this.upvotes = upvotes;
    }

    public Integer getDownvotes() {
        return downvotes;
    }

    public void setDownvotes(Integer downvotes) {
        this.downvotes = downvotes;
    }

    /**
     * Shifts the position by one, so 5 becomes 6. A value of Long.MAX_VALUE wraps to
     * Long.MIN_VALUE.
     */
    public void incrementOrderIndex() {
        orderIndex = orderIndex + 1;
    }

    /**
     * Has the same precondition as incrementOrderIndex. Long.MIN_VALUE wraps to Long.MAX_VALUE.
     */
    public void decrementOrderIndex() {
        orderIndex = orderIndex - 1;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getSourceUid() {
        return sourceUid;
    }

    public void setSourceUid(String sourceUid) {
        this.sourceUid = sourceUid;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(final String shortDescription) {
        this.shortDescription = shortDescription;
    }

    @Exclude
    public boolean isSolution() {
        // True for any itemType that starts with sol, so solOnClick counts as a solution and also
        // passes isOnClick. A null or empty itemType gives false, because StringUtils.isEmpty is
        // checked before startsWith.
        return !StringUtils.isEmpty(itemType) && itemType.startsWith("sol");
    }

    @Exclude
    public boolean isOnClick() {
        // Comparing from the literal side makes a null itemType return false instead of throwing.
        // The same holds for isDiscussion and isComment.
        return "solOnClick".equals(itemType);
    }

    @Exclude
    public boolean isDiscussion() {
        return "disc".equals(itemType);
    }

    @Exclude
    public boolean isComment() {
        return "comm".equals(itemType);
    }

    @Exclude
    public boolean hasSource() {
        // Either field alone is enough: an empty sourceMessage with sourceAuthorName x gives true.
        // Both null or empty gives false, so an empty string counts as no source.
        return !StringUtils.isEmpty(sourceMessage) || !StringUtils.isEmpty(sourceAuthorName);
    }

    public Long getOrderIndex() {
        return orderIndex;
    }

    public String getQuestionImageUrl() {
        return questionImageUrl;
    }

    public void setQuestionImageUrl(final String questionImageUrl) {
        this.questionImageUrl = questionImageUrl;
    }

    public void setOrderIndex(final Long orderIndex) {
        this.orderIndex = orderIndex;
    }

    public Integer getTotalReviews() {
        return totalReviews;
    }

    public void setTotalReviews(final Integer totalReviews) {
        this.totalReviews = totalReviews;
    }

    public Integer getShareCount() {
        return shareCount;
    }

    public void setShareCount(final Integer shareCount) {
        this.shareCount = shareCount;
    }

    @Override
    public String
    toString() {
        // Prints most fields, but leaves out questionImageUrl, totalReviews, shareCount and
        // isMocked.
        return "FeedItem{" +
                "anonymous=" + anonymous +
                ", authorAvatarLink='" + authorAvatarLink + '\'' +
                ", authorName='" + authorName + '\'' +
                ", authorUid='" + authorUid + '\'' +
                ", coverPhoto='" + coverPhoto + '\'' +
                ", creationDate=" + creationDate +
                ", discussionUid='" + discussionUid + '\'' +
                ", downvotes=" + downvotes +
                ", initChatMsg='" + initChatMsg + '\'' +
                ", itemType='" + itemType + '\'' +
                ", message='" + message + '\'' +
                ", shortDescription='" + shortDescription + '\'' +
                ", solutionType='" + solutionType + '\'' +
                ", solutionUid='" + solutionUid + '\'' +
                ", sourceAuthorAvatarLink='" + sourceAuthorAvatarLink + '\'' +
                ", sourceAuthorName='" + sourceAuthorName + '\'' +
                ", sourceAuthorUid='" + sourceAuthorUid + '\'' +
                ", sourceMessage='" + sourceMessage + '\'' +
                ", totalComments=" + totalComments +
                ", totalSolutions=" + totalSolutions +
                ", upvotes=" + upvotes +
                ", sourceUid='" + sourceUid + '\'' +
                ", orderIndex=" + orderIndex +
                '}';
    }
}
