/*
 * Immutable analytics payload that pairs a content type with a list position. toString gives Gson
 * JSON under the short keys c_type and pos, and null values are left out.
 */
package com.priredex.android.domain.dto.analytics;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import lombok.Getter;

public class ContentViewDto {

    @Getter
    @SerializedName(value = "c_type")
    private String contentType;
    @Getter
    @SerializedName(value = "pos")
    private Integer position;

    public ContentViewDto(String contentType, Integer position) {
        this.contentType = contentType;
        this.position = position;
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
