/* Stand-in for Firebase App Indexing (indexing service, not rebuilt): only logs. */
package com.google.firebase.appindexing;

import android.util.Log;

public abstract class FirebaseAppIndex {

    private static final FirebaseAppIndex INSTANCE = new FirebaseAppIndex() {
    };

    public static FirebaseAppIndex getInstance() {
        return INSTANCE;
    }

    public void update(Indexable... indexables) {
        for (Indexable indexable : indexables) {
            Log.d("FirebaseAppIndex", "update " + indexable);
        }
    }
}
