/*
 * Runs the whole loader lifecycle for the i-th path under index i: create, load, wait for the data
 * message, upload to texture i + 1, free that texture, destroy. It then records one app-indexing
 * action, and because the log is sent to System.out, every message Unity would get is printed.
 */
package com.norrino.solarwalk;

import android.app.Activity;

import com.norrino.appindexing.AppIndexing;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

// The start: plays Unity's part for each path in -Dimages=a.jpeg,b.jpeg and prints what Unity gets.
@RunWith( RobolectricTestRunner.class )
public class UnityHostExample {
	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		UnityPlayer.currentActivity = Robolectric.setupActivity( Activity.class );
		HDSurfaceLoader surface = HDSurfaceLoader.instance();
		surface.SetDataLoadedCallback( "HDSurface", "OnDataLoaded" );
		surface.SetTextureLoadedCallback( "HDSurface", "OnTextureLoaded" );
		String[] paths = System.getProperty( "images", "" ).split( "," );
		for( int i = 0; i < paths.length; i++ ) {
			// The count is taken before the load, so the wait ends on the first new message rather
			// than on earlier ones.
			int messages = ShadowLog.getLogsForTag( "Unity" ).size();
			surface.CreateImageLoader( i );
			surface.LoadImageData( i, paths[ i ] );
			// Unity's script waits for the data message.
			HDSurfaceLoaderTest.idleUntil( () -> ShadowLog.getLogsForTag( "Unity" ).size() > messages );
			surface.LoadImageTexture( i, i + 1 );
			surface.FreeImageTexture( i + 1 );
			surface.Destroy( i );
		}
		new AppIndexing().startAction( "ViewAction", "Surfaces", "app://surfaces" );
		new AppIndexing().endAction( "ViewAction", "Surfaces", "app://surfaces" );
	}
}
