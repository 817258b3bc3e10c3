/* Stand-in for Firebase App Indexing's Action (indexing service, not rebuilt). */
package com.google.firebase.appindexing;

public interface Action {
}
