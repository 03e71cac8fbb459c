/*
 * Identifies the discussion and solution behind a feed item for analytics events. toString renders
 * it as JSON through Gson, with position under the key "pos".
 */
package com.priredex.android.domain.dto.analytics;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.priredex.android.domain.FeedItem;

import lombok.Getter;
import lombok.Setter;

public class ContentItemDetailsDto {

    @Getter
    @Setter
    private String dscUid;
    @Getter
    @Setter
    private String solUid;
    @Getter
    @Setter
    @SerializedName(value = "pos")
    private Integer position;


    public ContentItemDetailsDto() {
    }

    public ContentItemDetailsDto(String dscUid, String solUid) {
        this.dscUid = dscUid;
        this.solUid = solUid;
    }

    /**
     * A null feed item leaves both ids null. An item typed "disc" is a discussion, so its own uid
     * is the discussion id and solUid stays null. Every other type is treated as a solution: it
     * takes its parent discussion uid and uses its own uid as solUid.
     */
    public ContentItemDetailsDto(FeedItem feedItem) {
        if (feedItem != null) {
            if ("disc".equals(feedItem.getItemType())) {  //discussion item
                dscUid = feedItem.getUid();
                solUid = null;
            } else { //solution related item
                dscUid = feedItem.getDiscussionUid();
                solUid = feedItem.getUid();
            }
        }
    }

    public ContentItemDetailsDto(String dscUid, String solUid, Integer position) {
        this.dscUid = dscUid;
        this.solUid = solUid;
        this.position = position;
    }

    @Override
    public String toString() {
        // Gson drops null fields by default, so a discussion item serialises without solUid.
        Gson gson = new Gson();
        return gson.toJson(this);
    }

}
