package com.priredex.android.domain.dto.analytics;

import com.google.gson.annotations.SerializedName;

import lombok.Getter;

/**
 * Payload of a notification click, serialized with Gson.
 */
public class NotificationAnalyticsDto {

    /**
     * Position of the clicked notification in the list; the JSON key is "pos" as in the other
     * analytics DTOs.
     */
    @Getter
    @SerializedName(value = "pos")
    private Integer position;
    /**
     * This one has no SerializedName, so its JSON key is the field name.
     */
    @Getter
    private String notificationText;

    public NotificationAnalyticsDto(Integer position, String notificationText) {
        this.position = position;
        this.notificationText = notificationText;
    }
}
