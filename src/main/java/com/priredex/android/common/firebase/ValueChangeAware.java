/*
 * Declares a callback with no arguments for reacting to a value change.
 */
package com.priredex.android.common.firebase;

public interface ValueChangeAware {
    public void onValueChanged();
}
