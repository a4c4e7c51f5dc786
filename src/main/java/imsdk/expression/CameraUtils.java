/*
 * Launches the photo picker and the camera through startActivityForResult with the caller's
 * request code. It creates media store entries for the camera to write into and resolves returned
 * URIs to paths, either directly for file URIs or through UriUtils for content URIs. init must run
 * before createImageUri, which uses the stored context.
 */
package imsdk.expression;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Starts the system's photo picker and camera for the chat view, and turns the URIs they return
 * into file paths.
 */
public final class CameraUtils {

	/**
	 * Set by init and cleared by release. createImageUri dereferences it, so calling that before
	 * init or after release throws NullPointerException.
	 */
	private static Context sContext;

	private CameraUtils() {
	}

	public static void init(Context context) {
		// The application context is kept instead of the passed one, so no Activity stays
		// referenced from this static field.
		sContext = context.getApplicationContext();
	}

	public static void release() {
		sContext = null;
	}

	public static void pickPhoto(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		// Accepts any image MIME type; the picked item's URI comes back in the activity result for
		// requestCode.
		intent.setType("image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	public static void takePhoto(Activity activity, Uri imageUri, int requestCode) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the photo to imageUri, such as one from createImageUri.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * A new entry in the media store for the camera to write the photo to.
	 */
	public static Uri createImageUri() {
		ContentValues values = new ContentValues();
		// The name comes from the current time in milliseconds, so two calls in the same
		// millisecond get the same display name.
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// ContentResolver.insert can return null when the row can't be created.
		return sContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	public static String getPathFromUri(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		// A file URI already holds the path; other schemes are resolved through the _data column.
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return UriUtils.getDataColumn(context, uri, null, null);
	}
}
