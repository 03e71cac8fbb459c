// Stand-in for Firebase Realtime Database (not served here): writes the server would make when this client disconnects.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import com.google.firebase.database.core.utilities.encoding.CustomClassMapper;

/**
 * The in-memory database never disconnects, so a queued write is checked and acknowledged but
 * never applied.
 */
public class OnDisconnect {

    OnDisconnect() {
    }

    public Task<Void> setValue(Object value) {
        FirebaseDatabase.toNode(CustomClassMapper.convertToPlainJavaTypes(value));
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        FirebaseDatabase.postToMainThread(() -> source.setResult(null));
        return source.getTask();
    }
}
