package com.priredex.android.domain;

/**
 * Base of the model classes: the uid of the database node the entity is stored under.
 */
public abstract class AbstractFirebaseEntity {
    /**
     * Protected so subclass constructors can set it directly, as SearchResultTarget does.
     */
    protected String uid;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
