// Stand-in for Unity's UnityPlayer, which the Unity engine hands to this plug-in when it loads it:
// the activity Unity runs in, and a log of the messages that Unity's game objects would receive.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	public static Activity currentActivity;

	/**
	 * Only logs, unlike Unity, which calls the named method on the named game object.
	 */
	public static void UnitySendMessage( String gameObject, String function, String message ) {
		Log.i( "Unity", gameObject + " " + function + " " + message );
	}
}
