package com.priredex.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: an empty database and nobody signed in before each test, and helpers
 * to open screens, run the main looper and read the database stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Static because the static helpers register screens here; closeScreens empties it after every
     * test.
     */
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void clearState() throws Exception {
        // Butter Knife turns clicks back on from a post on the clicked view, which never runs for a
        // view that a finished test left unattached.
        java.lang.reflect.Field clicks = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        clicks.setAccessible(true);
        // The null target works because the field is static; it is set for every test, not only
        // after a click.
        clicks.setBoolean(null, true);
        // An installed app is signed; the splash screen logs the signature's hash.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.priredex.android").signatures = new Signature[]{new Signature("00")};
        // This host has no Google Play services: the Facebook SDK's binding of the advertising id
        // service is refused, as on such a device, instead of leaving its background task waiting
        // forever and the shared AsyncTask threads used up. Its identifiers are cached once fetched.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // The fetch runs on a thread of its own and is joined, so the refused binding has been
        // answered and the identifiers cached before the test body starts.
        Thread identifiers = new Thread(() -> com.facebook.internal.AttributionIdentifiers.getAttributionIdentifiers(RuntimeEnvironment.getApplication()));
        identifiers.start();
        identifiers.join();
        // A fresh database and no auth or config listeners left by an earlier test's screens.
        java.lang.reflect.Field database = FirebaseDatabase.class.getDeclaredField("instance");
        database.setAccessible(true);
        // With the static instance cleared, the next getInstance builds a new database with none
        // of the previous test's data.
        database.set(null, null);
        java.lang.reflect.Field authListeners = FirebaseAuth.class.getDeclaredField("authStateListeners");
        authListeners.setAccessible(true);
        ((java.util.List<?>) authListeners.get(FirebaseAuth.getInstance())).clear();
        // Signing out after the listeners are cleared, so no screen from an earlier test reacts to
        // it.
        FirebaseAuth.getInstance().signOut();
        // The two static maps are cleared by reflection as well, so the reset is not relied on to
        // empty them.
        com.priredex.android.util.FeatureConfigs.reset(true);
        for (String configs : new String[]{"globalConfig", "userConfig"}) {
            java.lang.reflect.Field map = com.priredex.android.util.FeatureConfigs.class.getDeclaredField(configs);
            map.setAccessible(true);
            ((java.util.Map<?, ?>) map.get(null)).clear();
        }
        // Runs whatever the resets and the sign-out posted, before the test body starts.
        idle();
    }

    /** Screens left open would go on listening to the database the next test clears. */
    @After
    public void closeScreens() {
        for (ActivityController<?> screen : screens) {
            // The same order Android uses to close a screen, so listeners removed in onPause or
            // onStop are removed here too.
            screen.pause().stop().destroy();
        }
        // Without this, the static list would keep destroyed screens and close them again after
        // the next test.
        screens.clear();
        idle();
    }

    /** Starts a screen as Android would; it is closed after the test. */
    protected static <T extends Activity> ActivityController<T> controller(Class<T> screen, Intent intent) {
        // setup takes the screen through create, start, resume and visible, as a launch would.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        idle();
        return controller;
    }

    /**
     * Goes through controller, so the screen is still closed after the test.
     */
    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return controller(screen, intent).get();
    }

    /** A row layout inflated as the content of a plain open screen, for binding a view holder to. */
    protected static View shownRow(int layout) {
        // A plain Activity gives the row a real context and window.
        Activity host = open(Activity.class, null);
        View view = android.view.LayoutInflater.from(host).inflate(layout, null);
        // Attaching the row to a window lets posts on its views run, like the Butter Knife
        // re-enable.
        host.setContentView(view);
        idle();
        return view;
    }

    /**
     * Keys at even positions, values at odd positions. map("a", 1, "b", 2) gives {a=1, b=2}. An
     * odd count throws ArrayIndexOutOfBoundsException, a non-String key throws ClassCastException,
     * and a repeated key keeps its last value.
     */
    protected static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** The visible view under this one that shows the text. */
    protected static View find(View view, String text) {
        // A view that is GONE or INVISIBLE is skipped together with everything under it.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Exact and case-sensitive, after trimming the shown text; a TextView with null text reads
        // as "null".
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) {
            return view;
        }
        // Depth first in child order, so the first match wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static DatabaseReference root() {
        return FirebaseDatabase.getInstance().getReference();
    }

    /** Runs what is due on the main looper, letting background tasks post their results. */
    protected static void idle() {
        // Five rounds of 10 ms of looper time each, 50 ms in all. The real sleeps between rounds
        // give background threads time to post.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set, so later sleeps in this loop throw at once instead
                // of waiting.
                Thread.currentThread().interrupt();
            }
        }
    }

    protected static void await(BooleanSupplier condition) {
        // Wall-clock limit of 5 s. The condition is checked once more after the loop, so one that
        // is only reached at the deadline still passes.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** The value at a path now, as the database stand-in gives it (null when absent). */
    protected static Object value(String path) {
        // A holder the anonymous listener can set; the AtomicReference also makes the value
        // visible if the callback runs on another thread.
        final AtomicReference<DataSnapshot> result = new AtomicReference<>();
        root().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                result.set(snapshot);
            }

            // A cancelled read leaves result null, so await fails after 5 s with "condition not
            // reached".
            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        await(() -> result.get() != null);
        // Whole numbers come back as Long, which is why tests compare with 3L or Long.valueOf.
        return result.get().getValue();
    }

    protected static void put(String path, Object value) {
        // A null value removes the path, which is how put("featureConfigs", null) clears it.
        root().child(path).setValue(value);
        idle();
    }

    /** Signs in a new verified email account in the Auth stand-in. */
    protected static FirebaseUser signIn() {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // A random address gives a new account on every call, so accounts never collide.
        auth.createUserWithEmailAndPassword(UUID.randomUUID() + "@example.com", "secret1");
        // getCurrentUser is read right after the create call, so the account must be signed in by
        // then, or this throws NullPointerException.
        auth.getCurrentUser().sendEmailVerification();
        idle();
        return auth.getCurrentUser();
    }
}
