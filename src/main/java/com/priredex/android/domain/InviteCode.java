/*
 * Immutable value set only through its constructor, with getters the database writer can
 * serialise. It has no no-argument constructor, so it cannot be read back through getValue(Class).
 */
package com.priredex.android.domain;

/**
 * One-time login code a user hands out, stored under loginCodes/oneTimeUse/<code>.
 */
public class InviteCode {
    private boolean active;
    private String authorUid;
    /**
     * A Long with no check, so null is stored as given.
     */
    private Long creationDate;

    public InviteCode(boolean active, String authorUid, Long creationDate) {
        this.active = active;
        this.authorUid = authorUid;
        this.creationDate = creationDate;
    }

    public boolean isActive() {
        return active;
    }

    public String getAuthorUid() {
        return authorUid;
    }

    public Long getCreationDate() {
        return creationDate;
    }
}
