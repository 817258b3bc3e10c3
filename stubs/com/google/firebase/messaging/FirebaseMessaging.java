/* Stand-in for Firebase Cloud Messaging (messaging service, not rebuilt): only logs topic changes. */
package com.google.firebase.messaging;

import android.util.Log;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
        Log.d("FirebaseMessaging", "subscribed to " + topic);
    }

    public void unsubscribeFromTopic(String topic) {
        Log.d("FirebaseMessaging", "unsubscribed from " + topic);
    }
}
