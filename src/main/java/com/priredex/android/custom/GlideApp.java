/*
 * Forwards each static call unchanged to Glide, so callers reach caches, the singleton and request
 * managers through one class. The with overloads cast Glide's result to GlideRequests, which holds
 * only if Glide is set up to hand out that type.
 */
package com.priredex.android.custom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Static entry points that forward to Glide. The class cannot be instantiated.
 */
public final class GlideApp {

    private GlideApp() {
    }

    public static File getPhotoCacheDir(Context context) {
        return Glide.getPhotoCacheDir(context);
    }

    public static File getPhotoCacheDir(Context context, String cacheName) {
        return Glide.getPhotoCacheDir(context, cacheName);
    }

    public static Glide get(Context context) {
        return Glide.get(context);
    }

    /**
     * init installs the given instance as Glide's global singleton and tearDown releases it; Glide
     * marks both for test use, hence the lint suppression.
     */
    @SuppressLint({"VisibleForTests"})
    public static void init(Glide glide) {
        Glide.init(glide);
    }

    @SuppressLint({"VisibleForTests"})
    public static void tearDown() {
        Glide.tearDown();
    }

    /**
     * Each with overload returns the request manager Glide picks for that scope; an Activity,
     * Fragment or View ties loads to the matching lifecycle.
     */
    public static GlideRequests with(Context context) {
        return (GlideRequests)Glide.with(context);
    }

    public static GlideRequests with(Activity activity) {
        return (GlideRequests)Glide.with(activity);
    }

    public static GlideRequests with(FragmentActivity fragmentActivity) {
        return (GlideRequests)Glide.with(fragmentActivity);
    }

    public static GlideRequests with(Fragment fragment) {
        return (GlideRequests)Glide.with(fragment);
    }

    public static GlideRequests with(android.support.v4.app.Fragment fragment) {
        return (GlideRequests)Glide.with(fragment);
    }

    public static GlideRequests with(View view) {
        return (GlideRequests)Glide.with(view);
    }
}
