/*
 * Keeps feature flags and settings in two string maps, a user-specific one that takes precedence
 * over a global one. Both are filled at class load from JSON saved in preferences, and later from
 * Firebase Realtime Database listeners. fetchRemoteConfigs registers one task per node in
 * taskCompletion and pendingTasks and attaches a FeatureConfigValueListener. Each data callback
 * clears and refills its map, saves it to preferences and calls finishTask, which marks the task
 * done and notifies FeatureConfigListeners, adding onAllConfigsLoaded when every task is done.
 * reset or reload detach those database listeners and clear the task state, and locking on the
 * class guards that bookkeeping.
 */
package com.priredex.android.util;

import android.content.Context;
import android.support.v4.util.Pair;
import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.priredex.android.pages.MainApplicationController;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class FeatureConfigs {
    private static final String TAG = "FeatureConfigs";

    /**
     * These map references are never reassigned; loadLocalCache and the database listeners clear
     * and refill them in place, so each FeatureConfigValueListener keeps writing into the live
     * map.
     */
    private static volatile Map<String, String> globalConfig = new HashMap<>();
    private static volatile Map<String, String> userConfig = new HashMap<>();

    /**
     * Pairs of database query and attached listener, kept so removeDatabaseListeners can detach
     * exactly the listeners fetchRemoteConfigs added.
     */
    private static final List<Pair<Query, ValueEventListener>> pendingTasks = Collections.synchronizedList(new ArrayList<>());
    private static final List<FeatureConfigListener> listeners = Collections.synchronizedList(new ArrayList<>());
    /**
     * Maps task name to its done flag; only names registered here can be marked done, and an empty
     * map counts as all done.
     */
    private static final Map<String, Boolean> taskCompletion = Collections.synchronizedMap(new HashMap<>());

    static {
        // Runs on first use of the class, so the first lookup already sees cached values if the
        // application context is available by then.
        loadLocalCache();
    }

    /**
     * Tries the user value, then the global one, else false. Parsing treats only case-insensitive
     * "true" as true: user "yes" with global "true" gives false, because any non-empty user value
     * stops the fallback.
     */
    public static boolean isFeatureEnabled(FeatureConfigKey key) {
        boolean result = false;

        String featureKey = key.toString();

        Boolean userSpecificConfig = getBooleanValue(userConfig, featureKey);

        if (userSpecificConfig != null) {
            result = userSpecificConfig.booleanValue();
        } else {
            Boolean globalConfigValue = getBooleanValue(globalConfig, featureKey);

            if (globalConfigValue != null) {
                result = globalConfigValue.booleanValue();
            } else {
                Log.w(TAG, "Unable to detect is feature enabled! Feature: " + key);
            }
        }

        return result;
    }

    /**
     * Unlike isFeatureEnabled, an empty user value falls through to the global one; the result is
     * null when neither holds non-empty text. Lookups use the key's string value, not the
     * constant's name.
     */
    public static String getFeatureConfig(FeatureConfigKey key) {
        String result = null;
        String userSpecificConfig = getValue(userConfig, String.valueOf(key));

        if (!StringUtils.isEmpty(userSpecificConfig)) {
            result = userSpecificConfig;
        } else {
            String globalConfigValue = getValue(globalConfig, String.valueOf(key));
            if (!StringUtils.isEmpty(globalConfigValue)) {
                result = globalConfigValue;
            } else {
                Log.w(TAG, "Unable to detect feature config value! Feature: " + key);
            }
        }

        return result;
    }

    /**
     * Returns null only when the key is absent; a key mapped to null comes back as the text "null"
     * through String.valueOf.
     */
    private static String getValue(Map<String, String> source, String featureKey) {
        String result = null;

        if (source != null && source.containsKey(featureKey)) {
            Log.v(TAG, String.valueOf(source.get(featureKey)));
            result = String.valueOf(source.get(featureKey));
        }

        return result;
    }

    /**
     * Null or empty raw text gives null, meaning "not set", which lets callers fall back to the
     * next map.
     */
    private static Boolean getBooleanValue(Map<String, String> source, String featureKey) {
        Boolean result = null;

        String rawValue = getValue(source, featureKey);

        if (!StringUtils.isEmpty(rawValue)) {
            result = Boolean.parseBoolean(rawValue);
        }

        return result;
    }

    /**
     * Ignores names not registered by fetchRemoteConfigs, for example a callback arriving after
     * reset cleared the map, so such a callback cannot count toward completion.
     */
    protected static synchronized void markTaskDone(String taskName) {
        if (!StringUtils.isEmpty(taskName)) {
            if (taskCompletion.containsKey(taskName)) {
                taskCompletion.put(taskName, Boolean.TRUE);
            }
        }
    }

    /**
     * Returns true when no task is registered. With user=false and global=true it returns false at
     * the first false flag it meets.
     */
    protected static boolean allTasksDone() {
        synchronized (FeatureConfigs.class) {
            boolean result = true;

            Set<String> keySet = taskCompletion.keySet();

            for (String key : keySet) {
                if (!taskCompletion.get(key).booleanValue()) {
                    result = false;
                    break;
                }
            }

            return result;
        }
    }

    /**
     * Only clears task state and detaches database listeners; it neither fetches again nor reloads
     * the local cache, so a later fetchRemoteConfigs is needed for new remote updates.
     */
    public static synchronized void reload() {
        reset(false);
    }

    /**
     * Completion flags are cleared first, so markTaskDone ignores any callback that still arrives;
     * with clearListeners true, the FeatureConfigListener registrations are dropped too.
     */
    public static synchronized void reset(boolean clearListeners) {
        // cleanup old listeners
        taskCompletion.clear();
        removeDatabaseListeners();

        if (clearListeners) {
            FeatureConfigs.clearListeners();
        }
    }

    /**
     * Clears completion flags, then registers the user task (only when signed in) and the global
     * task. Each flag is put before its listener is attached, so the listener's first callback
     * finds a name to mark. The listeners stay attached, so every later remote change runs the
     * same refill and notify path; detaching is left to reset and reload.
     */
    public static synchronized void fetchRemoteConfigs() {
        taskCompletion.clear();
        com.google.firebase.database.DatabaseReference rootReference = FirebaseDatabase.getInstance().getReference();

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        if (user != null) {
            // user specific task
            com.google.firebase.database.DatabaseReference userConfigNodeRef = rootReference.child("featureConfigs").child("users").child(user.getUid());
            FeatureConfigValueListener userSpecificListener = new FeatureConfigValueListener("featureConfigUserSpecific", userConfig);

            taskCompletion.put("featureConfigUserSpecific", false);
            pendingTasks.add(new Pair(userConfigNodeRef, userSpecificListener));

            userConfigNodeRef.addValueEventListener(userSpecificListener);
        }

        // global task
        com.google.firebase.database.DatabaseReference globalConfigNodeRef = rootReference.child("featureConfigs").child("globalAndroid");
        FeatureConfigValueListener globalListener = new FeatureConfigValueListener("featureConfigGlobal", globalConfig);

        taskCompletion.put("featureConfigGlobal", false);
        pendingTasks.add(new Pair(globalConfigNodeRef, globalListener));

        globalConfigNodeRef.addValueEventListener(globalListener);
    }

    /**
     * Duplicates are allowed, so a listener added twice is notified twice, and removeListener
     * removes one occurrence.
     */
    public static void addListener(FeatureConfigListener listener) {
        Log.v(TAG, "Adding configuration listener: " + listener);
        listeners.add(listener);
    }

    public static void removeListener(FeatureConfigListener listener) {
        Log.v(TAG, "Removing listener: " + listener);

        try {
            listeners.remove(listener);
        } catch (Exception e) {
            Log.e(TAG, "Error removing listener! Message: " + e.getMessage(), e);
        }
    }

    protected static void clearListeners() {
        Log.v(TAG, "Removing all listeners");
        listeners.clear();
    }

    /**
     * Detaches each recorded listener and then forgets them all; if a removal throws, the error is
     * logged and the remaining pairs stay recorded.
     */
    protected static synchronized void removeDatabaseListeners() {
        try {
            for (Pair<Query, ValueEventListener> pair : pendingTasks) {
                Log.v(TAG, "Removing event listener from node: " + pair.first);
                pair.first.removeEventListener(pair.second);
            }

            pendingTasks.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error while cleaning up resources! Message:" + e.getMessage(), e);
        }
    }

    /**
     * Global values are replaced only by a non-empty cached map, so a saved "{}" leaves what is in
     * memory. The user map is cleared when signed out, or when a cached string exists under the
     * uid key, and is then filled if that map is non-empty. Without an application context neither
     * map changes, and parse errors are logged.
     */
    protected static void loadLocalCache() {
        try {
            Log.d(TAG, "Refreshing configs from local cache");
            Context context = MainApplicationController.getAppContext();

            if (context != null) {
                String rawGlobalConfigSettings = PriredexUtils.getPreference(context, "featureConfigGlobal");

                if (!StringUtils.isEmpty(rawGlobalConfigSettings)) {
                    Type incomingGlobalType = new com.google.gson.reflect.TypeToken<Map<String, String>>() {
                    }.getType();
                    Map<String, String> configFromLocalCache = new com.google.gson.Gson().fromJson(rawGlobalConfigSettings, incomingGlobalType);

                    if (configFromLocalCache == null || configFromLocalCache.size() <= 0) {
                        Log.w(TAG, "Skipping global settings init from localCache - empty; Empty settings will not overwrite others");
                    } else {
                        globalConfig.clear();
                        globalConfig.putAll(configFromLocalCache);
                    }
                }

                // fill user-specific default settings also
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

                if (user != null) {
                    // This key matches the one FeatureConfigValueListener saves,
                    // "featureConfigUserSpecific-" plus the uid, so cached overrides stay separate
                    // for each account.
                    String rawUserSpecificSettings = PriredexUtils.getPreference(context, "featureConfigUserSpecific-" + user.getUid());

                    if (!StringUtils.isEmpty(rawUserSpecificSettings)) {
                        Type incomingUserType = new com.google.gson.reflect.TypeToken<Map<String, String>>() {
                        }.getType();

                        userConfig.clear();

                        Map<String, String> userConfigFromLocalCache = new com.google.gson.Gson().fromJson(rawUserSpecificSettings, incomingUserType);

                        if (userConfigFromLocalCache != null && userConfigFromLocalCache.size() > 0) {
                            userConfig.putAll(userConfigFromLocalCache);
                        } else {
                            Log.w(TAG, "No user-specific settings found in localCache");
                        }
                    }
                } else {
                    userConfig.clear();
                    Log.w(TAG, "Not logged in! No user defined settings;");
                }
            } else {
                Log.w(TAG, "Skipping feature config initialization; Application context is unknown;");
            }

            com.google.gson.Gson gson = new com.google.gson.Gson();
            Log.v(TAG, "Config - Global = " + gson.toJson(globalConfig));
            Log.v(TAG, "Config - User-specific = " + gson.toJson(userConfig));
        } catch (Exception e) {
            Log.e(TAG, "Error while refreshing feature config values from local cache!!! Message: " + e.getMessage(), e);
        }
    }

    /**
     * Each constant's string is the key used in the database, the cache and the maps; two differ
     * from their names, e.g. discussionShareVisible is looked up as "discussionShareCountVisible".
     */
    public enum FeatureConfigKey {
        phoneLoginEnabled("phoneLoginEnabled"),
        emailLoginEnabled("emailLoginEnabled"),
        evoLoginCodeGenerateEnabled("evoLoginCodeGenerateEnabled"),

        limitedLoginEnabled("limitedLoginEnabled"),
        accountLinkingEnabled("accountLinkingEnabled"),
        personalFeedEnabled("personalFeedEnabled"),

        contentShareEnabled("contentShareEnabled"),
        contentSharePrefix("contentSharePrefix"),

        friendInviteEnabled("friendInviteEnabled"),
        editSolutionTime("editSolutionTime"),
        reviewsEnabled("reviewsEnabled"),
        reviewBackAnimation("reviewBackAnimation"),
        reviewsSetCallEnabledOnLikeEnabled("reviewsSetCallEnabledOnLikeEnabled"),
        reviewsCallEnabled("reviewsCallEnabled"),
        reviewsCallStateAnimationEnabled("reviewsCallStateAnimationEnabled"),
        reviewsCallEnabledForOldItems("reviewsCallEnabledForOldItems"),
        reviewsOpenReviewPageOnNotificationClick("reviewsOpenReviewPageOnNotificationClick"),

        solutionHintEnabled("solutionHintEnabled"),
        editReviewTime("editReviewTime"),
        reviewLikeEnabled("reviewLikeEnabled"),

        reviewCardStackEnabled("reviewCardStackEnabled"),

        reviewCountHideLabelForZero("reviewCountHideLabelForZero"),

        discussionShareVisible("discussionShareCountVisible"),
        solutionShareVisible("solutionShareCountVisible"),

        anonymousReviewsEnabled("anonymousReviewsEnabled"),

        adminUser("adminUser");


        private final String value;

        private FeatureConfigKey(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return this.value;
        }
    }

    /**
     * onConfigTaskFinished fires after every task callback. onAllConfigsLoaded fires in the same
     * pass when every registered task is done, and again on each later callback once all are done.
     */
    public interface FeatureConfigListener {

        void onConfigTaskFinished();

        void onAllConfigsLoaded();
    }

    /**
     * Writes into the map it was given, one of the two static maps, and uses taskName both as its
     * completion key and to choose the preference key.
     */
    public static class FeatureConfigValueListener implements ValueEventListener {

        private String taskName;
        private Map<String, String> configMap;

        public FeatureConfigValueListener(String taskName, Map<String, String> configMap) {
            this.taskName = taskName;
            this.configMap = configMap;
        }

        @Override
        public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
            try {
                // Cleared before the snapshot is checked, so a missing node leaves the map empty
                // in memory while the saved cache keeps its last value.
                configMap.clear();

                if (dataSnapshot.exists()) {
                    Log.v(TAG, "Config changed; Type = " + this.taskName);

                    // A node that is not an object makes this cast throw; the catch logs it and
                    // finally still finishes the task.
                    Map data = (HashMap) dataSnapshot.getValue();
                    if (data != null) {
                        if (data.size() > 0) {
                            configMap.putAll(data);
                        }

                        // This JSON of the refilled map, possibly "{}", is what gets saved;
                        // loadLocalCache later ignores an empty global map.
                        String rawJson = new com.google.gson.Gson().toJson(configMap);
                        Log.v(TAG, "New config settings for task " + this.taskName + " = " + rawJson);

                        // save feature config into local cache
                        Context context = MainApplicationController.getAppContext();

                        if (context != null) {
                            if ("featureConfigGlobal".equals(this.taskName)) {
                                PriredexUtils.savePreference(context, "featureConfigGlobal", rawJson);
                            } else if ("featureConfigUserSpecific".equals(this.taskName)) {
                                // The user is read again here, so the save goes under whoever is
                                // signed in when the callback runs.
                                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

                                if (user != null) {
                                    String preferenceKey = "featureConfigUserSpecific-" + user.getUid();
                                    Log.v(TAG, "Saving user-specific config on path: " + preferenceKey);
                                    PriredexUtils.savePreference(context, preferenceKey, rawJson);
                                }
                            }
                        }
                    }
                } else {
                    Log.v(TAG, "No data found for task name: " + this.taskName);
                }
            } catch (Exception e) {
                Log.e(TAG, "Error! Message: " + e.getMessage(), e);
            } finally {
                // Runs on success, on a missing node and on errors, so every data callback counts
                // toward completion.
                finishTask();
            }
        }

        @Override
        public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
            Log.e(TAG, "Error on load! Message:" + databaseError.getMessage() + "; Details: " + databaseError.getDetails());
            // A cancelled read also counts as finished, so listeners are still notified even
            // though the map is unchanged.
            finishTask();
        }

        /**
         * Marks the task first, then computes allDone once for this pass. It iterates a copy so a
         * listener can remove itself during its callback, and an exception from one listener is
         * logged while the rest are still notified. With two tasks, the first callback gives
         * onConfigTaskFinished only and the second gives both calls.
         */
        protected void finishTask() {
            Log.v(TAG, "Task finished: " + taskName);
            markTaskDone(taskName);
            boolean allDone = allTasksDone();

            if (listeners != null && listeners.size() > 0) {
                for (FeatureConfigListener listener : new ArrayList<>(listeners)) {
                    try {
                        listener.onConfigTaskFinished();

                        Log.v(TAG, "Notifying listener; AllDone = " + allDone + "; Listener: " + listener);
                        if (allDone) {
                            listener.onAllConfigsLoaded();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Error notifying listener! Message: " + e.getMessage() + "; Listener: " + listener, e);
                    }
                }
            }
        }
    }
}
