/*
 * Holds one returned search row: _id, _index, _scrore, _type and a nested SearchResultTarget in
 * _source. Each field has get_/set_ accessors named after it.
 */
package com.priredex.android.domain;

public class SearchResultItem extends AbstractFirebaseEntity {
    private String _id;
    private String _index;
    /**
     * Boxed Double that stays null until set.
     */
    private Double _scrore;
    private SearchResultTarget _source;
    private String _type;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String get_index() {
        return _index;
    }

    public void set_index(String _index) {
        this._index = _index;
    }

    public Double get_scrore() {
        return _scrore;
    }

    public void set_scrore(Double _scrore) {
        this._scrore = _scrore;
    }

    public String get_type() {
        return _type;
    }

    public void set_type(String _type) {
        this._type = _type;
    }

    public SearchResultTarget get_source() {
        return _source;
    }

    public void set_source(SearchResultTarget _source) {
        this._source = _source;
    }

    @Override
    public String toString() {
        // Prints _source through its own toString, along with _type and _id. _index and _scrore
        // are not shown.
        return "SearchResultItem{" +
                "_source=" + _source +
                ", _type='" + _type + '\'' +
                ", _id='" + _id + '\'' +
                '}';
    }
}
