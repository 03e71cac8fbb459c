// Stand-in for FirebaseUI database (not served here): a RecyclerView adapter that mirrors a live query.
package com.firebase.ui.database;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.firebase.ui.common.ChangeEventType;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the query's children (or, for an indexed query, the joined dataRef.child(key) values) in
 * the query's order while listening, and tells the RecyclerView about each change.
 */
public abstract class FirebaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements LifecycleObserver {

    private static final String TAG = "FirebaseRecyclerAdapter";

    private final FirebaseRecyclerOptions<T> options;
    /** The rows shown, in order. */
    private final List<DataSnapshot> snapshots = new ArrayList<>();
    private boolean listening;

    // Indexed query only: the keys in query order, the loaded rows and one listener per key.
    private final List<String> keys = new ArrayList<>();
    private final Map<String, DataSnapshot> loaded = new HashMap<>();
    private final Map<String, ValueEventListener> dataListeners = new HashMap<>();

    private final ChildEventListener queryListener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
            int index = indexAfter(previousChildName);
            snapshots.add(index, snapshot);
            FirebaseRecyclerAdapter.this.onChildChanged(ChangeEventType.ADDED, snapshot, index, -1);
        }

        @Override
        public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
            int index = indexOfKey(snapshot.getKey());
            if (index >= 0) {
                snapshots.set(index, snapshot);
                FirebaseRecyclerAdapter.this.onChildChanged(ChangeEventType.CHANGED, snapshot, index, -1);
            }
        }

        @Override
        public void onChildRemoved(DataSnapshot snapshot) {
            int index = indexOfKey(snapshot.getKey());
            if (index >= 0) {
                snapshots.remove(index);
                FirebaseRecyclerAdapter.this.onChildChanged(ChangeEventType.REMOVED, snapshot, -1, index);
            }
        }

        @Override
        public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
            int from = indexOfKey(snapshot.getKey());
            if (from < 0) {
                return;
            }
            snapshots.remove(from);
            int to = indexAfter(previousChildName);
            snapshots.add(to, snapshot);
            FirebaseRecyclerAdapter.this.onChildChanged(ChangeEventType.MOVED, snapshot, to, from);
        }

        @Override
        public void onCancelled(DatabaseError error) {
            Log.w(TAG, "Query cancelled: " + error.getMessage());
        }
    };

    private final ChildEventListener keyListener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot keySnapshot, String previousChildName) {
            final String key = keySnapshot.getKey();
            keys.add(previousChildName == null ? 0 : keys.indexOf(previousChildName) + 1, key);
            ValueEventListener dataListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    onJoinedData(key, snapshot);
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    Log.w(TAG, "Indexed data cancelled for key " + key + ": " + error.getMessage());
                }
            };
            dataListeners.put(key, dataListener);
            options.dataRef.child(key).addValueEventListener(dataListener);
        }

        @Override
        public void onChildChanged(DataSnapshot keySnapshot, String previousChildName) {
            // The joined row does not depend on the index value.
        }

        @Override
        public void onChildRemoved(DataSnapshot keySnapshot) {
            String key = keySnapshot.getKey();
            ValueEventListener dataListener = dataListeners.remove(key);
            if (dataListener != null) {
                options.dataRef.child(key).removeEventListener(dataListener);
            }
            if (loaded.containsKey(key)) {
                int index = rowIndexOfKey(key);
                DataSnapshot removed = snapshots.remove(index);
                loaded.remove(key);
                FirebaseRecyclerAdapter.this.onChildChanged(ChangeEventType.REMOVED, removed, -1, index);
            }
            keys.remove(key);
        }

        @Override
        public void onChildMoved(DataSnapshot keySnapshot, String previousChildName) {
            String key = keySnapshot.getKey();
            int from = loaded.containsKey(key) ? rowIndexOfKey(key) : -1;
            keys.remove(key);
            keys.add(previousChildName == null ? 0 : keys.indexOf(previousChildName) + 1, key);
            if (from >= 0) {
                int to = rowIndexOfKey(key);
                snapshots.add(to, snapshots.remove(from));
                FirebaseRecyclerAdapter.this.onChildChanged(ChangeEventType.MOVED, snapshots.get(to), to, from);
            }
        }

        @Override
        public void onCancelled(DatabaseError error) {
            Log.w(TAG, "Index query cancelled: " + error.getMessage());
        }
    };

    public FirebaseRecyclerAdapter(FirebaseRecyclerOptions<T> options) {
        this.options = options;
        if (options.owner != null) {
            options.owner.getLifecycle().addObserver(this);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void startListening() {
        if (listening) {
            return;
        }
        listening = true;
        options.query.addChildEventListener(options.dataRef == null ? queryListener : keyListener);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void stopListening() {
        if (!listening) {
            return;
        }
        listening = false;
        if (options.dataRef == null) {
            options.query.removeEventListener(queryListener);
        } else {
            options.query.removeEventListener(keyListener);
            for (Map.Entry<String, ValueEventListener> entry : dataListeners.entrySet()) {
                options.dataRef.child(entry.getKey()).removeEventListener(entry.getValue());
            }
            dataListeners.clear();
            keys.clear();
            loaded.clear();
        }
        snapshots.clear();
        notifyDataSetChanged();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void cleanup(LifecycleOwner source) {
        source.getLifecycle().removeObserver(this);
    }

    public T getItem(int position) {
        return snapshots.get(position).getValue(options.modelClass);
    }

    public DatabaseReference getRef(int position) {
        return snapshots.get(position).getRef();
    }

    @Override
    public int getItemCount() {
        return snapshots.size();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindViewHolder(holder, position, getItem(position));
    }

    protected abstract void onBindViewHolder(VH holder, int position, T model);

    /** Tells the RecyclerView about one change of the rows; subclasses may announce more. */
    public void onChildChanged(ChangeEventType type, DataSnapshot snapshot, int newIndex, int oldIndex) {
        switch (type) {
            case ADDED:
                notifyItemInserted(newIndex);
                break;
            case CHANGED:
                notifyItemChanged(newIndex);
                break;
            case REMOVED:
                // Reads the removed position from oldIndex, where this stub's removals put it;
                // FirebaseUI passes it as newIndex with oldIndex -1, so an override written
                // against the library gets the index swapped.
                notifyItemRemoved(oldIndex);
                break;
            case MOVED:
                notifyItemMoved(oldIndex, newIndex);
                break;
        }
    }

    private void onJoinedData(String key, DataSnapshot snapshot) {
        if (!keys.contains(key)) {
            return;
        }
        boolean shown = loaded.containsKey(key);
        if (snapshot.exists()) {
            loaded.put(key, snapshot);
            int index = rowIndexOfKey(key);
            if (shown) {
                snapshots.set(index, snapshot);
                onChildChanged(ChangeEventType.CHANGED, snapshot, index, -1);
            } else {
                snapshots.add(index, snapshot);
                onChildChanged(ChangeEventType.ADDED, snapshot, index, -1);
            }
        } else if (shown) {
            int index = rowIndexOfKey(key);
            loaded.remove(key);
            snapshots.remove(index);
            onChildChanged(ChangeEventType.REMOVED, snapshot, -1, index);
        }
    }

    /** Row position of a key of the index: the loaded keys before it. */
    private int rowIndexOfKey(String key) {
        int index = 0;
        for (String k : keys) {
            if (k.equals(key)) {
                break;
            }
            if (loaded.containsKey(k)) {
                index++;
            }
        }
        return index;
    }

    private int indexOfKey(String key) {
        for (int i = 0; i < snapshots.size(); i++) {
            if (snapshots.get(i).getKey().equals(key)) {
                return i;
            }
        }
        return -1;
    }

    private int indexAfter(String previousChildName) {
        return previousChildName == null ? 0 : indexOfKey(previousChildName) + 1;
    }
}
