/*
 * Tests UserReactionListener_v2 and DecrementIntValueListener by adding each one with
 * addListenerForSingleValueEvent on a path under root(). row() builds an IUserReactionButtonsAware
 * that gives the listener one LeftImgButton, a FeedItem, the signed-in user and a view tag of 7.
 * Each test seeds values with put and runs the read with idle or await. It then checks the
 * button's active state and label, and the database paths that clicks on the button write.
 */
package com.priredex.android.common;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.priredex.android.AppTestBase;
import com.priredex.android.R;
import com.priredex.android.common.firebase.DecrementIntValueListener;
import com.priredex.android.common.firebase.UserReactionListener_v2;
import com.priredex.android.custom.ILabelledSwitchButton;
import com.priredex.android.custom.IUserReactionButtonsAware;
import com.priredex.android.custom.LeftImgButton;
import com.priredex.android.domain.CurrentUser;
import com.priredex.android.domain.FeedItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class UserReactionListenerTest extends AppTestBase {

    /** A feed row as UserReactionListener_v2 sees it: one reaction button and its item. */
    private static IUserReactionButtonsAware row(final LeftImgButton button, final FeedItem item, final FirebaseUser user) {
        return new IUserReactionButtonsAware() {
            public ILabelledSwitchButton getReaction1Button() {
                return button;
            }

            public FeedItem getLoadedItem() {
                return item;
            }

            public DatabaseReference getDbRootNodeRef() {
                return root();
            }

            public FirebaseUser getFirebaseUser() {
                return user;
            }

            // The tag is fixed at 7. The tests pass 7 to the listener for the row they expect it
            // to update, and 8 for the row they expect it to leave alone.
            public long getViewTag() {
                return 7;
            }
        };
    }

    @Test
    public void upvoteTogglesTheRatingCountAndNotification() {
        FirebaseUser user = signIn();
        // The user record is refreshed before the click that writes the vote. The second test
        // never clicks and skips this call.
        CurrentUser.getInstance().refresh();
        FeedItem item = new FeedItem();
        item.setUid("d1");
        item.setItemType("disc");
        item.setAuthorUid("author");
        // The counter and the label both start at 3, so one click should make them 4 and a second
        // click should bring them back to 3.
        put("feedItems/d1/upvotes", 3);
        LeftImgButton button = new LeftImgButton(RuntimeEnvironment.getApplication(), null);
        button.setLabel("3");
        root().child("discussionRatings/d1/" + user.getUid())
                .addListenerForSingleValueEvent(new UserReactionListener_v2(row(button, item, user), 7, "list"));
        // Nothing is stored under discussionRatings yet, so the single read finds no vote and the
        // button starts inactive.
        idle();
        assertFalse(button.isActive());

        // The click goes to the roundedBtnAnim child inside the button. The counter is written
        // asynchronously, so the test awaits the value 4 rather than idling once.
        button.findViewById(R.id.roundedBtnAnim).performClick();
        await(() -> Long.valueOf(4).equals(value("feedItems/d1/upvotes")));
        assertTrue(button.isActive());
        assertEquals("4", button.getLabelString());
        // An upvote is stored as 0 under the user's rating key. The notification path checked
        // below joins "d1" and the uid with no slash between them.
        assertEquals(0L, value("discussionRatings/d1/" + user.getUid()));
        assertEquals(true, value("subscribedDiscussionUsers/d1/" + user.getUid()));
        assertEquals("author", value("pendingNotifications/d1" + user.getUid() + "/recipientUid"));

        // A second click undoes the vote: the counter returns to 3 and the rating key is removed.
        button.findViewById(R.id.roundedBtnAnim).performClick();
        await(() -> Long.valueOf(3).equals(value("feedItems/d1/upvotes")));
        assertFalse(button.isActive());
        assertNull(value("discussionRatings/d1/" + user.getUid()));
    }

    @Test
    public void aStoredVoteShowsActiveAndOtherRowsAreLeftAlone() {
        FirebaseUser user = signIn();
        FeedItem item = new FeedItem();
        item.setUid("d1");
        item.setItemType("disc");
        // A stored rating of 0 is the vote the listener must show as active on the row it was
        // built for.
        put("discussionRatings/d1/" + user.getUid(), 0);
        LeftImgButton button = new LeftImgButton(RuntimeEnvironment.getApplication(), null);
        LeftImgButton recycled = new LeftImgButton(RuntimeEnvironment.getApplication(), null);

        root().child("discussionRatings/d1/" + user.getUid())
                .addListenerForSingleValueEvent(new UserReactionListener_v2(row(button, item, user), 7, "list"));
        root().child("discussionRatings/d1/" + user.getUid())
                .addListenerForSingleValueEvent(new UserReactionListener_v2(row(recycled, item, user), 8, "list"));
        idle();

        assertTrue(button.isActive());
        assertFalse(recycled.isActive());
    }

    @Test
    public void decrementLowersACounterAndLeavesAMissingOneAtZero() {
        put("feedItems/d1/upvotes", 3);
        // upvotes starts at 3 and drops to 2. downvotes was never written, and the test expects it
        // to end up as 0 rather than -1.
        root().child("feedItems/d1/upvotes").addListenerForSingleValueEvent(new DecrementIntValueListener());
        root().child("feedItems/d1/downvotes").addListenerForSingleValueEvent(new DecrementIntValueListener());
        idle();
        assertEquals(2L, value("feedItems/d1/upvotes"));
        assertEquals(0L, value("feedItems/d1/downvotes"));
    }
}
