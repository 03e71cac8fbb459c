/*
 * Runs the database update tasks directly with execute and checks what they wrote, using await
 * where a write lands later and idle where nothing should be written. Each test also checks that a
 * node it never seeded, such as editorsPicks/d1, stays absent.
 */
package com.priredex.android.tasks;

import com.google.firebase.database.DatabaseError;
import com.priredex.android.AppTestBase;
import com.priredex.android.domain.FeedItem;
import com.priredex.android.domain.dto.UpdateValueTaskDto;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class TasksTest extends AppTestBase {

    /**
     * Builds a map from alternating keys and values; an odd count throws at the last key.
     */
    private static Map<String, Object> node(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Test
    public void commentsCountIsWrittenWhereTheDiscussionExists() {
        put("discussions/d1", node("message", "Hoću bicikl", "totalComments", 0));
        put("feedItems/d1", node("message", "Hoću bicikl", "totalComments", 0));
        put("discussionComments/d1/c1", node("message", "EVO jedan"));
        put("discussionComments/d1/c2", node("message", "EVO drugi"));

        // The task counts the children of discussionComments/d1, two here, and writes that count
        // to both the discussion and its feed item.
        new UpdateDiscussionCommentsNoTask().execute("d1");

        await(() -> Long.valueOf(2).equals(value("feedItems/d1/totalComments")));
        assertEquals(2L, value("discussions/d1/totalComments"));
        assertNull(value("editorsPicks/d1"));
    }

    @Test
    public void ratingsGoToTheDiscussionOrTheSolutionByItemType() {
        put("feedItems/d1", node("upvotes", 1));
        FeedItem discussion = new FeedItem();
        discussion.setUid("d1");
        discussion.setItemType("disc");
        discussion.setUpvotes(2);
        // Item type "disc" sends upvotes to discussions and feedItems under the item's uid, "sol"
        // to discussionComments under its discussionUid and own uid, and "comm" to no place
        // checked here.
        new UpdateDiscussionRatingsTask().execute(discussion);
        await(() -> Long.valueOf(2).equals(value("feedItems/d1/upvotes")));
        assertEquals(2L, value("discussions/d1/upvotes"));
        assertNull(value("editorsPicks/d1"));

        FeedItem solution = new FeedItem();
        solution.setUid("s1");
        solution.setDiscussionUid("d1");
        solution.setItemType("sol");
        solution.setUpvotes(5);
        new UpdateDiscussionRatingsTask().execute(solution);
        await(() -> Long.valueOf(5).equals(value("discussionComments/d1/s1/upvotes")));

        FeedItem other = new FeedItem();
        other.setUid("x1");
        other.setItemType("comm");
        other.setUpvotes(9);
        new UpdateDiscussionRatingsTask().execute(other);
        // idle stands in for await, since here there is no write to wait for.
        idle();
        assertNull(value("discussions/x1"));
    }

    @Test
    public void valueIsSetOnlyOnAnExistingNodeAndTheCallerHears() {
        // A one-element array lets the anonymous callback set a flag the test reads, as captured
        // locals must be effectively final.
        final boolean[] success = {false};
        IUpdateTaskAware callback = new IUpdateTaskAware() {
            @Override
            public void onSuccess() {
                success[0] = true;
            }

            @Override
            public void onError(DatabaseError error) {
            }
        };
        put("discussions/d1", node("message", "Hoću"));

        new UpdateValueIfExistsTask().execute(new UpdateValueTaskDto("Hoću more", "discussions/d1", "message", callback));
        // Targets a node never seeded and passes no callback; editorsPicks/d1 must stay absent.
        new UpdateValueIfExistsTask().execute(new UpdateValueTaskDto("Hoću more", "editorsPicks/d1", "message"));
        await(() -> success[0]);

        assertEquals("Hoću more", value("discussions/d1/message"));
        assertNull(value("editorsPicks/d1"));
    }
}
