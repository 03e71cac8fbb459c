/*
 * Checks small PriredexUtils helpers: stripping leading request words, email validation, admin
 * mode against the user's role, and writing a feed item's order index.
 */
package com.priredex.android.util;

import com.google.firebase.auth.FirebaseUser;
import com.priredex.android.AppTestBase;
import com.priredex.android.domain.FeedItem;

import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PriredexUtilsTest extends AppTestBase {

    @Test
    public void prefixesAreStrippedAndEmailsChecked() {
        // A leading "Hoću" or "evo", in either letter case shown, is cut along with surrounding
        // spaces; "EVO " alone leaves an empty string.
        assertEquals("novi bicikl", PriredexUtils.stripPrefixes("Hoću novi bicikl "));
        assertEquals("ovde", PriredexUtils.stripPrefixes("evo ovde"));
        assertEquals("", PriredexUtils.stripPrefixes("EVO "));
        assertTrue(PriredexUtils.isValidEmail("ana@example.com"));
        assertFalse(PriredexUtils.isValidEmail("ana@"));
        assertFalse(PriredexUtils.isValidEmail(""));
    }

    @Test
    public void adminModeNeedsAnAdminUser() {
        FirebaseUser user = signIn();
        FeatureConfigs.reset(true);
        FeatureConfigs.fetchRemoteConfigs();
        PriredexUtils.setAdminMode(true);
        idle();
        // Admin mode asked for before the user is an admin reads as off.
        assertFalse(PriredexUtils.isAdminModeOn());

        put("featureConfigs/users/" + user.getUid(), Collections.singletonMap("adminUser", "true"));
        // Once adminUser is written, with no new fetch or setAdminMode call, the earlier request
        // counts, so the role is checked on each read.
        assertTrue(PriredexUtils.isAdminUser());
        assertTrue(PriredexUtils.isAdminModeOn());
        PriredexUtils.setAdminMode(false);
        assertFalse(PriredexUtils.isAdminModeOn());
    }

    @Test
    public void orderIndexIsWrittenToTheFeedItem() {
        FeedItem item = new FeedItem();
        item.setUid("d1");
        item.setOrderIndex(5L);
        PriredexUtils.updateOrderIndex(item);
        idle();
        assertEquals(5L, value("feedItems/d1/orderIndex"));
    }
}
