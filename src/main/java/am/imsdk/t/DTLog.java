/*
 * Wraps android.util.Log under the tag "IMSDK"; String.valueOf passes a null message on as the
 * text "null".
 */
package am.imsdk.t;

import android.util.Log;

/**
 * The SDK's log, written under one tag. wi and ii mark the milestones worth reading in a long log
 * (all modules ready, relogged in, the location providers found).
 */
public final class DTLog {
	private static final String TAG = "IMSDK";

	private DTLog() {
	}

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void w(String msg) {
		Log.w(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	/**
	 * wi and ii are identical: both log at info level with "*** " in front, and string
	 * concatenation likewise turns null into "null".
	 */
	public static void wi(String msg) {
		Log.i(TAG, "*** " + msg);
	}

	public static void ii(String msg) {
		Log.i(TAG, "*** " + msg);
	}
}
