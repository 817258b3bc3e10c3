/* Stand-in for Firebase App Indexing's user actions (indexing service, not rebuilt): only logs. */
package com.google.firebase.appindexing;

import android.util.Log;

public abstract class FirebaseUserActions {

    private static final FirebaseUserActions INSTANCE = new FirebaseUserActions() {
    };

    public static FirebaseUserActions getInstance() {
        return INSTANCE;
    }

    public void start(Action action) {
        Log.d("FirebaseUserActions", "start " + action);
    }

    public void end(Action action) {
        Log.d("FirebaseUserActions", "end " + action);
    }
}
