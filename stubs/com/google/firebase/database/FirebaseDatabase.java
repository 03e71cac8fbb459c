// Stand-in for Firebase Realtime Database (not served here): in-memory tree.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.database.core.utilities.encoding.CustomClassMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * One database per process, held in memory. The tree is made of TreeMaps (children in key order)
 * with Long, Double, String and Boolean leaves; a node without children does not exist. Nodes are
 * never changed in place: a write replaces the maps along its path, so a snapshot keeps the data
 * it was taken from. Listeners are told on the main thread, never inside the call that wrote.
 * Writing null at the root (getReference().setValue(null)) empties the whole database.
 */
public class FirebaseDatabase {

    private static final Pattern INVALID_KEY = Pattern.compile("[\\[\\].#$/\\u0000-\\u001F\\u007F]");
    private static final Object NOT_READ = new Object();

    private static FirebaseDatabase instance;

    private Object root;
    /** What the client knows about itself: ".info/connected" is always true. */
    private final TreeMap<String, Object> info = new TreeMap<>(Query.KEY_ORDER);
    private final List<EventRegistration> registrations = new ArrayList<>();
    private boolean used;

    private FirebaseDatabase() {
        info.put("connected", true);
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
            searchservice.SearchService.start(instance);
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return getReference("");
    }

    public DatabaseReference getReference(String path) {
        Query.validatePath(path, true);
        synchronized (this) {
            used = true;
        }
        return new DatabaseReference(this, Query.normalizePath(path));
    }

    /** Nothing is stored on disk either way; like the real one, it may only be called before first use. */
    public synchronized void setPersistenceEnabled(boolean isEnabled) {
        if (used) {
            throw new DatabaseException("Calls to setPersistenceEnabled() must be made before any other usage of "
                    + "FirebaseDatabase instance.");
        }
    }

    void write(String path, Object value, Runnable onComplete) {
        Object node = toNode(CustomClassMapper.convertToPlainJavaTypes(value));
        synchronized (this) {
            root = replace(root, path.isEmpty() ? new String[0] : path.split("/"), 0, node);
            for (EventRegistration registration : registrations) {
                raiseEvents(registration);
            }
            postToMainThread(onComplete);
        }
    }

    synchronized void addEventRegistration(Query query, ValueEventListener valueListener,
                                           ChildEventListener childListener, boolean once) {
        EventRegistration registration = new EventRegistration(query, valueListener, childListener, once);
        registrations.add(registration);
        raiseEvents(registration);
    }

    /** Removing from a plain location also removes the listener from the queries on it. */
    synchronized void removeEventRegistration(Query query, Object listener) {
        for (Iterator<EventRegistration> it = registrations.iterator(); it.hasNext(); ) {
            EventRegistration registration = it.next();
            if ((registration.valueListener == listener || registration.childListener == listener)
                    && registration.query.path.equals(query.path)
                    && (query.isDefault() || registration.query.spec().equals(query.spec()))) {
                registration.active = false;
                it.remove();
            }
        }
    }

    /** Compares what the registration's query sees now with what it saw last and posts the difference. */
    private void raiseEvents(EventRegistration registration) {
        if (registration.once && registration.lastNode != NOT_READ) {
            return;
        }
        Object node = read(registration.query.path);
        if (node == registration.lastNode) {
            return;
        }
        boolean first = registration.lastNode == NOT_READ;
        registration.lastNode = node;
        Object view = registration.query.view(node);
        if (!first && Objects.equals(view, registration.lastView)) {
            return;
        }
        Object before = registration.lastView;
        registration.lastView = view;
        DatabaseReference ref = registration.query.getRef();
        if (registration.valueListener != null) {
            DataSnapshot snapshot = new DataSnapshot(ref, view);
            postToMainThread(() -> {
                if (stillListening(registration)) {
                    registration.valueListener.onDataChange(snapshot);
                }
            });
        } else {
            List<Runnable> events = childEvents(registration, ref, children(before), children(view));
            if (!events.isEmpty()) {
                postToMainThread(() -> {
                    for (Runnable event : events) {
                        if (stillListening(registration)) {
                            event.run();
                        }
                    }
                });
            }
        }
    }

    /** False once removed; a single-value registration is removed by its one delivery. */
    private synchronized boolean stillListening(EventRegistration registration) {
        if (registration.once && registration.active) {
            registration.active = false;
            registrations.remove(registration);
            return true;
        }
        return registration.active;
    }

