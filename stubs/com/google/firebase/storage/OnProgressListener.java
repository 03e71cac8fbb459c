// Stand-in for Firebase Storage (not served here): receives upload progress.
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {

    void onProgress(ProgressT snapshot);
}
