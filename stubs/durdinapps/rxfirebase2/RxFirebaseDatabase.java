// Stand-in for RxFirebase2 (not served here): Realtime Database reads as RxJava 2 sources.
package durdinapps.rxfirebase2;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import io.reactivex.Maybe;
import io.reactivex.MaybeEmitter;
import io.reactivex.MaybeOnSubscribe;
import io.reactivex.functions.Function;

public final class RxFirebaseDatabase {

    private RxFirebaseDatabase() {
    }

    /** Reads the query once: the mapped value if it exists, otherwise completes empty. */
    public static <T> Maybe<T> observeSingleValueEvent(final Query query, final Function<? super DataSnapshot, ? extends T> mapper) {
        return Maybe.create(new MaybeOnSubscribe<T>() {
            @Override
            public void subscribe(final MaybeEmitter<T> emitter) {
                query.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        if (!snapshot.exists()) {
                            emitter.onComplete();
                            return;
                        }
                        try {
                            emitter.onSuccess(mapper.apply(snapshot));
                        } catch (Exception e) {
                            emitter.onError(e);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        emitter.onError(error.toException());
                    }
                });
            }
        });
    }
}
