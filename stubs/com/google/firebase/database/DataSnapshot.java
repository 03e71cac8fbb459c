// Stand-in for Firebase Realtime Database (not served here): the data at a location or query at one moment.
package com.google.firebase.database;

import com.google.firebase.database.core.utilities.encoding.CustomClassMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final DatabaseReference ref;
    /** A tree node (never changed once made); for a query, its matching children in query order. */
    private final Object node;

    DataSnapshot(DatabaseReference ref, Object node) {
        this.ref = ref;
        this.node = node;
    }

    public boolean exists() {
        return node != null;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    /**
     * The data as Long, Double, String, Boolean, HashMap or ArrayList (children keyed 0, 1, ... with
     * fewer than half of the indexes missing read as a list); null when there is none.
     */
    public Object getValue() {
        return toPlainValue(node);
    }

    public <T> T getValue(Class<T> valueType) {
        return CustomClassMapper.convertToCustomClass(getValue(), valueType);
    }

    public <T> T getValue(GenericTypeIndicator<T> typeIndicator) {
        return CustomClassMapper.convertToCustomClass(getValue(), typeIndicator);
    }

    public DataSnapshot child(String path) {
        DatabaseReference childRef = ref.child(path);
        return new DataSnapshot(childRef, FirebaseDatabase.nodeAt(node, path));
    }

    /** The children in key order, or in the query's order for a query's snapshot. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> child : ((Map<?, ?>) node).entrySet()) {
                children.add(new DataSnapshot(ref.child((String) child.getKey()), child.getValue()));
            }
        }
        return children;
    }

    public long getChildrenCount() {
        return node instanceof Map ? ((Map<?, ?>) node).size() : 0;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + getValue() + " }";
    }

    private static Object toPlainValue(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<?, ?> children = (Map<?, ?>) node;
        HashMap<String, Object> map = new HashMap<>();
        boolean allIndexes = true;
        int maxIndex = -1;
        for (Map.Entry<?, ?> child : children.entrySet()) {
            String key = (String) child.getKey();
            map.put(key, toPlainValue(child.getValue()));
            Integer index = Query.intKey(key);
            if (index != null && index >= 0) {
                maxIndex = Math.max(maxIndex, index);
            } else {
                allIndexes = false;
            }
        }
        if (allIndexes && maxIndex < 2 * children.size()) {
            List<Object> list = new ArrayList<>(maxIndex + 1);
            for (int i = 0; i <= maxIndex; i++) {
                list.add(map.get(String.valueOf(i)));
            }
            return list;
        }
        return map;
    }
}
