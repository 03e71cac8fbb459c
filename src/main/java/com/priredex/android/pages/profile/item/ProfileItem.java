/*
 * A FeedItem plus a type tag that marks list placeholders and a hidden flag that keeps an item out
 * of the solutions tab.
 */
package com.priredex.android.pages.profile.item;

import com.priredex.android.domain.FeedItem;

public class ProfileItem extends FeedItem {

    private String type;
    private boolean hidden;

    public ProfileItem(){

    }

    public ProfileItem(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public boolean isHidden() {
        return hidden;
    }
}
