/*
 * Describes a fling on a solution list for analytics. It holds the discussion uid, the solution
 * count and the type of the item the list snapped to, and toString serialises them with Gson.
 */
package com.priredex.android.domain.dto.analytics;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.priredex.android.domain.FeedItem;

public class SolutionListFlingDto {

    @SerializedName(value = "dscUid")
    private String discussionUid;
    @SerializedName(value = "solNo")
    private Integer solutionCount;

    /**
     * This field has no accessors. Only the constructors set it, and it is read only through
     * Gson's field reflection.
     */
    @SerializedName(value = "itemType")
    private String snappedItemType;

    public SolutionListFlingDto(String discussionUid, Integer solutionCount, String snappedItemType) {
        this.discussionUid = discussionUid;
        this.solutionCount = solutionCount;
        this.snappedItemType = snappedItemType;
    }

    /**
     * Copies all three values from the feed item. A null item leaves every field null, and Gson
     * then omits them.
     */
    public SolutionListFlingDto(FeedItem feedItem) {
        if (feedItem != null) {
            discussionUid = feedItem.getDiscussionUid();
            solutionCount = feedItem.getTotalSolutions();
            snappedItemType = feedItem.getItemType();
        }
    }


    public String getDiscussionUid() {
        return discussionUid;
    }

    public void setDiscussionUid(String discussionUid) {
        this.discussionUid = discussionUid;
    }

    public Integer getSolutionCount() {
        return solutionCount;
    }

    public void setSolutionCount(Integer solutionCount) {
        this.solutionCount = solutionCount;
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
