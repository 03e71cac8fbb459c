/*
 * Robolectric tests of the profile screens: another user's profile with its tabs and avatar, the
 * own-profile tab with invite codes, the settings screen with its lists and log out, profile
 * editing with avatar cropping and upload, and the about and terms screens. Each test seeds the
 * test database with put, usually signs in Ana through ana() first, opens an activity, drives it
 * with clicks and reads views, database values and started intents. The private helpers wrap the
 * repeated steps: opening, clicking, reading text, counting list rows and taking the next started
 * intent.
 */
package com.priredex.android.pages;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.priredex.android.AppTestBase;
import com.priredex.android.R;
import com.priredex.android.domain.CurrentUser;
import com.priredex.android.pages.myProfile.MyBookmarkedCommentsFragment;
import com.priredex.android.pages.myProfile.MyCommentsFragment;
import com.priredex.android.pages.myProfile.MyQuestionsFragment;
import com.priredex.android.pages.myProfile.MySavedQuestionsFragment;
import com.priredex.android.pages.myProfile.SettingsFragment;
import com.priredex.android.pages.profile.ProfileResultPagerAdapter;
import com.priredex.android.util.FeatureConfigs;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profiles, the settings screen and its lists, edit profile, about and terms. */
public class ProfileSettingsTest extends AppTestBase {

    /**
     * Builds a feed discussion map whose message is "Hoću " plus the uid, so a row can be found by
     * its text (disc("d4", …) shows "Hoću d4"); the creation date is fixed at 500.
     */
    private static Map<String, Object> disc(String uid, String authorUid) {
        return map("uid", uid, "itemType", "disc", "message", "Hoću " + uid, "authorUid", authorUid,
                "authorName", "Autor", "creationDate", 500L);
    }

    /** Signs in Ana with her users/ node and the flags given, as the app has them at the start. */
    private static FirebaseUser ana(Object... flags) {
        FirebaseUser user = signIn();
        // The users node has to exist before CurrentUser.refresh() below, so that the profile
        // screens show Ana's name and about text.
        put("users/" + user.getUid(), map("uid", user.getUid(), "firstName", "Ana", "email", "ana@example.com",
                "about", "Volim kavu"));
        // The flags are written before the reset and fetch that follow, so FeatureConfigs loads
        // these values and not those of an earlier test or an earlier ana() call.
        put("featureConfigs/globalAndroid", map(flags));
        FeatureConfigs.reset(true);
        FeatureConfigs.fetchRemoteConfigs();
        CurrentUser.getInstance().refresh();
        idle();
        return user;
    }

    /**
     * Robolectric's shadow application hands out started intents in order and removes each one it
     * returns; it gives null when none is left, so each call sees only activities started since
     * the last call.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void click(Activity activity, int id) {
        // idle() follows each click, so callers can assert straight after click().
        activity.findViewById(id).performClick();
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shows(View view, String text) {
        return find(view, text) != null;
    }

    /**
     * The fragment's view has to be created already, or getView() is null and this throws.
     */
    private static int rows(Fragment fragment, int recyclerId) {
        return ((RecyclerView) fragment.getView().findViewById(recyclerId)).getAdapter().getItemCount();
    }

