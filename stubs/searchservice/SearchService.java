// Stand-in for the search server (not to be had here): answers search requests from the in-memory Realtime Database.
package searchservice;

import android.util.Log;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Watches both request nodes and answers every new request under the same key of the matching
 * response node:
 * <ul>
 * <li>search/req/&lt;key&gt; {query, type "mixed"} gets search/resp/&lt;key&gt; {rowCount, contentCound,
 * creationDate, rows: [{type "disc"|"user", orderIndex, hashtagSearch, _source}]}, the explore screen's
 * SearchServerResponse; the reader sorts rows by orderIndex, highest first.</li>
 * <li>search/request/&lt;key&gt; {query, type "text"|"hashtag"|"userProfile"} gets search/response/&lt;key&gt;
 * {rowCount, rows: [{_id, _index, _type, _scrore, _source}]}, the search screen's SearchResult, shown in
 * row order.</li>
 * </ul>
 * A discussion (discussions/&lt;d&gt;) matches when every word of the query begins a word of its message
 * ("#tag" only a hashtag, a plain word also a hashtag's text); a user (users/&lt;uid&gt;) when every word
 * begins a word of "firstName lastName". Case is ignored. Best matches come first: more matching words,
 * then newer discussions, then users by name.
 */
public class SearchService {

    private static final String TAG = "SearchService";
    private static final Pattern WORD = Pattern.compile("#?[\\p{L}\\p{N}_]+");

    private final DatabaseReference root;

    private SearchService(FirebaseDatabase database) {
        this.root = database.getReference();
    }

    /** Called once, when the database is created. */
    public static void start(FirebaseDatabase database) {
        SearchService service = new SearchService(database);
        service.listen("search/req", "search/resp", true);
        service.listen("search/request", "search/response", false);
    }

    private void listen(String requestPath, String responsePath, boolean explore) {
        root.child(requestPath).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot request, String previousChildName) {
                answer(request, root.child(responsePath).child(request.getKey()), explore);
            }

            @Override
            public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
            }

            @Override
            public void onChildRemoved(DataSnapshot snapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
            }

            @Override
            public void onCancelled(DatabaseError error) {
                Log.e(TAG, "Request listener cancelled: " + error.getMessage());
            }
        });
    }

    /** Reads the data as it is now and writes the answer. */
    private void answer(DataSnapshot request, DatabaseReference responseRef, boolean explore) {
        String query = String.valueOf(request.child("query").getValue(String.class));
        String type = request.child("type").getValue(String.class);

        root.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot data) {
                try {
                    Log.v(TAG, "Answering " + request.getKey() + "; Query: " + query + "; Type: " + type);
                    if (explore) {
                        responseRef.setValue(exploreResponse(data, query));
                    } else {
                        responseRef.setValue(searchScreenResponse(data, query, type));
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error answering search! Message: " + e.getMessage(), e);
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                Log.e(TAG, "Error reading data! Message: " + error.getMessage());
            }
        });
    }

    /** SearchServerResponse: discussions and users together. */
    private Map<String, Object> exploreResponse(DataSnapshot data, String query) {
        List<String> words = words(query);
        List<Hit> discussions = findDiscussions(data, words);
        List<Hit> users = findUsers(data, words);

        List<Map<String, Object>> rows = new ArrayList<>();
        int orderIndex = discussions.size() + users.size();
        for (Hit hit : discussions) {
            rows.add(exploreRow("disc", orderIndex--, query, hit));
        }
        for (Hit hit : users) {
            rows.add(exploreRow("user", orderIndex--, query, hit));
        }

        Map<String, Object> response = new HashMap<>();
        response.put("rowCount", (long) rows.size());
        response.put("contentCound", (long) discussions.size());
        response.put("creationDate", System.currentTimeMillis());
        response.put("rows", rows);
        return response;
    }

    private Map<String, Object> exploreRow(String type, long orderIndex, String query, Hit hit) {
        Map<String, Object> row = new HashMap<>();
        row.put("type", type);
        row.put("orderIndex", orderIndex);
        row.put("hashtagSearch", query.startsWith("#"));
        row.put("_source", hit.source);
        return row;
    }

    /** SearchResult: the request's type says what is looked for; a hashtag comes without its "#". */
    private Map<String, Object> searchScreenResponse(DataSnapshot data, String query, String type) {
        List<Hit> hits;
        if ("userProfile".equals(type)) {
            hits = findUsers(data, words(query));
        } else if ("hashtag".equals(type)) {
            hits = findDiscussions(data, words("#" + query));
        } else {
            hits = findDiscussions(data, words(query));
        }

        List<Map<String, Object>> rows = new ArrayList<>();
        for (Hit hit : hits) {
            Map<String, Object> row = new HashMap<>();
            row.put("_id", hit.key);
            row.put("_index", hit.index);
            row.put("_type", hit.type);
            row.put("_scrore", (double) hit.score);
            row.put("_source", hit.source);
            rows.add(row);
        }

        Map<String, Object> response = new HashMap<>();
        response.put("rowCount", (long) rows.size());
        response.put("rows", rows);
        return response;
    }

    /** The discussion as stored, with its key as uid and the discussion item type. */
    private List<Hit> findDiscussions(DataSnapshot data, List<String> words) {
        List<Hit> hits = new ArrayList<>();
        for (DataSnapshot discussion : data.child("discussions").getChildren()) {
            int score = score(discussion.child("message").getValue(), words);
            if (score > 0 && discussion.getValue() instanceof Map) {
                @SuppressWarnings("unchecked")
                Map<String, Object> source = (Map<String, Object>) discussion.getValue();
                source.put("uid", discussion.getKey());
                source.put("itemType", "disc");
                Object creationDate = discussion.child("creationDate").getValue();
                long time = creationDate instanceof Number ? ((Number) creationDate).longValue() : 0;
                hits.add(new Hit(discussion.getKey(), "discussions", "disc", score, time, "", source));
            }
        }
        hits.sort((a, b) -> a.score != b.score ? Integer.compare(b.score, a.score) : Long.compare(b.time, a.time));
        return hits;
    }

    /**
     * uid, firstName and avatar are what the explore user cell shows; the same user as author
     * (authorUid, authorName, authorAvatarLink) is what the search screen's feed row shows.
     */
    private List<Hit> findUsers(DataSnapshot data, List<String> words) {
        List<Hit> hits = new ArrayList<>();
        for (DataSnapshot user : data.child("users").getChildren()) {
            String firstName = user.child("firstName").getValue() == null ? "" : String.valueOf(user.child("firstName").getValue());
            String lastName = user.child("lastName").getValue() == null ? "" : String.valueOf(user.child("lastName").getValue());
            String name = (firstName + " " + lastName).trim();
            int score = score(name, words);
            if (score > 0) {
                Object avatar = user.child("avatar").getValue();
                Map<String, Object> source = new HashMap<>();
                source.put("uid", user.getKey());
                source.put("firstName", firstName);
                source.put("name", name);
                source.put("avatar", avatar);
                source.put("authorUid", user.getKey());
                source.put("authorName", name);
                source.put("authorAvatarLink", avatar);
                hits.add(new Hit(user.getKey(), "users", "user", score, 0, name, source));
            }
        }
        hits.sort((a, b) -> a.score != b.score ? Integer.compare(b.score, a.score)
                : a.name.compareToIgnoreCase(b.name));
        return hits;
    }

    /** How many words of the text a query word begins; 0 unless every query word begins one. */
    private static int score(Object text, List<String> queryWords) {
        if (queryWords.isEmpty() || !(text instanceof String)) {
            return 0;
        }
        List<String> textWords = words((String) text);
        int matching = 0;
        for (String textWord : textWords) {
            for (String queryWord : queryWords) {
                if (begins(queryWord, textWord)) {
                    matching++;
                    break;
                }
            }
        }
        for (String queryWord : queryWords) {
            boolean found = false;
            for (String textWord : textWords) {
                found = found || begins(queryWord, textWord);
            }
            if (!found) {
                return 0;
            }
        }
        return matching;
    }

    private static boolean begins(String queryWord, String textWord) {
        if (queryWord.startsWith("#")) {
            return textWord.startsWith(queryWord);
        }
        return (textWord.startsWith("#") ? textWord.substring(1) : textWord).startsWith(queryWord);
    }

    /** Lower-case words (letters, digits, "_"), each with its "#" if it has one. */
    private static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        Matcher matcher = WORD.matcher(text.toLowerCase(Locale.ROOT));
        while (matcher.find()) {
            words.add(matcher.group());
        }
        return words;
    }

    private static class Hit {
        final String key;
        final String index;
        final String type;
        final int score;
        final long time;
        final String name;
        final Map<String, Object> source;

        Hit(String key, String index, String type, int score, long time, String name, Map<String, Object> source) {
            this.key = key;
            this.index = index;
            this.type = type;
            this.score = score;
            this.time = time;
            this.name = name;
            this.source = source;
        }
    }
}
