// Stand-in for Firebase App Indexing's FirebaseUserActions, which no registry here serves: one
// instance keeps the actions in progress on the device and logs each start and end; an end
// matches the start with the same type, name and url.
package com.google.firebase.appindexing;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FirebaseUserActions {
    private static final FirebaseUserActions instance = new FirebaseUserActions();

    private final List<List<String>> inProgress = new ArrayList<>();

    public static FirebaseUserActions getInstance() {
        return instance;
    }

    /**
     * Returns void, unlike Firebase's start, which returns a Task; here it only records and logs.
     */
    public void start(Action action) {
        inProgress.add(action.typeNameUrl);
        Log.d("FirebaseUserActions", "start: " + action);
    }

    public void end(Action action) {
        Log.d("FirebaseUserActions", (inProgress.remove(action.typeNameUrl) ? "end: " : "end with no matching start: ") + action);
    }
}
