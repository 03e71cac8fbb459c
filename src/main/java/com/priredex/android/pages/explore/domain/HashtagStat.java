package com.priredex.android.pages.explore.domain;

import com.priredex.android.domain.SearchResultTarget;

/**
 * Usage count of one hashtag, read from hashtags/stats/<hashtag>; the name comes from the key.
 */
public class HashtagStat extends SearchResultTarget {
    /**
     * Long, not long: it stays null when the record has no total.
     */
    private Long total;

    /**
     * Database mapping needs this no-argument constructor.
     */
    public HashtagStat() {
    }

    public Long getTotal() {
        return total;
    }

    public void setTotal(Long total) {
        this.total = total;
    }
}
