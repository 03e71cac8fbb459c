package com.priredex.android;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.priredex.android.pages.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric: builds the launcher activity with the real application and
 * manifest, runs the main looper, follows each screen that opens and prints its visible text.
 * Input (all optional, as system properties): start.user / start.password, an email account made
 * in the Auth stand-in and signed in before the start; start.seed, a JSON file loaded into the
 * database stand-in ("{uid}" in it stands for that account's uid); start.steps, what a person does
 * on the screens, separated by ';': "name" clicks the view with that id, "name=text" types text
 * into it. Run it with tools/start.sh.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private Activity current;

    @Test
    public void start() throws Exception {
        String uid = "";
        String user = System.getProperty("start.user", "");
        if (!user.isEmpty()) {
            FirebaseAuth auth = FirebaseAuth.getInstance();
            String password = System.getProperty("start.password", "secret1");
            auth.createUserWithEmailAndPassword(user, password);
            auth.getCurrentUser().sendEmailVerification();
            uid = auth.getCurrentUser().getUid();
            System.out.println("Signed in: " + user + " (uid " + uid + ")");
        }
        String seed = System.getProperty("start.seed", "");
        if (!seed.isEmpty()) {
            String json = new String(Files.readAllBytes(Paths.get(seed)), StandardCharsets.UTF_8).replace("{uid}", uid);
            FirebaseDatabase.getInstance().getReference().setValue(new Gson().fromJson(json, Map.class));
        }

        show(Robolectric.buildActivity(SplashScreenActivity.class).setup().get());
        follow();
        for (String step : System.getProperty("start.steps", "").split(";")) {
            if (step.trim().isEmpty()) {
                continue;
            }
            String[] parts = step.split("=", 2);
            int id = current.getResources().getIdentifier(parts[0].trim(), "id", current.getPackageName());
            View view = id == 0 ? null : current.findViewById(id);
            if (view == null) {
                System.out.println("-- no view '" + parts[0].trim() + "' on " + current.getClass().getSimpleName());
                continue;
            }
            if (parts.length > 1) {
                System.out.println("-- type '" + parts[1] + "' into " + parts[0].trim());
                ((EditText) view).setText(parts[1]);
            } else {
                System.out.println("-- click " + parts[0].trim());
                view.performClick();
            }
            follow();
        }
    }

    /** Runs the main looper and opens each activity that the current one starts. */
    private void follow() {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
            Intent next = Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                continue;
            }
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                print();
                show(Robolectric.buildActivity(type, next).setup().get());
                i = 0;
            } catch (Exception e) {
                System.out.println("-- could not open " + next + ": " + e);
            }
        }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        print();
    }

    private void show(Activity activity) {
        current = activity;
        System.out.println("== Screen: " + activity.getClass().getSimpleName());
    }

    private void print() {
        StringBuilder out = new StringBuilder();
        collect(current.getWindow().getDecorView(), out);
        System.out.println("== " + current.getClass().getSimpleName() + " shows:" + out);
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0 && view instanceof EditText) {
                text = ((EditText) view).getHint();
            }
            if (text != null && text.toString().trim().length() > 0) {
                out.append("\n   | ").append(text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
