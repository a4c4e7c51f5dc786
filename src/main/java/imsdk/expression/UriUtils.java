/*
 * Queries a content URI for its _data column and returns the first row's value, closing the cursor
 * on every path.
 */
package imsdk.expression;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public final class UriUtils {

	private UriUtils() {
	}

	/**
	 * Reads the "_data" column (the file path) of the first row the content URI and selection
	 * give, or null when there is none.
	 */
	public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		if (uri == null) {
			return null;
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { "_data" }, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				// getColumnIndexOrThrow throws IllegalArgumentException when the result has no
				// _data column.
				return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
