/*
 * Application subclass whose onCreate runs at process start. It stores itself and its Resources in
 * statics, sets a default Calligraphy font, logs an app_start analytics event, and initialises the
 * Facebook SDK and app-event logging. Its last step records the application context returned by
 * getAppContext.
 */
package com.priredex.android.pages;

import android.content.Context;
import android.content.res.Resources;
import android.support.multidex.MultiDexApplication;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.priredex.android.R;
import com.priredex.android.util.AnalyticsHub;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class MainApplicationController extends MultiDexApplication {
    private static MainApplicationController instance;

    private static Context appContext;

    /**
     * volatile, so the value written in onCreate is visible to other threads that read it.
     */
    public static volatile Resources resources;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        resources = this.getResources();

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Roboto-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        AnalyticsHub.getInstance().logEvent("app_start", "app_start_stage", "app_loading");

        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);

        appContext = getApplicationContext();
    }

    /**
     * Returns null if called before onCreate has reached its last step.
     */
    public static Context getAppContext() {
        return MainApplicationController.appContext;
    }
}
