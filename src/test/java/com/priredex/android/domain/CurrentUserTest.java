/*
 * Tests CurrentUser.refresh against the users/<uid> record. The refresh() helper clears the
 * result, passes a callback that stores the success flag and message, and waits until that
 * callback has run. One test reads back the record's fields; the other covers the two failure
 * messages.
 */
package com.priredex.android.domain;

import com.google.firebase.auth.FirebaseUser;
import com.priredex.android.AppTestBase;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CurrentUserTest extends AppTestBase {

    /**
     * null means the callback has not fired yet, and await polls on exactly that.
     */
    private Boolean successful;
    private String message;

    private void refresh() {
        // The flag is cleared first so that a result left over from an earlier call cannot satisfy
        // the wait.
        successful = null;
        CurrentUser.getInstance().refresh((b, m) -> {
            successful = b;
            message = m;
        });
        await(() -> successful != null);
    }

    @Test
    public void refreshReadsTheUsersRecord() {
        FirebaseUser user = signIn();
        Map<String, Object> record = new HashMap<>();
        record.put("firstName", "Ana");
        record.put("about", "o meni");
        // Stored as a number and read back through getLoginVerificationNeeded as the int 2.
        record.put("loginVerificationNeeded", 2);
        put("users/" + user.getUid(), record);

        refresh();

        assertTrue(successful);
        CurrentUser current = CurrentUser.getInstance();
        assertEquals(user.getUid(), current.getUid());
        assertEquals("Ana", current.getFirstName());
        assertEquals("o meni", current.getAbout());
        assertEquals(2, current.getLoginVerificationNeeded());
        // The original email comes from the signed-in FirebaseUser, because the seeded record has
        // no email field.
        assertEquals(user.getEmail(), current.getOriginalEmail());
    }

    @Test
    public void refreshFailsWithoutRecordOrUser() {
        // The user is signed in but has no users record, which gives the first message. After
        // signOut there is no user at all, which gives the second.
        signIn();
        refresh();
        assertFalse(successful);
        assertEquals("User does not exist", message);

        com.google.firebase.auth.FirebaseAuth.getInstance().signOut();
        refresh();
        assertFalse(successful);
        assertEquals("User is NULL", message);
    }
}
