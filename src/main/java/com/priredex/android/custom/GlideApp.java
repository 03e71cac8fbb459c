package com.priredex.android.custom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bumptech.glide.e_2;

import java.io.File;

/**
 * Static entry points that forward to e_2. The class cannot be instantiated.
 */
public final class GlideApp {

    private GlideApp() {
    }

    public static File getPhotoCacheDir(Context context) {
        return e_2.a(context);
    }

    public static File getPhotoCacheDir(Context context, String cacheName) {
        return e_2.a(context, cacheName);
    }

    public static e_2 get(Context context) {
        return e_2.b(context);
    }

    /**
     * init and tearDown replace or clear shared state, so lint's test-only warning is silenced
     * here.
     */
    @SuppressLint({"VisibleForTests"})
    public static void init(e_2 glide) {
        e_2.a(glide);
    }

    @SuppressLint({"VisibleForTests"})
    public static void tearDown() {
        e_2.a();
    }

    /**
     * Every with overload casts the returned object to GlideRequests. Any other type fails with
     * ClassCastException.
     */
    public static GlideRequests with(Context context) {
        return (GlideRequests)e_2.c(context);
    }

    public static GlideRequests with(Activity activity) {
        return (GlideRequests)e_2.a(activity);
    }

    public static GlideRequests with(FragmentActivity fragmentActivity) {
        return (GlideRequests)e_2.a(fragmentActivity);
    }

    public static GlideRequests with(Fragment fragment) {
        return (GlideRequests)e_2.a(fragment);
    }

    public static GlideRequests with(android.support.v4.app.Fragment fragment) {
        return (GlideRequests)e_2.a(fragment);
    }

    public static GlideRequests with(View view) {
        return (GlideRequests)e_2.a(view);
    }
}
