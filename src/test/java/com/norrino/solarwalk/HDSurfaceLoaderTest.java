/*
 * Exercises HDSurfaceLoader the way Unity would: write a small JPEG, create a loader for an index,
 * start a load, then pump the main looper until the loader's busy flag clears. Results are read
 * from the private static loadersArray by reflection and from the lines the UnityPlayer stub logs
 * under the tag Unity.
 */
package com.norrino.solarwalk;

import static org.junit.Assert.*;

import android.app.Activity;
import android.util.SparseArray;

import com.unity3d.player.UnityPlayer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith( RobolectricTestRunner.class )
public class HDSurfaceLoaderTest {
	@Rule public TemporaryFolder folder = new TemporaryFolder();
	private final HDSurfaceLoader surface = HDSurfaceLoader.instance();

	@Before
	public void setUp() {
		// The stub's static activity is null until set, so a Robolectric activity stands in for
		// Unity's.
		UnityPlayer.currentActivity = Robolectric.setupActivity( Activity.class );
		// Every data message then starts with "Layers Loaded", as messages() expects.
		surface.SetDataLoadedCallback( "Layers", "Loaded" );
	}

	// Writes a 5x3 JPEG of one colour.
	private String jpeg( String name, int type, int... channels ) throws Exception {
		BufferedImage image = new BufferedImage( 5, 3, type );
		// Pixel i maps to column i % 5 and row i / 5, so i = 7 is (2, 1).
		for( int i = 0; i < 15; i++ )
			image.getRaster().setPixel( i % 5, i / 5, channels );
		File file = folder.newFile( name );
		ImageIO.write( image, "jpeg", file );
		return file.getPath();
	}

	@SuppressWarnings( "unchecked" )
	private static HDSurfaceLoader.LayerLoader loader( int index ) throws Exception {
		Field loaders = HDSurfaceLoader.class.getDeclaredField( "loadersArray" );
		loaders.setAccessible( true );
		// The field is static, so it is read with get(null); the generic cast is unchecked, hence
		// the annotation.
		return ( ( SparseArray< HDSurfaceLoader.LayerLoader > ) loaders.get( null ) ).get( index );
	}

	// Idles the UI thread, as Unity's does, until 'done' holds or ten seconds pass.
	static boolean idleUntil( BooleanSupplier done ) throws Exception {
		for( int i = 0; i < 2000 && !done.getAsBoolean(); i++ ) {
			Thread.sleep( 5 );
			// Runs tasks queued on the main looper, so work handed to the UI thread can finish
			// between checks.
			ShadowLooper.idleMainLooper();
		}
		// Checked once more so that a condition met on the last round still counts.
		return done.getAsBoolean();
	}

	private HDSurfaceLoader.LayerLoader load( int index, String path ) throws Exception {
		surface.CreateImageLoader( index );
		HDSurfaceLoader.LayerLoader loader = loader( index );
		surface.LoadImageData( index, path );
		assertTrue( loader.busy ); // until the load thread ends
		assertTrue( idleUntil( () -> !loader.busy ) );
		return loader;
	}

	private static String messages() {
		String messages = "";
		for( ShadowLog.LogItem item : ShadowLog.getLogsForTag( "Unity" ) )
			messages += item.msg + ";";
		return messages;
	}

	private static void assertPixels( byte[] pixels, int... channels ) {
		// Each of the 15 pixels takes one byte per channel: 45 bytes for RGB, 15 for grayscale.
		assertEquals( 15 * channels.length, pixels.length );
		for( int i = 0; i < pixels.length; i++ )
			assertEquals( channels[ i % channels.length ], pixels[ i ] & 0xFF, 4 );
	}

	@Test
	public void decodesRgbAndGrayscaleJpegsForUnityAndUploadsThem() throws Exception {
		HDSurfaceLoader.LayerLoader rgb = load( 1, jpeg( "rgb.jpeg", BufferedImage.TYPE_INT_RGB, 200, 40, 90 ) );
		HDSurfaceLoader.LayerLoader gray = load( 2, jpeg( "gray.jpeg", BufferedImage.TYPE_BYTE_GRAY, 128 ) );
		// Each message carries the index, then width 5 and height 3, then 0.
		assertEquals( "Layers Loaded 1 5 3 0;Layers Loaded 2 5 3 0;", messages() );
		assertTrue( gray.isGrayscale && !rgb.isGrayscale );
		assertPixels( rgb.binaryData.array(), 200, 40, 90 );
		assertPixels( gray.binaryData.array(), 128 );
		// Uploading loader 1's data to texture 7 is expected to release its decoded bytes.
		surface.LoadImageTexture( 1, 7 );
		assertNull( rgb.binaryData );
	}

	@Test
	public void missingBrokenOrNonJpegFilesSendNothing() throws Exception {
		folder.newFile( "empty.jpeg" );
		jpeg( "a.png", BufferedImage.TYPE_BYTE_GRAY, 0 );
		// a.png is written by jpeg(), so its bytes are JPEG; only its name sets it apart from a
		// good load.
		for( String name : new String[] { "missing.jpeg", "empty.jpeg", "a.png" } )
			assertNull( load( 4, folder.getRoot() + "/" + name ).binaryData );
		assertEquals( "", messages() );
	}

	@Test
	public void destroyRemovesAnIdleLoaderAndFreesABusyOneOnceLoaded() throws Exception {
		load( 5, jpeg( "a.jpeg", BufferedImage.TYPE_BYTE_GRAY, 0 ) );
		// An idle loader is expected to leave loadersArray at once.
		surface.Destroy( 5 );
		assertNull( loader( 5 ) );

		surface.CreateImageLoader( 6 );
		HDSurfaceLoader.LayerLoader busy = loader( 6 );
		surface.LoadImageData( 6, folder.getRoot() + "/a.jpeg" );
		// Destroy arrives while the load is still running; the test expects the load to finish,
		// send its message for index 6, and then drop its bytes.
		surface.Destroy( 6 );
		assertTrue( idleUntil( () -> messages().endsWith( " 6 5 3 0;" ) && busy.binaryData == null ) );
	}
}
