/*
 * Bean with a no-argument constructor and setters, so the database mapping can fill it; the uid
 * comes from AbstractFirebaseEntity.
 */
package com.priredex.android.domain;

/**
 * Inspiration quote shown on the add-discussion call, read from dscMotivation/android.
 */
public class DscInspiration extends AbstractFirebaseEntity {
    private String message;
    /**
     * A Long, so it is null when the stored quote has no order index.
     */
    private Long orderIndex;

    public DscInspiration() {
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Long getOrderIndex() {
        return orderIndex;
    }

    public void setOrderIndex(Long orderIndex) {
        this.orderIndex = orderIndex;
    }
}
