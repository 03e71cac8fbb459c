/*
 * Builds a compact analytics payload from a Review. It uses one- to three-letter JSON keys and is
 * rendered through Gson in toString.
 */
package com.priredex.android.domain.dto.analytics;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.priredex.android.domain.Review;

import org.apache.commons.lang3.StringUtils;

import lombok.Getter;
import lombok.Setter;

public class ReviewContentDetailsDto {

    @Getter
    @Setter
    @SerializedName(value = "au")
    private String authorUid;
    @Getter
    @Setter
    @SerializedName(value = "ian")
    private Integer isAnonymous;
    @Getter
    @Setter
    @SerializedName(value = "an")
    private String authorName;
    @Getter
    @Setter
    @SerializedName(value = "d")
    private String discussionUid;
    @Getter
    @Setter
    @SerializedName(value = "o")
    private Long orderIndex;

    /**
     * A null review leaves every field null, and toString then yields "{}".
     */
    public ReviewContentDetailsDto(Review review) {
        if (review != null) {
            authorUid = review.getAuthorUid();
            // The anonymity flag is stored as 1 or 0 instead of a boolean.
            if (review.isAnonymous()) {
                isAnonymous = 1;
            } else {
                isAnonymous = 0;
            }
            // Names shorter than 15 characters pass unchanged; longer ones are cut to their first
            // 14. A 20-character name becomes 14 characters, and a 15-character name also loses
            // its last character. A null or empty name leaves authorName null, so Gson omits it.
            if (!StringUtils.isEmpty(review.getAuthorName())) {
                if (review.getAuthorName().length() < 15) {
                    authorName = review.getAuthorName();
                } else {
                    authorName = review.getAuthorName().substring(0, 14);
                }
            }
            discussionUid = review.getDiscussionUid();

            orderIndex = review.getOrderIndex();
        }
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }


}
