package com.norrino.solarwalk;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.SparseArray;

import com.unity3d.player.UnityPlayer;

import java.nio.ByteBuffer;

class HDSurfaceLoader {  
	
	public static String dataCallbackFunction;
	public static String dataCallbackGameObject;
	
	public static String textureCallbackFunction;
	public static String textureCallbackGameObject;
	
	private static HDSurfaceLoader m_instance;
	private static SparseArray< LayerLoader > loadersArray; // Loaders indexed by layer index
	
	class TextureLoadThread implements Runnable {
		LayerLoader mLoader;
	    String mPath;
		
		TextureLoadThread( LayerLoader loader, String path) {
			mLoader = loader;
		    mPath = path;
	    }
		
	    public void run() {
	    	mLoader.LoadTextureData( mPath );
	    	
	    	// This is posted after the data-loaded message from LoadTextureData, so Unity
	    	// hears about the data before the busy flag clears.
	    	UnityPlayer.currentActivity.runOnUiThread( new Runnable() {
	            public void run() {
	            	// If a flag has been raised to delete this loader, don't clear the busy flag. Instead,
	            	// free the loader's resources.
	            	if( mLoader.shouldDestroy )
	            		mLoader.FreeTextureData();
	            	else
	            		mLoader.busy = false; // We can accept more requests
	            }
            });
	    }    
	};
	
	public static HDSurfaceLoader instance() {
		if( m_instance == null ) {
			m_instance = new HDSurfaceLoader();
		}
		
		return m_instance;
	}
	
	private HDSurfaceLoader() {
		loadersArray = new SparseArray< LayerLoader >();
	}
	
	// This is called to load the data to one of the layers.
	public void LoadImageData( int layerIndex, String path ) {
		// CreateImageLoader must have been called for this layer index first, or there is no
		// loader to mark busy.
		final LayerLoader loader = loadersArray.get( layerIndex );
		
		// Mark the loader as busy so no more requests are sent to this layer
		loader.busy = true;
		// Load the appropriate image
		new Thread( new TextureLoadThread( loader, path ), "LoadImageDataThread" ).start();
	}
	 
	// This is called to copy the image data obtained into the corresponding texture.
	public void LoadImageTexture( int layerIndex, int glTextureName ) {
		// This must run on the thread that owns the GL context, after the image data has been
		// loaded.
		LayerLoader loader = loadersArray.get( layerIndex );
		// Loader won't be busy anymore
		loader.busy = false;
		// Perform the actual copying into the texture.
		loader.LoadTexture( glTextureName );
	}
	
	// In case the loader is busy, set a flag so it deletes itself. Otherwise, just delete	
	public void Destroy( int layerIndex ) {
		LayerLoader loader = loadersArray.get( layerIndex );
		// Check if this loader is busy, if so just set a flag to destroy the loader when it's done processing,
		// otherwise delete now.
		if( loader.busy ) {
			loader.shouldDestroy = true;
		} else {
			loadersArray.remove( layerIndex );
		}
	}
	
	public void FreeImageTexture( int texID ) {
		GLES20.glDeleteTextures( 1, new int[] { texID }, 0 );
	}
	
	public void CreateImageLoader( int index ) {
		loadersArray.put( index, new LayerLoader( index ) );
	}
	
	public void SetDataLoadedCallback( String gameobject, String function ) {
		dataCallbackGameObject = gameobject;
		dataCallbackFunction = function;
	}
	
	public void SetTextureLoadedCallback( String gameobject, String function ) {
		textureCallbackGameObject = gameobject;
		textureCallbackFunction = function;
	}

	class LayerLoader {
		
		private int index;
		
		int width;
		int height;
		boolean alpha;
		boolean isGrayscale;
		
		ByteBuffer binaryData;
		Bitmap internalData;
		
		// We must only allow a single texture loading request active at any time
		boolean busy;
		// Whether this loader should be deleted. Set when the layer asks to destroy a loader
		// that is busy at that moment.
		boolean shouldDestroy;
		
		public LayerLoader( int layerindex ) {
			
			// This must run before loadJPEGData is called. Repeat loads of the same library are
			// ignored.
			System.loadLibrary( "HDSurfaceLoader" );
			
			index = layerindex;
			width = 0;
			height = 0;
			alpha = false;
			isGrayscale = false;
			internalData = null;
			busy = false;
			shouldDestroy = false;
		}
		
		// Loads the decoded image data stored in 'binaryData' to an OpenGL texture object.
		public void LoadTexture( int glTextureName ) {
								
			GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, glTextureName );
			
			// Rows are tightly packed, so an alignment of 1 is needed. For example, a 5-pixel RGB
			// row is 15 bytes, but the default alignment of 4 would read 16 bytes per row.
			GLES20.glPixelStorei( GLES20.GL_UNPACK_ALIGNMENT, 1 );
			
			int pixelformat = alpha ? GLES20.GL_RGBA : GLES20.GL_RGB;
			// Grayscale data is uploaded as GL_ALPHA, one byte per pixel, whatever the alpha flag
			// says.
			if( isGrayscale )
				pixelformat = GLES20.GL_ALPHA;
			
			// This is the important part, otherwise the texture won't render.
			GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR );
			// No mipmaps are uploaded, so both filters must avoid mipmap sampling.
			GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR );
			
			GLES20.glTexImage2D( GLES20.GL_TEXTURE_2D, 0, pixelformat, width, height, 0, pixelformat, GLES20.GL_UNSIGNED_BYTE, binaryData );
			
			// glTexImage2D has already copied the pixels, so the buffer can be dropped.
			FreeTextureData();
		}
		
		// Loads the compressed texture contained in the file 'path'.
		public void LoadTextureData( String path ) {
			// Only paths ending in ".jpeg" are decoded. Any other path leaves binaryData untouched
			// and sends no callback.
			if( path.endsWith( ".jpeg" ) ) { // JPEG, we'll just use regular JNI
				try {
					binaryData = ByteBuffer.wrap( loadJPEGData( path ) );
					
				    UnityPlayer.currentActivity.runOnUiThread( new Runnable() {
				         public void run() {
				        	 final int alphaFlag = alpha ? 1 : 0;
				        	 // The message is "index width height alphaFlag", for example "2 1024
				        	 // 512 0".
				        	 UnityPlayer.UnitySendMessage( dataCallbackGameObject, dataCallbackFunction, 
											 	 		index + " " + width + " " + height + " " + alphaFlag );
				         }
				    });
				} 
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		public void FreeTextureData() {
			binaryData = null;
		}
	
	    native byte[] loadJPEGData( String path );

	}
	
}
