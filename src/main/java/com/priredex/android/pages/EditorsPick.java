/*
 * Home feed variant whose items come from the editorsPicks node of the database, ordered by each
 * child's orderIndex value, and whose feed key is "editor's".
 */
package com.priredex.android.pages;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;

public class EditorsPick extends HomeFeed {

    @Override
    public Query getFeedQuery(DatabaseReference reference) {
        Query query = reference.child("editorsPicks")
                .orderByChild("orderIndex");
        return query;
    }

    @Override
    public String getFeedKey() {
        return "editor's";
    }
}
