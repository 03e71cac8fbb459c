/*
 * Plain data holder for a search reply: three nullable Long values and a list of
 * SearchServerResponseRowItem rows, each read and written through a matching getter and setter
 * with no checks.
 */
package com.priredex.android.pages.explore.domain;

import java.util.List;

public class SearchServerResponse {

    private Long rowCount;

    private Long creationDate;

    private Long contentCound;

    /**
     * Null until setRows is called; the list is stored and returned by reference, not copied.
     */
    private List<SearchServerResponseRowItem> rows;

    public Long getRowCount() {
        return rowCount;
    }

    public void setRowCount(Long rowCount) {
        this.rowCount = rowCount;
    }

    public Long getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Long creationDate) {
        this.creationDate = creationDate;
    }

    public Long getContentCound() {
        return contentCound;
    }

    public void setContentCound(Long contentCound) {
        this.contentCound = contentCound;
    }

    public List<SearchServerResponseRowItem> getRows() {
        return rows;
    }

    public void setRows(List<SearchServerResponseRowItem> rows) {
        this.rows = rows;
    }
}
