// Stand-in for RxFirebase2 (not served here): joins the children keys of index queries to a data node.
package durdinapps.rxfirebase2;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class RxFirebaseQuery {

    private DatabaseReference from;
    private Query[] whereRefs;

    private RxFirebaseQuery() {
    }

    /** A new query builder each time. */
    public static RxFirebaseQuery getInstance() {
        return new RxFirebaseQuery();
    }

    /** Reads from.child(key) for every child key of the whereRefs. */
    public RxFirebaseQuery filterByRefs(DatabaseReference from, Query... whereRefs) {
        this.from = from;
        this.whereRefs = whereRefs;
        return this;
    }

    /** One read of every where-ref, then one read of each key found; existing rows in key order. */
    public Single<List<DataSnapshot>> asList() {
        final DatabaseReference from = this.from;
        final Query[] whereRefs = this.whereRefs;
        return Single.create(new SingleOnSubscribe<List<DataSnapshot>>() {
            @Override
            public void subscribe(final SingleEmitter<List<DataSnapshot>> emitter) {
                readKeys(from, whereRefs, 0, new LinkedHashSet<String>(), emitter);
            }
        });
    }

    private static void readKeys(final DatabaseReference from, final Query[] whereRefs, final int index,
                                 final Set<String> keys, final SingleEmitter<List<DataSnapshot>> emitter) {
        if (index == whereRefs.length) {
            readRows(from, new ArrayList<>(keys), 0, new ArrayList<DataSnapshot>(), emitter);
            return;
        }
        whereRefs[index].addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot child : snapshot.getChildren()) {
                    keys.add(child.getKey());
                }
                readKeys(from, whereRefs, index + 1, keys, emitter);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                emitter.onError(error.toException());
            }
        });
    }

    private static void readRows(final DatabaseReference from, final List<String> keys, final int index,
                                 final List<DataSnapshot> rows, final SingleEmitter<List<DataSnapshot>> emitter) {
        if (index == keys.size()) {
            emitter.onSuccess(rows);
            return;
        }
        from.child(keys.get(index)).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    rows.add(snapshot);
                }
                readRows(from, keys, index + 1, rows, emitter);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                emitter.onError(error.toException());
            }
        });
    }
}
