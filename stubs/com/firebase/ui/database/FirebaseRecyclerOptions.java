// Stand-in for FirebaseUI database (not served here): the options a FirebaseRecyclerAdapter is built from.
package com.firebase.ui.database;

import android.arch.lifecycle.LifecycleOwner;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;

/**
 * Holds the query, optional data reference, model class and lifecycle owner for a recycler
 * adapter; build() accepts a missing query, unlike FirebaseUI, which throws IllegalStateException.
 */
public final class FirebaseRecyclerOptions<T> {

    final Query query;
    /** Set for an indexed query: each key of the query is read from dataRef.child(key). */
    final DatabaseReference dataRef;
    final Class<T> modelClass;
    final LifecycleOwner owner;

    private FirebaseRecyclerOptions(Query query, DatabaseReference dataRef, Class<T> modelClass, LifecycleOwner owner) {
        this.query = query;
        this.dataRef = dataRef;
        this.modelClass = modelClass;
        this.owner = owner;
    }

    public static final class Builder<T> {
        private Query query;
        private DatabaseReference dataRef;
        private Class<T> modelClass;
        private LifecycleOwner owner;

        public Builder<T> setQuery(Query query, Class<T> modelClass) {
            this.query = query;
            this.dataRef = null;
            this.modelClass = modelClass;
            return this;
        }

        public Builder<T> setIndexedQuery(Query keyQuery, DatabaseReference dataRef, Class<T> modelClass) {
            this.query = keyQuery;
            this.dataRef = dataRef;
            this.modelClass = modelClass;
            return this;
        }

        public Builder<T> setLifecycleOwner(LifecycleOwner owner) {
            this.owner = owner;
            return this;
        }

        public FirebaseRecyclerOptions<T> build() {
            return new FirebaseRecyclerOptions<>(query, dataRef, modelClass, owner);
        }
    }
}
