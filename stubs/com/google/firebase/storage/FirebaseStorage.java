// Stand-in for Firebase Storage (not served here): objects are files under java.io.tmpdir/firebase-storage.
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;

public class FirebaseStorage {

    private static final FirebaseStorage instance = new FirebaseStorage();

    final File root = new File(System.getProperty("java.io.tmpdir"), "firebase-storage");

    public static FirebaseStorage getInstance() {
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    public StorageReference getReference(String location) {
        return getReference().child(location);
    }

    /** A gs://bucket/path URL; there is one bucket here, so only the path counts. */
    public StorageReference getReferenceFromUrl(String fullUrl) {
        // The host is ignored here; Firebase rejects a URL from another bucket.
        return getReference(Uri.parse(fullUrl).getPath());
    }
}
