package com.priredex.android.domain;

/**
 * Search request written under a new push key of the search request node; the backend answers
 * under the same key of the response node.
 */
public class SearchRequest {
    private String query;
    private String type;

    /**
     * With no no-argument constructor, Firebase's getValue cannot read a node back into this
     * class; it is only written.
     */
    public SearchRequest(String query, String type) {
        this.query = query;
        this.type = type;
    }

    public String getQuery() {
        return query;
    }

    public String getType() {
        return type;
    }
}