    /** In Firebase's order: removed, added, moved, changed; previous keys are those of the new order. */
    private static List<Runnable> childEvents(EventRegistration registration, DatabaseReference ref,
                                              Map<String, Object> before, Map<String, Object> after) {
        ChildEventListener listener = registration.childListener;
        List<Runnable> removed = new ArrayList<>();
        List<Runnable> added = new ArrayList<>();
        List<Runnable> moved = new ArrayList<>();
        List<Runnable> changed = new ArrayList<>();
        for (Map.Entry<String, Object> child : before.entrySet()) {
            if (!after.containsKey(child.getKey())) {
                DataSnapshot snapshot = new DataSnapshot(ref.child(child.getKey()), child.getValue());
                removed.add(() -> listener.onChildRemoved(snapshot));
            }
        }
        String previousKey = null;
        for (Map.Entry<String, Object> child : after.entrySet()) {
            String previous = previousKey;
            Object old = before.get(child.getKey());
            DataSnapshot snapshot = new DataSnapshot(ref.child(child.getKey()), child.getValue());
            if (old == null) {
                added.add(() -> listener.onChildAdded(snapshot, previous));
            } else if (!old.equals(child.getValue())) {
                Query query = registration.query;
                if (!Objects.equals(query.indexValue(old), query.indexValue(child.getValue()))) {
                    moved.add(() -> listener.onChildMoved(snapshot, previous));
                }
                changed.add(() -> listener.onChildChanged(snapshot, previous));
            }
            previousKey = child.getKey();
        }
        removed.addAll(added);
        removed.addAll(moved);
        removed.addAll(changed);
        return removed;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> children(Object view) {
        return view instanceof Map ? (Map<String, Object>) view : Collections.emptyMap();
    }

    private Object read(String path) {
        if (path.equals(".info") || path.startsWith(".info/")) {
            return nodeAt(info, path.substring(".info".length()));
        }
        return nodeAt(root, path);
    }

    /** The node at a path below the given node; null when there is none. */
    static Object nodeAt(Object node, String path) {
        for (String key : path.split("/")) {
            if (key.isEmpty()) {
                continue;
            }
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    /** A copy of the node with the value put at keys[index..]; null when nothing is left. */
    @SuppressWarnings("unchecked")
    private static Object replace(Object node, String[] keys, int index, Object value) {
        if (index == keys.length) {
            return value;
        }
        TreeMap<String, Object> children = node instanceof TreeMap
                ? new TreeMap<>((SortedMap<String, Object>) node)
                : new TreeMap<>(Query.KEY_ORDER);
        Object child = replace(children.get(keys[index]), keys, index + 1, value);
        if (child == null) {
            children.remove(keys[index]);
        } else {
            children.put(keys[index], child);
        }
        return children.isEmpty() ? null : children;
    }

    /**
     * Turns plain Java values (maps, lists, numbers, strings, booleans) into tree nodes: lists
     * become children "0", "1", ...; nulls and empty maps vanish; whole numbers are stored as Long
     * and others as Double; ServerValue.TIMESTAMP becomes the current time.
     */
    static Object toNode(Object value) {
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            if (map.containsKey(".sv")) {
                return System.currentTimeMillis();
            }
            TreeMap<String, Object> children = new TreeMap<>(Query.KEY_ORDER);
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                String key = (String) entry.getKey();
                if (key.isEmpty() || INVALID_KEY.matcher(key).find()) {
                    throw new DatabaseException("Invalid key: " + key
                            + ". Keys must not contain '/', '.', '#', '$', '[', or ']'");
                }
                Object child = toNode(entry.getValue());
                if (child != null) {
                    children.put(key, child);
                }
            }
            return children.isEmpty() ? null : children;
        }
        if (value instanceof List) {
            TreeMap<String, Object> children = new TreeMap<>(Query.KEY_ORDER);
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                Object child = toNode(list.get(i));
                if (child != null) {
                    children.put(String.valueOf(i), child);
                }
            }
            return children.isEmpty() ? null : children;
        }
        if (value instanceof Double) {
            double number = (Double) value;
            if (number == Math.rint(number) && number >= -0x1p63 && number < 0x1p63) {
                return (long) number;
            }
        }
        return value;
    }

    static void postToMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static final class EventRegistration {
        final Query query;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        final boolean once;
        boolean active = true;
        /** The node at the query's location when last read, to skip unchanged locations quickly. */
        Object lastNode = NOT_READ;
        /** What the query saw then. */
        Object lastView;

        EventRegistration(Query query, ValueEventListener valueListener, ChildEventListener childListener,
                          boolean once) {
            this.query = query;
            this.valueListener = valueListener;
            this.childListener = childListener;
            this.once = once;
        }
    }
}
