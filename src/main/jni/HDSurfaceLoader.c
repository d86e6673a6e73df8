// Native side of HDSurfaceLoader: decodes a JPEG file with libjpeg.
#include <jni.h>
#include <errno.h>
#include <setjmp.h>
#include <stdio.h>
#include <string.h>
#include <jpeglib.h>

struct error_manager {
	struct jpeg_error_mgr pub;
	jmp_buf jump;
};

// libjpeg's default handler calls exit(): jump back instead, so that Java gets an exception.
static void error_exit( j_common_ptr cinfo ) {
	longjmp( ( ( struct error_manager * ) cinfo->err )->jump, 1 );
}

static void throw_io( JNIEnv *env, const char *path, const char *reason ) {
	char message[ 1024 ];
	snprintf( message, sizeof message, "%s: %s", path, reason );
	( *env )->ThrowNew( env, ( *env )->FindClass( env, "java/io/IOException" ), message );
}

static void set_field( JNIEnv *env, jobject loader, const char *name, const char *type, jint value ) {
	jfieldID field = ( *env )->GetFieldID( env, ( *env )->GetObjectClass( env, loader ), name, type );
	if( *type == 'I' )
		( *env )->SetIntField( env, loader, field, value );
	else
		( *env )->SetBooleanField( env, loader, field, value );
}

// Returns the pixels tightly packed, top row first: 3 bytes a pixel (RGB), or 1 for grayscale.
JNIEXPORT jbyteArray JNICALL Java_com_norrino_solarwalk_HDSurfaceLoader_00024LayerLoader_loadJPEGData( JNIEnv *env, jobject loader, jstring jpath ) {
	const char *path = ( *env )->GetStringUTFChars( env, jpath, NULL );
	jbyteArray pixels = NULL;
	struct jpeg_decompress_struct cinfo;
	struct error_manager error;
	FILE *file = fopen( path, "rb" );
	if( file == NULL ) {
		throw_io( env, path, strerror( errno ) );
	} else if( setjmp( error.jump ) ) {
		char reason[ JMSG_LENGTH_MAX ];
		( *error.pub.format_message )( ( j_common_ptr ) &cinfo, reason );
		throw_io( env, path, reason );
		pixels = NULL;
	} else {
		cinfo.err = jpeg_std_error( &error.pub );
		error.pub.error_exit = error_exit;
		jpeg_create_decompress( &cinfo );
		jpeg_stdio_src( &cinfo, file );
		jpeg_read_header( &cinfo, TRUE );
		jboolean grayscale = cinfo.num_components == 1;
		cinfo.out_color_space = grayscale ? JCS_GRAYSCALE : JCS_RGB;
		jpeg_start_decompress( &cinfo );
		int stride = cinfo.output_width * cinfo.output_components;
		JSAMPARRAY row = ( *cinfo.mem->alloc_sarray )( ( j_common_ptr ) &cinfo, JPOOL_IMAGE, stride, 1 );
		pixels = ( *env )->NewByteArray( env, stride * cinfo.output_height );
		while( cinfo.output_scanline < cinfo.output_height ) {
			int y = cinfo.output_scanline;
			jpeg_read_scanlines( &cinfo, row, 1 );
			( *env )->SetByteArrayRegion( env, pixels, y * stride, stride, ( jbyte * ) row[ 0 ] );
		}
		jpeg_finish_decompress( &cinfo );
		set_field( env, loader, "width", "I", cinfo.output_width );
		set_field( env, loader, "height", "I", cinfo.output_height );
		set_field( env, loader, "alpha", "Z", JNI_FALSE );
		set_field( env, loader, "isGrayscale", "Z", grayscale );
	}
	if( file != NULL ) {
		jpeg_destroy_decompress( &cinfo );
		fclose( file );
	}
	( *env )->ReleaseStringUTFChars( env, jpath, path );
	return pixels;
}
