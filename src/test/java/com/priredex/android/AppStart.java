package com.priredex.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.priredex.android.pages.SplashScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric: builds the launcher activity with the real application and
 * manifest, runs the main looper, follows each screen that opens (and back to the one below when
 * a screen closes, handing on its result) and prints each screen's visible text.
 * Input (all optional, as system properties): start.user / start.password, an email account made
 * in the Auth stand-in and signed in before the start; start.seed, a JSON file loaded into the
 * database stand-in ("{uid}" in it stands for that account's uid); start.link, a link the app is
 * opened with (a share or deep link); start.steps, what a person does
 * on the screens, separated by ';':
 * "id" clicks the view with that id, "id=text" types text into it, "text:Label" clicks the view
 * showing that text, "dialog:positive" / "dialog:negative" answers the open dialog, "back"
 * presses back, "wait:ms" lets that much time pass, "smscode:id" types the code that the Auth
 * stand-in last sent by SMS, "menu:Label" picks that item of the open popup menu, "pick:file"
 * answers the open picker (a request no screen of the app takes) with that file,
 * "push:key=value,key=value" hands a push with that data to the app's messaging service and runs
 * the services it starts, "notification" taps the last posted notification.
 * Run it with tools/start.sh.
 */
public class AppStart extends AppTestBase {

    /**
     * screens and intents are pushed and popped together, so the top intent always belongs to the
     * top screen.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private final Deque<Intent> intents = new ArrayDeque<>();
    /** The last started request that no screen of the app takes, such as a picker. */
    private Intent unopened;

    @Test
    public void start() throws Exception {
        String uid = "";
        String user = System.getProperty("start.user", "");
        if (!user.isEmpty()) {
            FirebaseAuth auth = FirebaseAuth.getInstance();
            auth.createUserWithEmailAndPassword(user, System.getProperty("start.password", "secret1"));
            auth.getCurrentUser().sendEmailVerification();
            uid = auth.getCurrentUser().getUid();
            System.out.println("Signed in: " + user + " (uid " + uid + ")");
        }
        String seed = System.getProperty("start.seed", "");
        if (!seed.isEmpty()) {
            String json = new String(Files.readAllBytes(Paths.get(seed)), StandardCharsets.UTF_8).replace("{uid}", uid);
            // The seed replaces the whole database root in one write.
            root().setValue(new Gson().fromJson(json, Map.class));
        }

        Intent launch = new Intent(Intent.ACTION_MAIN);
        String link = System.getProperty("start.link", "");
        if (!link.isEmpty()) {
            // A link turns the launch into a VIEW of that link instead of MAIN.
            launch = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link));
        }
        open(Robolectric.buildActivity(SplashScreenActivity.class, launch), null);
        follow();
        // Blank steps are skipped, so a trailing ';' does no harm.
        for (String step : System.getProperty("start.steps", "").split(";")) {
            if (!step.trim().isEmpty()) {
                perform(step.trim());
                follow();
            }
        }
    }

    private Activity current() {
        return screens.peek().get();
    }

    private void perform(String step) {
        System.out.println("-- " + step);
        Activity activity = current();
        if (step.equals("back")) {
            activity.onBackPressed();
        } else if (step.startsWith("wait:")) {
            // Advances the main looper's clock by that many milliseconds and runs the tasks that
            // fall due.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(Long.parseLong(step.substring(5))));
        } else if (step.startsWith("dialog:")) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Any answer other than "positive" presses the negative button.
            int which = step.endsWith("positive") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE;
            if (dialog instanceof android.support.v7.app.AlertDialog) {
                ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
            } else if (dialog instanceof AlertDialog) {
                ((AlertDialog) dialog).getButton(which).performClick();
            } else {
                System.out.println("-- no dialog to answer");
            }
        } else if (step.startsWith("smscode:")) {
            String code = "";
            // The last log line of that tag wins. The greedy pattern keeps the text after the last
            // ": ", so "sent: 123456" gives "123456". With no such log, the code typed is "".
            for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogsForTag("PhoneAuthProvider")) {
                code = item.msg.replaceAll(".*: ", "");
            }
            int id = activity.getResources().getIdentifier(step.substring(8), "id", activity.getPackageName());
            ((EditText) activity.findViewById(id)).setText(code);
        } else if (step.startsWith("menu:")) {
            android.widget.PopupMenu popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
            // Every item with that title is clicked, not just the first. With no open popup,
            // nothing happens.
            for (int i = 0; popup != null && i < popup.getMenu().size(); i++) {
                if (step.substring(5).equals(String.valueOf(popup.getMenu().getItem(i).getTitle()))) {
                    shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(i));
                }
            }
        } else if (step.startsWith("pick:")) {
            // The result goes to the current screen for the last request that could not be opened.
            shadowOf(activity).receiveResult(unopened, Activity.RESULT_OK,
                    new Intent().setData(android.net.Uri.fromFile(new java.io.File(step.substring(5)))));
        } else if (step.startsWith("push:")) {
            push(step.substring(5));
        } else if (step.equals("notification")) {
            android.app.NotificationManager manager = activity.getSystemService(android.app.NotificationManager.class);
            java.util.List<android.app.Notification> posted = shadowOf(manager).getAllNotifications();
            try {
                // Taps the newest notification. With none posted, the get throws and the error is
                // printed.
                posted.get(posted.size() - 1).contentIntent.send();
            } catch (Exception e) {
                System.out.println("-- no notification to tap: " + e);
            }
        } else if (step.startsWith("text:")) {
            View view = find(activity.getWindow().getDecorView(), step.substring(5));
            if (view == null) {
                System.out.println("-- no view shows '" + step.substring(5) + "'");
            } else {
                // Climbs to the nearest clickable ancestor, since the text is often on a label
                // inside a clickable row.
                while (!view.isClickable() && view.getParent() instanceof View) {
                    view = (View) view.getParent();
                }
                view.performClick();
            }
        } else {
            // Limit 2 keeps later '=' in the typed text: "name=a=b" types "a=b".
            String[] parts = step.split("=", 2);
            int id = activity.getResources().getIdentifier(parts[0], "id", activity.getPackageName());
            // getIdentifier returns 0 for an unknown name.
            View view = id == 0 ? null : activity.findViewById(id);
            if (view == null) {
                System.out.println("-- no view '" + parts[0] + "' on " + activity.getClass().getSimpleName());
            } else if (parts.length > 1) {
                ((EditText) view).setText(parts[1]);
            } else {
                view.performClick();
            }
        }
    }

    /** Runs the main looper, opens each activity that is started and goes back when one closes. */
    private void follow() {
        // Each round handles at most one opened or closed screen. The loop stops after 20 quiet
        // rounds in a row or when no screen is left.
        for (int i = 0; i < 20 && !screens.isEmpty(); i++) {
            idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                try {
                    @SuppressWarnings("unchecked")
                    Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                    print();
                    open(Robolectric.buildActivity(type, next), next);
                    // Reset so the new screen also gets 20 rounds to settle.
                    i = 0;
                } catch (Exception e) {
                    System.out.println("-- could not open " + next + ": " + e);
                    // A start whose target class cannot be loaded, or that has no component, is
                    // kept as the request for "pick:".
                    unopened = next;
                }
            } else if (current().isFinishing()) {
                print();
                close();
                i = 0;
            }
        }
        if (!screens.isEmpty()) {
            print();
        }
    }

    /** Hands the message to the service registered for the messaging event, then runs each service of the app that is started. */
    private void push(String data) {
        android.os.Bundle message = new android.os.Bundle();
        // The notification keys make the message carry a notification. Every data pair must
        // contain '=', or the split below throws.
        message.putString("gcm.notification.title", "Priredex");
        message.putString("gcm.notification.body", data);
        for (String pair : data.split(",")) {
            message.putString(pair.split("=", 2)[0], pair.split("=", 2)[1]);
        }
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Uses the first service registered for the event. With none registered, get(0) throws.
        String service = RuntimeEnvironment.getApplication().getPackageManager().queryIntentServices(event, 0).get(0).serviceInfo.name;
        try {
            ((com.google.firebase.messaging.FirebaseMessagingService) Robolectric.buildService(Class.forName(service)
                    .asSubclass(android.app.Service.class)).create().get()).onMessageReceived(new com.google.firebase.messaging.RemoteMessage(message));
            // For 3 seconds of real time, each service that gets started is created and run once
            // with start id 1.
            long end = System.currentTimeMillis() + 3000;
            while (System.currentTimeMillis() < end) {
                idle();
                Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
                if (started != null && started.getComponent() != null) {
                    System.out.println("-- service " + started.getComponent().getShortClassName());
                    Robolectric.buildService(Class.forName(started.getComponent().getClassName()).asSubclass(android.app.Service.class), started)
                            .create().startCommand(0, 1);
                }
            }
        } catch (ClassNotFoundException e) {
            System.out.println("-- no service " + e.getMessage());
        }
    }

    private void open(ActivityController<? extends Activity> controller, Intent intent) {
        // A screen that finished while starting the next one is destroyed, not kept underneath.
        if (!screens.isEmpty() && current().isFinishing()) {
            screens.pop().pause().stop().destroy();
            intents.pop();
        } else if (!screens.isEmpty()) {
            screens.peek().pause().stop();
        }
        screens.push(controller);
        intents.push(intent == null ? new Intent() : intent);
        controller.setup();
        System.out.println("== Screen: " + controller.get().getClass().getSimpleName());
    }

    private void close() {
        ActivityController<? extends Activity> closed = screens.pop();
        Intent intent = intents.pop();
        closed.pause().stop().destroy();
        System.out.println("== Closed: " + closed.get().getClass().getSimpleName());
        // Screens below that are also finishing are dropped without receiving a result.
        while (!screens.isEmpty() && current().isFinishing()) {
            screens.pop().destroy();
            intents.pop();
        }
        if (screens.isEmpty()) {
            return;
        }
        try {
            // receiveResult throws when the screen below did not start this intent, so no result
            // is handed back.
            shadowOf(current()).receiveResult(intent, shadowOf(closed.get()).getResultCode(), shadowOf(closed.get()).getResultIntent());
        } catch (RuntimeException notForResult) {
            // Started without a request code: nothing to hand back.
        }
        // The screen below resumes only after the result is handed over, so it sees the result
        // first, as on a device.
        screens.peek().restart().resume();
        System.out.println("== Back on: " + current().getClass().getSimpleName());
    }

    private void print() {
        StringBuilder out = new StringBuilder();
        collect(current().getWindow().getDecorView(), out);
        System.out.println("== " + current().getClass().getSimpleName() + " shows:" + out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.setLength(0);
            collect(dialog.getWindow().getDecorView(), out);
            System.out.println("== Dialog shows:" + out);
        }
    }

    private static void collect(View view, StringBuilder out) {
        // An invisible or gone view hides its whole subtree, so none of its text is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // An empty input field prints its hint instead.
            if (text.length() == 0 && view instanceof EditText) {
                text = ((EditText) view).getHint();
            }
            if (text != null && text.toString().trim().length() > 0) {
                out.append("\n   | ").append(text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
