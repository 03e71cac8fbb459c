package com.priredex.android.custom;

/**
 * Callback of CurrentUser.refresh: successful is false when the user could not be loaded, and
 * message then says why (null on success).
 */
public interface IUserRefreshComplete {

    /**
     * Check successful first; message is only meaningful when it is false.
     */
    void refreshCompleted(boolean successful, String message);
}
