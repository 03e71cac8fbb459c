/*
 * Plain data holder for one row of a search reply, pairing a type string and a SearchResultTarget
 * in _source with an order index and a hashtag-search flag.
 */
package com.priredex.android.pages.explore.domain;

import com.priredex.android.domain.SearchResultTarget;

public class SearchServerResponseRowItem {

    private String type;

    private SearchResultTarget _source;

    /**
     * Primitive fields read as 0 and false when never set, while type and _source stay null.
     */
    private long orderIndex;

    private boolean hashtagSearch;

    public long getOrderIndex() {
        return orderIndex;
    }

    public void setOrderIndex(long orderIndex) {
        this.orderIndex = orderIndex;
    }

    public boolean isHashtagSearch() {
        return hashtagSearch;
    }

    public void setHashtagSearch(boolean hashtagSearch) {
        this.hashtagSearch = hashtagSearch;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public SearchResultTarget get_source() {
        return _source;
    }

    public void set_source(SearchResultTarget _source) {
        this._source = _source;
    }
}
