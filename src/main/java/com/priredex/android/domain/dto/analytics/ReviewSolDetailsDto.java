/*
 * Records a feed item's discussion uid and review count for analytics, serialised by Gson under
 * the keys d and tr. A null feed item leaves both fields null, so toString yields "{}".
 */
package com.priredex.android.domain.dto.analytics;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.priredex.android.domain.FeedItem;

import lombok.Getter;
import lombok.Setter;

public class ReviewSolDetailsDto {

    @Getter
    @Setter
    @SerializedName(value = "d")
    private String discussionUid;
    @Getter
    @Setter
    @SerializedName(value = "tr")
    private Integer totalReviews;

    public ReviewSolDetailsDto(FeedItem feedItem) {
        if (feedItem != null) {
            discussionUid = feedItem.getDiscussionUid();
            totalReviews = feedItem.getTotalReviews();
        }
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

}
