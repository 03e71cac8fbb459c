/*
 * Routes the app's analytics events to App Center, and search events to Answers as well. Each
 * logEvent, logError and logDbWriteCancelled variant builds a key-value map and passes it through
 * sendEvent to sendToAppCenter. That method attaches the signed-in Firebase user's uid and a JSON
 * snapshot of user insights, turns every value into text and tracks the event; with no signed-in
 * user the event is dropped. One eagerly built instance holds a random session id, shared by the
 * insights snapshot and the search event. initMobileCenter starts the App Center SDK that the
 * track calls rely on.
 */
package com.priredex.android.util;

import android.app.Application;
import android.util.Log;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.SearchEvent;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;
import com.priredex.android.domain.FeedItem;
import com.priredex.android.domain.dto.analytics.ContentViewDto;
import com.priredex.android.domain.dto.analytics.UserAnalyticsInsightsDto;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class AnalyticsHub {
    private static final String TAG = "AnalyticsHub";

    private static final String MS_APP_SECRET_CC = "YOUR_APP_CENTER_SECRET";
    /**
     * Built when the class is initialised, so there is a single instance and the constructor, with
     * its session id, runs once per loaded class.
     */
    private static AnalyticsHub instance = new AnalyticsHub();
    /**
     * Random UUID text set in the constructor and never changed afterwards; it travels inside the
     * userInfo JSON and as the sessionUid search attribute.
     */
    private String sessionId;

    private AnalyticsHub() {
        this.sessionId = generateSessionId();
    }

    /**
     * Starts App Center with its Analytics and Crashes modules; a startup exception is only
     * logged, so app start-up continues.
     */
    public void initMobileCenter(Application app) {
        try {
            // Initialize the Mobile Center SDK
            AppCenter.start(app, MS_APP_SECRET_CC, Analytics.class, Crashes.class);
        } catch (Exception e) {
            Log.e(TAG, "Error initializing mobile center! Message: " + e.getMessage(), e);
        }
    }

    public static AnalyticsHub getInstance() {
        return instance;
    }

    /**
     * A null value is kept in the map and reaches App Center as the text "null".
     */
    public void logEvent(String eventName, String paramKey1, Object paramValue1) {
        Map<String, Object> params = new HashMap<>();
        params.put(paramKey1, paramValue1);

        sendEvent(eventName, params);
    }

    /**
     * Later pairs win on equal keys: with k1 and k2 both "id", only v2 is sent.
     */
    public void logEvent(String eventName, String k1, Object v1, String k2, Object v2) {
        Map<String, Object> params = new HashMap<>();
        params.put(k1, v1);
        params.put(k2, v2);

        sendEvent(eventName, params);
    }

    public void logEvent(String eventName, String k1, Object v1, String k2, Object v2, String k3, Object v3) {
        Map<String, Object> params = new HashMap<>();
        params.put(k1, v1);
        params.put(k2, v2);
        params.put(k3, v3);

        sendEvent(eventName, params);
    }

    /**
     * Keys and values alternate in the array: {"k1", "v1", "k2", "v2"}.
     */
    public void logEvent(String eventName, String[] keysAndValues) {
        // Reads the array in steps of two: {"screen","home","tab","2"} puts screen=home at i=0 and
        // tab=2 at i=2, then i=4 ends the loop.
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }

        sendEvent(eventName, params);
    }

    /**
     * With null params, sendToAppCenter sends only the user attributes for this event.
     */
    public void logEvent(String eventName) {
        sendEvent(eventName, null);
    }

    /**
     * The cause is sent as it is and the stack trace as the text of its frames; sendToAppCenter
     * turns each value into String.valueOf.
     */
    public void logError(String errorEventName, Exception e) {
        // Any failure while building the map, including a null exception argument, is logged here
        // instead of reaching the caller.
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("error_message", e.getMessage());
            params.put("error_details", e.getCause());
            params.put("error_toString", String.valueOf(e));
            // Arrays.toString joins the frames into one bracketed, comma-separated text, so the
            // whole trace fits in a single attribute.
            params.put("error_stackTrace", java.util.Arrays.toString(e.getStackTrace()));

            sendEvent(errorEventName, params);
        } catch (Exception e1) {
            Log.e(TAG, e1.getMessage(), e1);
        }
    }

    public void logDbWriteCancelled(com.google.firebase.database.DatabaseError error) {
        logDbWriteCancelled("FirebaseDbWriteCancelled", error);
    }

    public void logDbWriteCancelled(String errorEventName, com.google.firebase.database.DatabaseError error) {
        logDbWriteCancelled(errorEventName, error, null);
    }

    /**
     * The base keys error_message, error_details and error_code go in first, so an extraParams
     * entry with the same key replaces them; null or empty extraParams adds nothing.
     */
    public void logDbWriteCancelled(String errorEventName, com.google.firebase.database.DatabaseError error, Map<String, Object> extraParams) {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("error_message", error.getMessage());
            params.put("error_details", error.getDetails());
            params.put("error_code", error.getCode());

            if (extraParams != null && extraParams.size() > 0) {
                params.putAll(extraParams);
            }

            // A null or empty name falls back to the default event name, so this method always
            // sends under some name.
            if (!StringUtils.isEmpty(errorEventName)) {
                sendEvent(errorEventName, params);
            } else {
                sendEvent("FirebaseDbWriteCancelled", params);
            }
        } catch (Exception e1) {
            Log.e(TAG, e1.getMessage(), e1);
        }
    }

    /**
     * Reads the current Firebase user once and hands it down, so sendToAppCenter decides on that
     * one snapshot; any exception is logged and swallowed.
     */
    private void sendEvent(String eventName, Map<String, Object> params) {
        try {
            long timestamp = System.currentTimeMillis();
            FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();

            Log.d(TAG, "Logging event: " + eventName + "; Params: " + params + "; User:" + currentUser);

            // Send to MS AppCenter
            sendToAppCenter(eventName, params, timestamp, currentUser);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Attributes are filled in a fixed order: userUid, then userInfo, then each param as
     * String.valueOf, so a param named userUid or userInfo replaces the user value. Example:
     * {count=3, tag=null} becomes count="3" and tag="null". Without a signed-in user nothing is
     * tracked and only an error is logged.
     */
    protected void sendToAppCenter(String eventName, Map<String, Object> params, long timestamp, FirebaseUser currentUser) {
        try {
            // params
            Map<String, String> attributes = new HashMap<>();
            Log.w(TAG, getUserInfoJson());

            // 1. user info
            if (currentUser != null) {
                attributes.put("userUid", currentUser.getUid());
                attributes.put("userInfo", getUserInfoJson());

                // 2. custom attributes
                if (params != null && params.size() > 0) {
                    Set<Map.Entry<String, Object>> set = params.entrySet();
                    Iterator<Map.Entry<String, Object>> iterator = set.iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, Object> entry = iterator.next();
                        attributes.put(entry.getKey(), String.valueOf(entry.getValue()));
                    }
                }

                // 3. add to analytics
                Analytics.trackEvent(eventName, attributes);
            } else {
                Log.e(TAG, "Firebase user is unknown! Skipping AppCenter analytics");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error logging to MS Mobile! Message: " + e.getMessage(), e);
        }
    }

    /**
     * When building the DTO failed it is null, and Gson turns null into the text "null".
     */
    private String getUserInfoJson() {
        return new com.google.gson.Gson().toJson(getUserAnalyticsInsights());
    }

    private UserAnalyticsInsightsDto getUserAnalyticsInsights() {
        UserAnalyticsInsightsDto result = null;

        try {
            FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            // Reads the user again instead of taking the caller's, so the snapshot reflects
            // sign-in state at this moment.
            result = new UserAnalyticsInsightsDto(firebaseUser, sessionId);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return result;
    }


    /**
     * The title is the first 60 characters of the message: a 75-character message is cut to
     * characters 0 to 59, and a 60-character one is sent whole. With no message, the item's
     * String.valueOf form is cut the same way. Only the author uid is added as an extra param.
     */
    @Deprecated
    public void logContentView(FeedItem feedItem, String details, Integer mode) {
        String shortMessage;

        if (!StringUtils.isEmpty(feedItem.getMessage())) {
            if (feedItem.getMessage().length() > 60) {
                shortMessage = feedItem.getMessage().substring(0, 60);
            } else {
                shortMessage = feedItem.getMessage();
            }
        } else {
            Log.w(TAG, "No message..");
            String feedRaw = String.valueOf(feedItem);
            if (feedRaw.length() > 60) {
                shortMessage = feedRaw.substring(0, 60);
            } else {
                shortMessage = feedRaw;
            }
        }

        Map<String, Object> params = new HashMap<>();
        params.put("c_author_uid", feedItem.getAuthorUid());

        logContentViewEvent(details, shortMessage, feedItem.getUid(), params, mode);
    }

    /**
     * Sends params to App Center as a "search" event, dropped when signed out, then a separate
     * Answers search event with the query and user fields; the query itself is not among the App
     * Center attributes. Any failure in the Answers part, including a missing user, is logged as a
     * warning only.
     */
    public void logSearch(String query, Map<String, Object> params) {
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = firebaseAuth.getCurrentUser();

        long timestamp = System.currentTimeMillis();

        sendToAppCenter("search", params, timestamp, currentUser);

        try {

            Answers.getInstance().logSearch(
                    new SearchEvent()
                            .putQuery(query)
                            .putCustomAttribute("userUid", currentUser.getUid())
                            .putCustomAttribute("displayName", currentUser.getDisplayName())
                            .putCustomAttribute("email", currentUser.getEmail())
                            .putCustomAttribute("sessionUid", sessionId)
                            .putCustomAttribute("anonymous", String.valueOf(currentUser.isAnonymous()))
            );
        } catch (Exception e) {
            Log.w(TAG, "Unable to log answers event! Message: " + e.getMessage());
        }


    }

    /**
     * NOT USING FIREBASE; Only MS Mobile
     *
     * @param params - scenario analytics parameters
     */
    private void logContentViewEvent(String details, String title, String feedUid, Map<String, Object> params, Integer mode) {
        // The base keys c_uid, c_title and details are set first, so params added later can
        // replace them. The details entry is a ContentViewDto object, so App Center receives its
        // String.valueOf form.
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = firebaseAuth.getCurrentUser();

        long timestamp = System.currentTimeMillis();

        Map<String, Object> allParams = new HashMap<>();
        allParams.put("c_uid", feedUid);
        allParams.put("c_title", title);
        allParams.put("details", new ContentViewDto(details, mode));

        if (params != null && params.size() > 0) {
            allParams.putAll(params);
        }


        // Only an exact "explore" selects ContentViewExplore; null or any other text, including
        // "Explore", goes to ContentView.
        if ("explore".equals(details)) {
            sendToAppCenter("ContentViewExplore", allParams, timestamp, currentUser);
        } else {
            sendToAppCenter("ContentView", allParams, timestamp, currentUser);
        }
    }

    /**
     * Returns new random UUID text on each call; the constructor calls it once.
     */
    protected String generateSessionId() {
        return UUID.randomUUID().toString();
    }
}
