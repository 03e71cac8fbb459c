// Stand-in for RxFirebase2 (not served here): maps a DataSnapshot to model objects.
package durdinapps.rxfirebase2;

import com.google.firebase.database.DataSnapshot;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSnapshotMapper<T, U> implements Function<T, U> {

    /** Each child of the snapshot, in order, read as clazz. */
    public static <U> DataSnapshotMapper<DataSnapshot, List<U>> listOf(final Class<U> clazz) {
        return new DataSnapshotMapper<DataSnapshot, List<U>>() {
            @Override
            public List<U> apply(DataSnapshot snapshot) {
                List<U> items = new ArrayList<>();
                for (DataSnapshot child : snapshot.getChildren()) {
                    items.add(child.getValue(clazz));
                }
                return items;
            }
        };
    }
}
