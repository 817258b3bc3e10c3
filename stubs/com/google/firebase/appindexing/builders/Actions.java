/* Stand-in for Firebase App Indexing's Actions (indexing service, not rebuilt). */
package com.google.firebase.appindexing.builders;

import com.google.firebase.appindexing.Action;

public class Actions {

    public static Action newView(String name, String url) {
        final String text = "view " + name + " " + url;
        return new Action() {
            @Override
            public String toString() {
                return text;
            }
        };
    }
}
