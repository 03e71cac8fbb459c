/*
 * Subclasses Glide's AppGlideModule without overriding anything, so it adds no options of its own.
 */
package com.priredex.android.custom;

import com.bumptech.glide.module.AppGlideModule;

public final class MyAppGlideModule extends AppGlideModule {
}
