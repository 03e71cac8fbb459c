/*
 * Declares getViewTag, a single long tag that an implementing holder exposes.
 */
package com.priredex.android.adapters.viewholder;

public interface IViewHolderTag {

    long getViewTag();
}
