/*
 * Drives the retail screens under Robolectric: each test seeds database nodes, opens an activity,
 * clicks its views and checks the intent started next, the fragment shown or the keys of the rows
 * in R.id.feedList. The private helpers build seed maps, assert and consume the next started
 * intent, click whatever shows a given text through its clickable row, and read row keys from the
 * list's adapter. Most tests begin with signInAdmin, which writes the admin flag under the user's
 * own feature configs and refetches them before any screen opens.
 */
package com.priredex.android.pages.retail;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.priredex.android.AppTestBase;
import com.priredex.android.R;
import com.priredex.android.domain.ChatInfo;
import com.priredex.android.pages.MainActivity;
import com.priredex.android.pages.ProfileActivity;
import com.priredex.android.pages.SettingsActivity;
import com.priredex.android.pages.SolutionChatActivity;
import com.priredex.android.util.FeatureConfigs;
import com.priredex.android.util.PriredexUtils;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RetailTest extends AppTestBase {

    /**
     * Reads the arguments as alternating key and value, so node("a", 1, "b", 2) gives {a=1, b=2};
     * an odd count throws ArrayIndexOutOfBoundsException at the last key and a non-String key
     * throws ClassCastException. Values may themselves be maps, which seeds nested children such
     * as discussionComments/d1.
     */
    private static Map<String, Object> node(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** Signs in a user whose own feature configs make it an admin. */
    private static void signInAdmin() {
        String uid = signIn().getUid();
        put("featureConfigs/users/" + uid + "/adminUser", "true");
        // Reset then fetch so the adminUser value written just above is read instead of any
        // earlier state; idle lets the fetch deliver before the caller opens a screen.
        FeatureConfigs.reset(true);
        FeatureConfigs.fetchRemoteConfigs();
        idle();
    }

    private static Intent next(Activity activity, Class<?> expected) {
        // Robolectric hands out each started intent once, so a second call returns the one after
        // it; when nothing was started the intent is null and getComponent throws
        // NullPointerException instead of failing the assertion.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Clicks what shows the text, or its nearest clickable parent (a list row). */
    private static void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        // Climbs the parents until one is clickable, so clicking a TextView inside a list row
        // fires the row's own click listener.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The keys of the list's rows in the adapter's order. */
    private static List<String> rows(Activity activity) {
        // Both retail tabs used here show their rows in the same feedList, so this works for
        // solutions and users alike; getRef(i).getKey() gives each row's database key, which tests
        // compare with seeded keys such as s1.
        FirebaseRecyclerAdapter<?, ?> adapter = (FirebaseRecyclerAdapter<?, ?>) ((RecyclerView) activity.findViewById(R.id.feedList)).getAdapter();
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            keys.add(adapter.getRef(i).getKey());
        }
        return keys;
    }

    private static String text(Activity activity, int id) {
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }

    @Test
    public void retailModeOpensFromSettingsHasTabsAndLeadsBack() {
        signInAdmin();
        SettingsActivity settings = open(SettingsActivity.class, null);
        // The same retailModeBtn id is clicked on the settings page to enter retail mode and on
        // the retail screen below to go back to MainActivity.
        settings.findViewById(R.id.retailModeBtn).performClick();
        RetailMainActivity retail = open(RetailMainActivity.class, next(settings, RetailMainActivity.class));
        assertTrue(retail.currentFragment instanceof RetailMySolutionsFragment);

        retail.findViewById(R.id.usersAnimBtn).performClick();
        idle();
        assertTrue(retail.currentFragment instanceof RetailUsersFragment);
        retail.findViewById(R.id.settingsPageAnimatedBtn).performClick();
        idle();
        assertTrue(retail.currentFragment instanceof RetailSettingsFrag);

        retail.findViewById(R.id.retailModeBtn).performClick();
        next(retail, MainActivity.class);
        assertTrue(retail.isFinishing());
    }

    @Test
    public void doubleBackLeavesRetailMode() throws InterruptedException {
        signInAdmin();
        RetailMainActivity retail = open(RetailMainActivity.class, null);
        retail.onBackPressed();
        // Waits real time, 100 ms past the one-second window.
        Thread.sleep(1100);
        // A press more than a second after the last one only warns again.
        retail.onBackPressed();
        assertNull(shadowOf(retail).getNextStartedActivity());
        assertFalse(retail.isFinishing());
        // This third press follows the second at once, inside the window, so it starts
        // MainActivity and finishes retail.
        retail.onBackPressed();
        next(retail, MainActivity.class);
        assertTrue(retail.isFinishing());
    }

    @Test
    public void mySolutionsByLastMessageOpenTheirChats() {
        signInAdmin();
        put("solutions/s1", node("uid", "s1", "authorName", "Pizzeria Roma", "lastMessageTimestamp", 2000));
        put("solutions/s2", node("uid", "s2", "authorName", "Frizer Iva", "lastMessageTimestamp", 1000));
        put("solutions/s3", node("uid", "s3", "authorName", "Pekara", "lastMessageTimestamp", 3000));
        put("solutionProviderChatInfo/s1/ch1", node("uid", "ch1", "solutionUid", "s1", "userUid", "u3",
                "userDisplayName", "Boris", "title", "Boris → Pizzeria Roma", "lastMessageTimestamp", 2000));

        RetailMainActivity retail = open(RetailMainActivity.class, null);
        // Rows are ordered by lastMessageTimestamp ascending: s2 at 1000, s1 at 2000, s3 at 3000.
        assertEquals(Arrays.asList("s2", "s1", "s3"), rows(retail));

        click(retail, "Pizzeria Roma");
        Intent open = next(retail, RetailSolutionChatsAct.class);
        assertEquals("s1", open.getStringExtra("solutionUid"));
        RetailSolutionChatsAct chats = open(RetailSolutionChatsAct.class, open);
        assertEquals("Poruke (Pizzeria Roma)", text(chats, R.id.solution_chats_solutionName));
        // Opening the chat list writes lastViewTimestamp on the solution node; only its type is
        // checked, not its value.
        assertTrue(value("solutions/s1/lastViewTimestamp") instanceof Long);

        click(chats, "Boris");
        Intent chat = next(chats, SolutionChatActivity.class);
        // The chat travels as Gson JSON in the chatInfo extra, so it is parsed back into ChatInfo
        // before its uid is compared with ch1.
        assertEquals("ch1", new Gson().fromJson(chat.getStringExtra("chatInfo"), ChatInfo.class).getUid());
    }

    @Test
    public void usersSortByNameLoginOrCreationAndOpenTheirProfile() {
        signInAdmin();
        put("users/u1", node("uid", "u1", "firstName", "Zora", "lastOnline", 1000, "creationDate", 3000));
        put("users/u2", node("uid", "u2", "firstName", "Boris", "lastName", "Bor", "email", "boris@example.com",
                "lastOnline", 3000, "creationDate", 2000));
        put("users/u3", node("uid", "u3", "firstName", "Ana", "lastOnline", 2000, "creationDate", 1000));
        put("userMyDiscussions/u2", node("d1", true, "d2", true));
        put("userMyComments/u2", node("c1", true, "c2", true, "c3", true));

        RetailMainActivity retail = open(RetailMainActivity.class, null);
        retail.findViewById(R.id.usersAnimBtn).performClick();
        idle();
        // The users tab opens sorted by first name: Ana (u3), Boris (u2), Zora (u1).
        assertEquals(Arrays.asList("u3", "u2", "u1"), rows(retail));
        retail.findViewById(R.id.user_sortByLogin).performClick();
        idle();
        // Sorting by login orders lastOnline ascending: u1 at 1000, u3 at 2000, u2 at 3000.
        assertEquals(Arrays.asList("u1", "u3", "u2"), rows(retail));
        retail.findViewById(R.id.user_sortByCreated).performClick();
        idle();
        // Creation order uses creationDate ascending: u3 at 1000, u2 at 2000, u1 at 3000;
        // switching back to name then restores the first order.
        assertEquals(Arrays.asList("u3", "u2", "u1"), rows(retail));
        retail.findViewById(R.id.user_sortByName).performClick();
        idle();
        assertEquals(Arrays.asList("u3", "u2", "u1"), rows(retail));

        // Boris has a last name and no login time, Zora the other way round.
        put("users/u2/lastOnline", null);
        // The row shows first and last name joined by a space, while the profile's display name
        // field shows the first name alone.
        click(retail, "Boris Bor");
        RetailUserProfileAct profile = open(RetailUserProfileAct.class, next(retail, RetailUserProfileAct.class));
        assertEquals("Boris", text(profile, R.id.user_displayNameTxt));
        assertEquals("boris@example.com", text(profile, R.id.user_emailValue));
        // Totals are child counts: two keys under userMyDiscussions/u2 and three under
        // userMyComments/u2.
        assertEquals("2", text(profile, R.id.user_totalDiscussions));
        assertEquals("3", text(profile, R.id.user_totalComments));

        profile.findViewById(R.id.user_openSupportChat).performClick();
        ChatInfo support = new Gson().fromJson(next(profile, SolutionChatActivity.class).getStringExtra("chatInfo"), ChatInfo.class);
        // The support chat uses the fixed solution uid "support" and the viewed user as its user,
        // not the signed-in admin.
        assertEquals("support", support.getSolutionUid());
        assertEquals("u2", support.getUserUid());
        profile.findViewById(R.id.user_totalComments).performClick();
        assertEquals("u2", next(profile, ProfileActivity.class).getStringExtra("userUid"));
        // lastOnline was removed before this profile opened, so its field is empty; Zora still has
        // lastOnline 1000 and her profile shows a value.
        assertEquals("", text(profile, R.id.user_lastOnlineValue));
        click(retail, "Zora");
        assertFalse(text(open(RetailUserProfileAct.class, next(retail, RetailUserProfileAct.class)), R.id.user_lastOnlineValue).isEmpty());
    }

    @Test
    public void adminToolsAskThePasswordAndRecountComments() {
        signInAdmin();
        put("discussions/d1", node("message", "Hoću pizzu", "totalComments", 0));
        put("discussions/d2", node("message", "Hoću frizuru", "totalComments", 7));
        put("feedItems/d1", node("message", "Hoću pizzu", "totalComments", 0));
        put("discussionComments/d1", node("c1", node("message", "EVO ovdje"), "c2", node("message", "EVO ondje")));

        RetailMainActivity retail = open(RetailMainActivity.class, null);
        retail.findViewById(R.id.settingsPageAnimatedBtn).performClick();
        idle();
        retail.findViewById(R.id.admin_adminToolsBtn).performClick();
        AdminToolsAct tools = open(AdminToolsAct.class, next(retail, AdminToolsAct.class));

        ((EditText) tools.findViewById(R.id.admin_passwordValue)).setText("5432");
        tools.findViewById(R.id.admin_passwordConfirmBtn).performClick();
        assertEquals(View.VISIBLE, tools.findViewById(R.id.admin_toolsWrap).getVisibility());

        // Recounting sets each discussion's totalComments to its children under
        // discussionComments: d2 has none, so its stored 7 becomes 0; d1 has c1 and c2, so 0
        // becomes 2, and feedItems/d1 follows.
        tools.findViewById(R.id.admin_updateCommentsCount).performClick();
        await(() -> Long.valueOf(0).equals(value("discussions/d2/totalComments")));
        await(() -> Long.valueOf(2).equals(value("discussions/d1/totalComments")));
        assertEquals(2L, value("feedItems/d1/totalComments"));
    }

    @Test
    public void adminToolsOpenForTheAdminRoleAloneNotABuiltInPassword() {
        signInAdmin();
        AdminToolsAct tools = open(AdminToolsAct.class, null);
        // The role is removed after the screen opened and before the click, so the check runs at
        // click time; with the role gone the password alone keeps the tools hidden.
        put("featureConfigs/users/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/adminUser", "false");
        ((EditText) tools.findViewById(R.id.admin_passwordValue)).setText("5432");
        tools.findViewById(R.id.admin_passwordConfirmBtn).performClick();
        assertEquals(View.GONE, tools.findViewById(R.id.admin_toolsWrap).getVisibility());
    }

    @Test
    public void usersListRestartsOnlyItsCurrentOrder() {
        signInAdmin();
        put("users/u1", node("uid", "u1", "firstName", "Zora", "lastOnline", 1000));
        put("users/u2", node("uid", "u2", "firstName", "Boris", "lastOnline", 2000));
        ActivityController<RetailMainActivity> controller = controller(RetailMainActivity.class, null);
        RetailMainActivity retail = controller.get();
        retail.findViewById(R.id.usersAnimBtn).performClick();
        idle();
        RecyclerView.Adapter<?> byName = ((RecyclerView) retail.findViewById(R.id.feedList)).getAdapter();
        retail.findViewById(R.id.user_sortByLogin).performClick();
        idle();

        // The stop and start cycle clears the rows; only the adapter in use, sorting by login,
        // fills again, u1 at 1000 before u2 at 2000, while the by-name adapter held above stays at
        // zero.
        controller.pause().stop().start().resume();
        idle();
        assertEquals(0, byName.getItemCount());
        assertEquals(Arrays.asList("u1", "u2"), rows(retail));
    }

    @Test
    public void adminToolsShowNothingToANonAdmin() {
        signIn();
        FeatureConfigs.reset(true);
        FeatureConfigs.fetchRemoteConfigs();
        idle();
        // Without the adminUser flag, isAdminUser is false and AdminToolsAct shows no password
        // field at all, so findViewById gives null.
        assertFalse(PriredexUtils.isAdminUser());
        AdminToolsAct tools = open(AdminToolsAct.class, null);
        assertNull(tools.findViewById(R.id.admin_passwordValue));
    }
}
