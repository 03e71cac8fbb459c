/*
 * Checks how FeatureConfigs combines the global Android configs with the signed-in user's own,
 * follows live changes, notifies its static listeners and caches the global configs in
 * preferences. load resets the state, fetches the remote configs and idles; tests that seed
 * configs do so before calling it so the fetch sees them. Flag values are strings, and the tests
 * show "true" and "TRUE" both enable a flag while "no" does not.
 */
package com.priredex.android.util;

import com.google.firebase.auth.FirebaseUser;
import com.priredex.android.AppTestBase;
import com.priredex.android.pages.MainApplicationController;
import com.priredex.android.util.FeatureConfigs.FeatureConfigKey;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class FeatureConfigsTest extends AppTestBase {

    private static Map<String, Object> configs(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static void load() {
        FeatureConfigs.reset(true);
        FeatureConfigs.fetchRemoteConfigs();
        idle();
    }

    @Test
    public void userValueWinsOverGlobalAndEmptyUserValueFallsThrough() {
        FirebaseUser user = signIn();
        put("featureConfigs/globalAndroid", configs("reviewsEnabled", "true", "emailLoginEnabled", "true",
                "contentSharePrefix", "global"));
        put("featureConfigs/users/" + user.getUid(), configs("reviewsEnabled", "no", "emailLoginEnabled", "",
                "contentSharePrefix", ""));
        load();

        // The user's "no" beats the global "true"; an empty user value counts as unset, so
        // emailLoginEnabled and contentSharePrefix fall back to the global values.
        assertFalse(FeatureConfigs.isFeatureEnabled(FeatureConfigKey.reviewsEnabled));
        assertTrue(FeatureConfigs.isFeatureEnabled(FeatureConfigKey.emailLoginEnabled));
        assertEquals("global", FeatureConfigs.getFeatureConfig(FeatureConfigKey.contentSharePrefix));
        // A key set nowhere reads as disabled, or as null through getFeatureConfig.
        assertFalse(FeatureConfigs.isFeatureEnabled(FeatureConfigKey.phoneLoginEnabled));
        assertNull(FeatureConfigs.getFeatureConfig(FeatureConfigKey.editReviewTime));
    }

    @Test
    public void liveChangeReachesFlagsAndListenersHearAllLoaded() {
        final int[] allLoaded = {0};
        FeatureConfigs.FeatureConfigListener listener = new FeatureConfigs.FeatureConfigListener() {
            @Override
            public void onConfigTaskFinished() {
            }

            @Override
            public void onAllConfigsLoaded() {
                allLoaded[0]++;
            }
        };
        load();
        FeatureConfigs.addListener(listener);
        // Written after load, this still reaches the flag, so the configs keep listening; the
        // listener added just before hears onAllConfigsLoaded exactly once.
        put("featureConfigs/globalAndroid", configs("phoneLoginEnabled", "TRUE"));

        assertTrue(FeatureConfigs.isFeatureEnabled(FeatureConfigKey.phoneLoginEnabled));
        assertEquals(1, allLoaded[0]);
        // Listeners are registered through static methods, so each test removes what it added to
        // keep later tests' counts clean.
        FeatureConfigs.removeListener(listener);
    }

    @Test
    public void aListenerThatRemovesItselfWhenAllIsLoadedLeavesTheOthersNotified() {
        final int[] allLoaded = {0};
        FeatureConfigs.addListener(new FeatureConfigs.FeatureConfigListener() {
            @Override
            public void onConfigTaskFinished() {
            }

            @Override
            public void onAllConfigsLoaded() {
                FeatureConfigs.removeListener(this);
            }
        });
        FeatureConfigs.FeatureConfigListener other = new FeatureConfigs.FeatureConfigListener() {
            @Override
            public void onConfigTaskFinished() {
            }

            @Override
            public void onAllConfigsLoaded() {
                allLoaded[0]++;
            }
        };
        FeatureConfigs.addListener(other);
        put("featureConfigs/globalAndroid", configs("phoneLoginEnabled", "true"));
        // No reset here: the first listener removes itself inside onAllConfigsLoaded, and the loop
        // over listeners must still reach the other one, counted exactly once.
        FeatureConfigs.fetchRemoteConfigs();
        idle();

        assertEquals(1, allLoaded[0]);
        FeatureConfigs.removeListener(other);
    }

    @Test
    public void localCacheFillsFlagsAndAnEmptyCacheKeepsThem() {
        load();
        PriredexUtils.savePreference(MainApplicationController.getAppContext(), "featureConfigGlobal",
                "{\"friendInviteEnabled\":\"true\"}");
        // A cached JSON object under featureConfigGlobal fills the flags without any fetch.
        FeatureConfigs.loadLocalCache();
        assertTrue(FeatureConfigs.isFeatureEnabled(FeatureConfigKey.friendInviteEnabled));

        PriredexUtils.savePreference(MainApplicationController.getAppContext(), "featureConfigGlobal", "{}");
        // An empty cached object leaves the earlier value in place instead of clearing it.
        FeatureConfigs.loadLocalCache();
        assertTrue(FeatureConfigs.isFeatureEnabled(FeatureConfigKey.friendInviteEnabled));
    }

    @Test
    public void remoteConfigIsCachedForTheNextStart() {
        put("featureConfigs/globalAndroid", configs("reviewLikeEnabled", "true"));
        load();
        // The fetched global configs are stored as JSON under featureConfigGlobal, the key
        // loadLocalCache reads on the next start.
        assertEquals("{\"reviewLikeEnabled\":\"true\"}",
                PriredexUtils.getPreference(MainApplicationController.getAppContext(), "featureConfigGlobal"));
    }
}
