/*
 * Wraps a search response as a total row count plus the list of returned items.
 */
package com.priredex.android.domain;

import com.google.gson.Gson;

import java.util.List;

public class SearchResult extends AbstractFirebaseEntity {
    private Long rowCount;
    private List<SearchResultItem> rows;

    public SearchResult() {
    }

    public SearchResult(Long rowCount, List<SearchResultItem> rows) {
        this.rowCount = rowCount;
        this.rows = rows;
    }

    public Long getRowCount() {
        return rowCount;
    }

    public void setRowCount(Long rowCount) {
        this.rowCount = rowCount;
    }

    public List<SearchResultItem> getRows() {
        return rows;
    }

    public void setRows(List<SearchResultItem> rows) {
        this.rows = rows;
    }

    @Override
    public String toString() {
        // Gson serializes fields directly, so rows print by field name rather than through
        // SearchResultItem.toString. Null fields are omitted.
        return new Gson().toJson(this);
    }
}
