// Stand-in for Firebase Realtime Database (not served here): a location with an order, a range and a limit.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Immutable: each constraint returns a new Query. A query's children come in Firebase order: by
 * the ordering child's value (missing first, then false, true, numbers, strings, objects), ties
 * and plain locations by key (integer keys numerically, before the other keys, which sort as
 * strings).
 */
public class Query {

    private static final Pattern INVALID_PATH = Pattern.compile("[\\[\\].#$]");
    private static final Pattern INT_KEY = Pattern.compile("-?(0|[1-9][0-9]{0,9})");

    static final Comparator<String> KEY_ORDER = (a, b) -> {
        if (a.equals(b)) {
            return 0;
        }
        Integer intA = intKey(a);
        Integer intB = intKey(b);
        if (intA != null && intB != null) {
            return Integer.compare(intA, intB);
        }
        if (intA != null) {
            return -1;
        }
        if (intB != null) {
            return 1;
        }
        return a.compareTo(b);
    };

    final FirebaseDatabase database;
    /** Segments joined by '/', "" for the root. */
    final String path;

    /** Path of the child whose value orders the children; null orders by key. */
    private String orderByChild;
    private boolean hasStart;
    private Object startValue;
    private String startKey;
    private boolean hasEnd;
    private Object endValue;
    private String endKey;
    private int limit;
    private boolean limitFromLast;