    @Test
    public void anotherUsersProfileShowsTheUserItsTabsAndFullAvatar() {
        ana();
        put("users/u2", map("uid", "u2", "firstName", "Iva", "about", "Kuham", "avatar", "file:/iva.jpg", "lastOnline", 1000L,
                "stats", map("totalDiscussions", 3, "totalReaction1Solutions", 5)));
        // Only d1 and d2 sit in feedItems; d1 is linked to Iva through her ratings and d2 through
        // her own discussions.
        put("feedItems", map("d1", disc("d1", "x"), "d2", disc("d2", "u2")));
        put("discussionRatingsToUser/u2/d1", true);
        put("userMyDiscussions/u2/d2", true);
        put("userCommentedDiscussions/u2/d3", disc("d3", "x"));
        // d4 is the only answered discussion with an orderIndex; d3 and d5 have none.
        Map<String, Object> indexed = disc("d4", "x");
        indexed.put("orderIndex", 5L);
        put("userCommentedDiscussions/u2/d4", indexed);
        put("userCommentedDiscussions/u2/d5", disc("d5", "x"));

        ProfileActivity profile = open(ProfileActivity.class, new Intent().putExtra("userUid", "u2"));
        assertEquals("Iva", text(profile, R.id.profile_name));
        assertEquals("Kuham", text(profile, R.id.profile_Bio));
        assertEquals("3", text(profile, R.id.settings_totalDiscussions));
        assertEquals("5", text(profile, R.id.settings_totalSolReaction1));
        ViewPager pager = profile.findViewById(R.id.cntViewPager);
        // Selecting the third tab brings the second and third pages into the pager, so their lists
        // exist before they are counted.
        pager.setCurrentItem(2);
        idle();
        ProfileResultPagerAdapter tabs = (ProfileResultPagerAdapter) pager.getAdapter();
        // The discussions tab joins the rated and the written discussions.
        assertEquals(2, rows(tabs.getItem(1), R.id.profileResults_recycler));
        // Answered discussions without an order index go after the indexed one.
        RecyclerView solutions = tabs.getItem(2).getView().findViewById(R.id.profileResults_recycler);
        // d3, d4 and d5 make 3 rows, and d4, the only indexed one, comes first.
        assertEquals(3, solutions.getAdapter().getItemCount());
        assertTrue(shows(solutions.getChildAt(0), "Hoću d4"));

        // The avatar goes full screen as an intent extra holding the stored avatar URL.
        click(profile, R.id.profilePicWrap);
        Intent fullscreen = nextStarted();
        assertEquals(FullscreenImageActivity.class.getName(), fullscreen.getComponent().getClassName());
        assertEquals("file:/iva.jpg", fullscreen.getStringExtra("imgUrl"));
    }

    @Test
    public void aRebuiltSolutionsListLeavesNoEarlierListListening() {
        ana();
        put("users/u2", map("uid", "u2", "firstName", "Iva"));
        put("userCommentedDiscussions/u2/d3", answered("d3"));
        ProfileActivity profile = open(ProfileActivity.class, new Intent().putExtra("userUid", "u2"));
        // A second solutions fragment is added on top of the profile, so the test controls its
        // lifecycle directly.
        ProfileSolutionsFragment solutions = new ProfileSolutionsFragment();
        Bundle args = new Bundle();
        // The fragment's argument carries the user as a JSON object string, not as a bare uid.
        args.putString("userUid", "{\"uid\":\"u2\"}");
        solutions.setArguments(args);
        FragmentManager fragments = profile.getSupportFragmentManager();
        fragments.beginTransaction().add(android.R.id.content, solutions).commitNow();
        idle();
        // The adapter of the first view is kept, so it can be checked after the view is rebuilt.
        RecyclerView.Adapter<?> first = ((RecyclerView) solutions.getView().findViewById(R.id.feedList)).getAdapter();
        assertEquals(1, first.getItemCount());

        // The view is built again, as when the fragment comes back from the back stack.
        fragments.beginTransaction().detach(solutions).commitNow();
        // Detach then attach destroys the fragment's view and creates it again on the same
        // fragment instance.
        fragments.beginTransaction().attach(solutions).commitNow();
        // d4 is added only after the rebuild, so it must reach the new list alone.
        put("userCommentedDiscussions/u2/d4", answered("d4"));
        assertEquals(2, rows(solutions, R.id.feedList));
        // The first adapter reports no rows while the rebuilt list shows both d3 and d4, so the
        // new item reached only the current list.
        assertEquals(0, first.getItemCount());
    }

