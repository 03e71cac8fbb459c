/*
 * Single-method callback that hands one string result to whoever implements it.
 */
package com.priredex.android.pages;

public interface ResultCallback {

    public void onResult(String result);
}
