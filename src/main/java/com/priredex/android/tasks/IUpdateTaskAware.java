package com.priredex.android.tasks;

import com.google.firebase.database.DatabaseError;

/**
 * Interface allows task instances to interact with the caller
 * Current use: async tasks appropriately notify that they are complete and know whether the data is successfully updated or the error has occurred
 */
public interface IUpdateTaskAware {

    /**
     * Notifies task clients that the data is updated
     */
    public void onSuccess();

    /**
     * Notifies task clients that the data is not updated
     */
    public void onError(DatabaseError error);
}