    @Test
    public void aProfileItemThatCantBeReadIsLoggedAndNotHandedToTheGlobalErrorHandler() {
        ana();
        List<Throwable> unhandled = new ArrayList<>();
        // Errors that reach RxJava's global handler are collected here, so the test can assert
        // that none arrived; the finally block restores the default handler for later tests.
        RxJavaPlugins.setErrorHandler(unhandled::add);
        try {
            put("users/u2", map("uid", "u2", "firstName", "Iva", "lastOnline", 1000L));
            put("users/u3", map("uid", "u3", "firstName", "Ivo", "lastOnline", 1000L));
            Map<String, Object> unreadable = disc("d2", "u3");
            // The string in the anonymous field makes d2 the item that can't be read, while d1
            // stays readable.
            unreadable.put("anonymous", "ne");
            put("feedItems", map("d1", disc("d1", "x"), "d2", unreadable));
            // Iva rated the unreadable item; Ivo rated a readable one and wrote the unreadable one.
            put("discussionRatingsToUser/u2/d2", true);
            put("discussionRatingsToUser/u3/d1", true);
            put("userMyDiscussions/u3/d2", true);
            // The log is cleared so only messages from the two profile openings below are counted.
            ShadowLog.clear();
            open(ProfileActivity.class, new Intent().putExtra("userUid", "u2"));
            open(ProfileActivity.class, new Intent().putExtra("userUid", "u3"));
            // Comparing with an empty list, rather than checking isEmpty, puts any collected
            // errors into the failure message.
            assertEquals(new ArrayList<Throwable>(), unhandled);
            StringBuilder log = new StringBuilder();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ProfileResPagerAdapter")) {
                log.append(item.msg).append('\n');
            }
            // Both messages are required: Iva's rated list hits d2 and Ivo's discussions list hits
            // d2, and the joined log is the failure message.
            assertTrue(log.toString(), log.indexOf("Rated items loading error") >= 0 && log.indexOf("Discussions loading error") >= 0);
        } finally {
            RxJavaPlugins.reset();
        }
    }

    private static Map<String, Object> answered(String uid) {
        Map<String, Object> discussion = disc(uid, "x");
        // Each answered item is a discussion authored by "x" with anonymousComment set to false.
        discussion.put("anonymousComment", false);
        return discussion;
    }

    @Test
    public void myProfileTabSharesAOneTimeInviteCode() {
        // Both flags are needed for the invites button, as inviteCountRules shows.
        FirebaseUser user = ana("evoLoginCodeGenerateEnabled", "true", "limitedLoginEnabled", "true");
        // One invite is left, so sharing once brings the count to 0.
        put("systemSettings/invites/users/" + user.getUid() + "/numberOfInvites", 1);
        MainActivity main = open(MainActivity.class, new Intent());
        click(main, R.id.settingsPageAnimatedBtn);
        assertEquals("Ana", text(main, R.id.profile_name));
        assertEquals("Volim kavu", text(main, R.id.profile_Bio));
        click(main, R.id.profile_settings);
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(main, R.id.profile_edit);
        assertEquals(EditProfileActivity.class.getName(), nextStarted().getComponent().getClassName());

        assertEquals("Pozivnice: 1", text(main, R.id.profile_invitationsCount));
        click(main, R.id.profile_invitationsCount);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        String shared = nextStarted().getStringExtra(Intent.EXTRA_TEXT);
        // The label "Kod za prijavu: " is 16 characters long, so the substring starts right at the
        // code.
        String code = shared.substring(shared.indexOf("Kod za prijavu: ") + 16);
        assertEquals(8, code.length());
        // The code is also the key of its loginCodes/oneTimeUse entry, whose authorUid is Ana.
        assertEquals(user.getUid(), ((Map<?, ?>) value("loginCodes/oneTimeUse/" + code)).get("authorUid"));
        // The count reads back as 0L, a Long, so an int 0 would not be equal.
        assertEquals(0L, value("systemSettings/invites/users/" + user.getUid() + "/numberOfInvites"));
        assertEquals("Pozivnice: 0", text(main, R.id.profile_invitationsCount));
    }

    @Test
    public void inviteCountRules() {
        // Both flags are needed for the invites button.
        ana("evoLoginCodeGenerateEnabled", "true");
        MainActivity main = open(MainActivity.class, new Intent());
        click(main, R.id.settingsPageAnimatedBtn);
        // With only one of the two flags the invites count is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.profile_invitationsCount).getVisibility());

        // A missing count is none left: no share dialog, the out-of-invitations text.
        ana("evoLoginCodeGenerateEnabled", "true", "limitedLoginEnabled", "true");
        main = open(MainActivity.class, new Intent());
        click(main, R.id.settingsPageAnimatedBtn);
        assertEquals("Pozivnice: 0", text(main, R.id.profile_invitationsCount));
        click(main, R.id.profile_invitationsCount);
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(shows(main.getWindow().getDecorView(), "Iskoristili ste sve pozivnice."));
        // No dialog was shown, so no login code was written.
        assertNull(value("loginCodes"));
    }

    @Test
    public void settingsOpenTheirListsInPlaceAndLogOut() {
        FirebaseUser user = ana();
        // A device token is registered, so log out has a userDevices node to remove.
        put("userDevices/" + user.getUid() + "/local-device-token", true);
        SettingsActivity settings = open(SettingsActivity.class, new Intent());
        assertEquals("Ana", text(settings, R.id.nameTxt));

        click(settings, R.id.myQuestionsBtn);
        assertTrue(settings.activeFragment instanceof MyQuestionsFragment);
        // Going back returns to the settings list before the next list button is clicked.
        settings.onBackPressed();
        idle();
        click(settings, R.id.savedQuestions);
        assertTrue(settings.activeFragment instanceof MySavedQuestionsFragment);
        settings.onBackPressed();
        idle();
        click(settings, R.id.savedComments);
        assertTrue(settings.activeFragment instanceof MyBookmarkedCommentsFragment);
        // The back arrow also returns from a list to the settings fragment.
        click(settings, R.id.backButtonAnim);
        assertTrue(settings.activeFragment instanceof SettingsFragment);

        click(settings, R.id.aboutAppBtn);
        assertEquals(AboutAppActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(settings, R.id.settings_editProfile);
        assertEquals(EditProfileActivity.class.getName(), nextStarted().getComponent().getClassName());

        click(settings, R.id.logOutBtn);
        // Log out removes the whole userDevices node of the user, signs out of Firebase, starts
        // the landing page and finishes the settings screen.
        assertNull(value("userDevices/" + user.getUid()));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(LandingPageActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    /** The list's row count, or its empty message when it shows one. */
    private static Object list(SettingsActivity settings, Fragment fragment) {
        settings.showFragment(fragment);
        idle();
        TextView empty = fragment.getView().findViewById(R.id.noDataInfoTxt);
        // The result is a String or an Integer; assertEquals(2, list(...)) boxes 2 to Integer,
        // which equals the boxed row count.
        return empty.getVisibility() == View.VISIBLE ? empty.getText().toString() : rows(fragment, R.id.feedList);
    }

    @Test
    public void myListsReadTheirIndexesOrShowTheirEmptyMessage() {
        FirebaseUser user = ana();
        String uid = user.getUid();
        SettingsActivity settings = open(SettingsActivity.class, new Intent());
        // Before any data is seeded, each of the four lists shows its own empty message.
        assertEquals("Nemate postavljanih pitanja", list(settings, new MyQuestionsFragment()));
        assertEquals("Nemate sačuvanih stavki.", list(settings, new MySavedQuestionsFragment()));
        assertEquals("Niste sačuvali nijedan komentar", list(settings, new MyBookmarkedCommentsFragment()));
        assertEquals("Do sada niste ostavljali komentare na diskusije...", list(settings, new MyCommentsFragment()));

        put("discussions", map("d1", disc("d1", uid), "d2", disc("d2", uid)));
        // The questions index holds only true flags, with the discussions themselves under
        // discussions; the saved, bookmarked and comment nodes below hold whole items.
        put("userMyDiscussions/" + uid, map("d1", true, "d2", true));
        put("userMySavedDiscussions/" + uid + "/d3", disc("d3", "x"));
        put("userMyBookmarkedComments/" + uid + "/c1", disc("c1", "x"));
        put("userMyComments/" + uid, map("c2", disc("c2", uid), "c3", disc("c3", uid)));
        assertEquals(2, list(settings, new MyQuestionsFragment()));
        assertEquals(1, list(settings, new MySavedQuestionsFragment()));
        assertEquals(1, list(settings, new MyBookmarkedCommentsFragment()));
        assertEquals(2, list(settings, new MyCommentsFragment()));
    }

    @Test
    public void myCommentsRowsShowTheComment() {
        FirebaseUser user = ana();
        put("userMyComments/" + user.getUid() + "/c1", map("uid", "c1", "itemType", "comm", "message", "Probaj u pekari",
                "authorUid", user.getUid(), "authorName", "Ana", "discussionUid", "d1", "creationDate", 500L));
        SettingsActivity settings = open(SettingsActivity.class, new Intent());
        MyCommentsFragment comments = new MyCommentsFragment();
        settings.showFragment(comments);
        idle();
        RecyclerView list = comments.getView().findViewById(R.id.feedList);
        // Measuring and laying out the RecyclerView makes it create view holders; without it
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(shows(row, "Probaj u pekari"));
        assertTrue(shows(row, "Ana"));
    }

    @Test
    public void editProfileValidatesThenSavesAndTheProfileShowsIt() throws Exception {
        FirebaseUser user = ana();
        // A controller is used, so MainActivity can be paused, stopped and restarted around the
        // edit screen.
        ActivityController<MainActivity> main = controller(MainActivity.class, new Intent());
        click(main.get(), R.id.settingsPageAnimatedBtn);
        click(main.get(), R.id.profile_edit);
        // MainActivity is stopped as when the edit screen covers it, so restarting it later brings
        // the edited profile back.
        main.pause().stop();
        EditProfileActivity edit = open(EditProfileActivity.class, nextStarted());
        EditText name = edit.findViewById(R.id.editProfile_firstName);
        EditText email = edit.findViewById(R.id.edirProfile_email);

        // "An" has two characters and is rejected as too short.
        name.setText("An");
        click(edit, R.id.editProfile_confirmWrap);
        assertTrue(shows(edit.getWindow().getDecorView(), "Ime je prekratko."));
        name.setText("Ana Marija");
        // The address has no @ and is rejected.
        email.setText("ana-at-example");
        click(edit, R.id.editProfile_confirmWrap);
        assertTrue(shows(edit.getWindow().getDecorView(), "Unesite ispravnu e-mail adresu."));
        // After both rejections the screen stays open and nothing was written to userEditTemp.
        assertTrue(!edit.isFinishing() && value("userEditTemp") == null);

        email.setText("ana.m@example.com");
        ((EditText) edit.findViewById(R.id.editProfile_bio)).setText("Pijem čaj");
        click(edit, R.id.editProfile_confirmWrap);
        await(edit::isFinishing);
        String users = "users/" + user.getUid();
        assertEquals("Ana Marija", value(users + "/firstName"));
        assertEquals("Pijem čaj", value(users + "/about"));
        // The name and about text go into the users node, while the new email is written under
        // userEditTemp instead.
        assertEquals("ana.m@example.com", value("userEditTemp/" + user.getUid() + "/email"));

        // Restarting and resuming MainActivity makes the profile tab show the saved name and about
        // text.
        main.restart().start().resume();
        idle();
        assertEquals("Ana Marija", text(main.get(), R.id.profile_name));
        assertEquals("Pijem čaj", text(main.get(), R.id.profile_Bio));
    }

    @Test
    public void theAvatarIsPickedCroppedToASquareShownAndStored() throws Exception {
        FirebaseUser user = ana();
        EditProfileActivity edit = open(EditProfileActivity.class, new Intent());
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // The picked picture is 300 by 120, so a square crop comes out 120 by 120, the shorter
            // side.
            Bitmap.createBitmap(300, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(edit, R.id.editProfile_editPic);
        // The picker result carries the file's URI, and handling it starts the crop activity.
        shadowOf(edit).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = nextStarted();
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        UCropActivity cropper = open(UCropActivity.class, crop);
        // Opened under Robolectric, the crop activity has already finished with RESULT_OK and its
        // output intent.
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        shadowOf(edit).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // The preview shows the crop at once, 120 pixels wide.
        assertEquals(120, ((ImageView) edit.findViewById(R.id.editProfile_profilePic)).getDrawable().getIntrinsicWidth());

        click(edit, R.id.editProfile_confirmWrap);
        await(edit::isFinishing);
        String avatar = (String) value("users/" + user.getUid() + "/avatar");
        // The stored avatar is a file: URI under an images path, decoded back to check the square
        // size.
        assertTrue(avatar, avatar.startsWith("file:") && avatar.contains("/images/"));
        Bitmap stored = BitmapFactory.decodeFile(Uri.parse(avatar).getPath());
        assertEquals(120, stored.getWidth());
        assertEquals(120, stored.getHeight());
    }

    @Test
    public void anAvatarIsStoredOnlyWhenCroppedAndUploaded() throws Exception {
        FirebaseUser user = ana();
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(300, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Cropping cancelled: the picture stays as it was.
        EditProfileActivity edit = open(EditProfileActivity.class, new Intent());
        click(edit, R.id.editProfile_editPic);
        shadowOf(edit).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The crop activity's cancel result leaves the avatar unset even after a save.
        shadowOf(edit).receiveResult(nextStarted(), Activity.RESULT_CANCELED, null);
        click(edit, R.id.editProfile_confirmWrap);
        await(edit::isFinishing);
        assertNull(value("users/" + user.getUid() + "/avatar"));

        // The cropped picture can't be uploaded: the screen says so and stays open.
        edit = open(EditProfileActivity.class, new Intent());
        click(edit, R.id.editProfile_editPic);
        shadowOf(edit).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = nextStarted();
        UCropActivity cropper = open(UCropActivity.class, crop);
        // Deleting the crop output file makes the upload fail while the crop result still reports
        // success.
        new File(UCrop.getOutput(shadowOf(cropper).getResultIntent()).getPath()).delete();
        shadowOf(edit).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        click(edit, R.id.editProfile_confirmWrap);
        assertTrue(shows(edit.getWindow().getDecorView(), "Neočekivana pogreška pri dodavanju slike."));
        // On the failed upload the screen stays open and no avatar is stored.
        assertTrue(!edit.isFinishing() && value("users/" + user.getUid() + "/avatar") == null);
    }

    @Test
    public void aboutAndTermsScreens() {
        AboutAppActivity about = open(AboutAppActivity.class, new Intent());
        assertEquals("Licence otvorenog koda", text(about, R.id.about_app_title4));
        // The licenses text lists the libraries in use.
        assertTrue(text(about, R.id.about_app_licensesTextView).contains("Butter Knife"));
        click(about, R.id.btnBack);
        assertTrue(about.isFinishing());

        Toc terms = open(Toc.class, new Intent());
        WebView web = terms.findViewById(R.id.webView1);
        View loading = terms.findViewById(R.id.loadingView);
        assertEquals(View.VISIBLE, web.getVisibility());
        // The info text stays hidden while the web view is shown.
        assertEquals(View.INVISIBLE, terms.findViewById(R.id.infoText).getVisibility());
        assertNotNull(shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, loading.getVisibility());
        // The web view client is called by hand as if the page had loaded, since Robolectric loads
        // no page; only then is the loading view hidden.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, loading.getVisibility());
    }
}
