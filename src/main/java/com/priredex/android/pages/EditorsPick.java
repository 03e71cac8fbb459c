package com.priredex.android.pages;

import com.google.firebase.database.e;
import com.google.firebase.database.n;

public class EditorsPick extends HomeFeed {

    @Override
    public n getFeedQuery(e reference) {
        // The query starts at the editorsPicks child of the given reference.
        n query = reference.a("editorsPicks")
                .e("orderIndex");
        return query;
    }

    @Override
    public String getFeedKey() {
        return "editor's";
    }
}
