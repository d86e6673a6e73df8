/*
 * Reports user actions to Firebase App Indexing. startAction and endAction each build an action
 * from the same three strings, pass it to the shared FirebaseUserActions instance, and then log
 * the arguments.
 */
package com.norrino.appindexing;

import android.util.Log;

import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseUserActions;

public class AppIndexing {
    private String TAG = "AppIndexing";

    public void startAction(String index, String title, String url){
        FirebaseUserActions.getInstance().start(
                getAction(index, title, url)
        );

        Log.d(TAG, "startAction: "+index+" "+title+" "+url);
    }

    public void endAction(String index, String title, String url){
        FirebaseUserActions.getInstance().end(
                getAction(index, title, url)
        );

        Log.d(TAG, "endAction: "+index+" "+title+" "+url);
    }

    // setUpload(false) keeps the action on the device instead of uploading it.
    private Action getAction(String index, String title, String url) {
        // The index argument is the action's type, and title and url together form the object the
        // action refers to.
        return new Action.Builder(index)
                .setObject(title, url)
                .setMetadata(new Action.Metadata.Builder().setUpload(false))
                .build();

    }


}