    Query(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    private Query copy() {
        Query query = new Query(database, path);
        query.orderByChild = orderByChild;
        query.hasStart = hasStart;
        query.startValue = startValue;
        query.startKey = startKey;
        query.hasEnd = hasEnd;
        query.endValue = endValue;
        query.endKey = endKey;
        query.limit = limit;
        query.limitFromLast = limitFromLast;
        return query;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addEventRegistration(this, listener, null, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.addEventRegistration(this, listener, null, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.addEventRegistration(this, null, listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.removeEventRegistration(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.removeEventRegistration(this, listener);
    }

    /** The data is always held in memory, so there is nothing to keep. */
    public void keepSynced(boolean keepSynced) {
    }

    /**
     * A second orderBy replaces the first here, while Firebase throws when orderBy calls are
     * combined.
     */
    public Query orderByChild(String path) {
        validatePath(path, false);
        Query query = copy();
        query.orderByChild = normalizePath(path);
        return query;
    }

    /**
     * A second start replaces the first here, while Firebase throws when startAt or equalTo is
     * called twice.
     */
    public Query startAt(double value, String key) {
        Query query = copy();
        query.hasStart = true;
        query.startValue = value;
        query.startKey = key;
        return query;
    }

    public Query equalTo(String value) {
        return equalTo((Object) value);
    }

    public Query equalTo(boolean value) {
        return equalTo((Object) value);
    }

    /**
     * Overwrites any start or end already set, while Firebase throws when equalTo is combined with
     * startAt or another equalTo.
     */
    private Query equalTo(Object value) {
        Query query = copy();
        query.hasStart = true;
        query.startValue = value;
        query.startKey = null;
        query.hasEnd = true;
        query.endValue = value;
        query.endKey = null;
        return query;
    }

    /**
     * A second limit replaces the first here, while Firebase throws on a query that already has a
     * limit.
     */
    public Query limitToLast(int limit) {
        if (limit <= 0) {
            throw new IllegalArgumentException("Limit must be a positive integer!");
        }
        Query query = copy();
        query.limit = limit;
        query.limitFromLast = true;
        return query;
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(database, path);
    }

    /** A plain location: no order, range or limit. */
    boolean isDefault() {
        return orderByChild == null && !hasStart && !hasEnd && limit == 0;
    }

    /** Equal for queries on the same location with the same constraints. */
    String spec() {
        return path + "?orderByChild=" + orderByChild
                + "&start=" + (hasStart ? describe(startValue) + "," + startKey : "-")
                + "&end=" + (hasEnd ? describe(endValue) + "," + endKey : "-")
                + "&limit=" + limit + (limitFromLast ? "last" : "first");
    }

    private static String describe(Object value) {
        return value == null ? "null" : value.getClass().getSimpleName() + ":" + value;
    }

    /**
     * What this query sees of the node at its location: the node itself for a plain location,
     * otherwise the matching children in query order (null when none match).
     */
    Object view(Object node) {
        if (isDefault()) {
            return node;
        }
        if (!(node instanceof Map)) {
            return null;
        }
        @SuppressWarnings("unchecked")
        List<Map.Entry<String, Object>> children = new ArrayList<>(((Map<String, Object>) node).entrySet());
        children.sort((a, b) -> compareChildren(a.getKey(), a.getValue(), b.getKey(), b.getValue()));
        List<Map.Entry<String, Object>> inRange = new ArrayList<>();
        for (Map.Entry<String, Object> child : children) {
            if (afterStart(child.getKey(), child.getValue()) && beforeEnd(child.getKey(), child.getValue())) {
                inRange.add(child);
            }
        }
        if (limit > 0 && inRange.size() > limit) {
            inRange = limitFromLast
                    ? inRange.subList(inRange.size() - limit, inRange.size())
                    : inRange.subList(0, limit);
        }
        if (inRange.isEmpty()) {
            return null;
        }
        LinkedHashMap<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : inRange) {
            result.put(child.getKey(), child.getValue());
        }
        return result;
    }

    /** The value a child is ordered by; null (as for a missing child) when ordering by key. */
    Object indexValue(Object child) {
        return orderByChild == null ? null : FirebaseDatabase.nodeAt(child, orderByChild);
    }

    private int compareChildren(String keyA, Object childA, String keyB, Object childB) {
        int result = compareValues(indexValue(childA), indexValue(childB));
        return result != 0 ? result : KEY_ORDER.compare(keyA, keyB);
    }

    private boolean afterStart(String key, Object child) {
        if (!hasStart) {
            return true;
        }
        int result = compareValues(indexValue(child), startValue);
        if (result == 0 && startKey != null) {
            result = KEY_ORDER.compare(key, startKey);
        }
        return result >= 0;
    }

    private boolean beforeEnd(String key, Object child) {
        if (!hasEnd) {
            return true;
        }
        int result = compareValues(indexValue(child), endValue);
        if (result == 0 && endKey != null) {
            result = KEY_ORDER.compare(key, endKey);
        }
        return result <= 0;
    }

    /** Firebase value order: missing, false, true, numbers, strings, objects. */
    static int compareValues(Object a, Object b) {
        int rankA = rank(a);
        int rankB = rank(b);
        if (rankA != rankB) {
            return Integer.compare(rankA, rankB);
        }
        if (a instanceof Boolean) {
            return Boolean.compare((Boolean) a, (Boolean) b);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return 1;
        }
        if (value instanceof Number) {
            return 2;
        }
        if (value instanceof String) {
            return 3;
        }
        return 4;
    }

    /** The key as an int when it is written as one (no leading zeros), else null. */
    static Integer intKey(String key) {
        if (!INT_KEY.matcher(key).matches() || key.equals("-0")) {
            return null;
        }
        long value = Long.parseLong(key);
        return value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE ? (int) value : null;
    }

    static void validatePath(String pathString, boolean fromRoot) {
        String checked = pathString;
        if (fromRoot) {
            checked = checked.replaceFirst("^/?\\.info", "");
        }
        if (INVALID_PATH.matcher(checked).find()) {
            throw new DatabaseException("Invalid Firebase Database path: " + pathString
                    + ". Firebase Database paths must not contain '.', '#', '$', '[', or ']'");
        }
    }

    /** Drops empty segments, so "/a//b/" is "a/b". */
    static String normalizePath(String pathString) {
        StringBuilder result = new StringBuilder();
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                if (result.length() > 0) {
                    result.append('/');
                }
                result.append(segment);
            }
        }
        return result.toString();
    }
}
