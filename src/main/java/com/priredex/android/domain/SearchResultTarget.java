package com.priredex.android.domain;

/**
 * One search result: a feed item, a user (firstName, avatar) or a row the explore tabs add
 * themselves (loading, info cell, head call...). type picks the row layout; when it is empty the
 * item's itemType is used.
 */
public class SearchResultTarget extends FeedItem {
    private String type;
    private String name;
    private String firstName;
    private String avatar;

    /**
     * Needed by Firebase's getValue and by Gson for the search results.
     */
    public SearchResultTarget() {
    }

    /**
     * For the rows the tabs add themselves; every other field stays null.
     */
    public SearchResultTarget(String uid, String type, String name) {
        this.uid = uid;
        this.type = type;
        this.name = name;
    }

    /**
     * As above, with a picture for the row.
     */
    public SearchResultTarget(String uid, String type, String name, String avatar) {
        this.uid = uid;
        this.type = type;
        this.name = name;
        this.avatar = avatar;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
