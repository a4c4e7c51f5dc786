/*
 * Static helpers that turn numbers and text into strings: base 36 for names, MD5 as lower-case
 * hex, and Base64 through android.util.Base64. Text is always encoded as UTF-8, and null text is
 * taken as empty.
 */
package am.imsdk.t;

import android.util.Base64;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Encoding helpers: MD5 for passwords and file names, Base64 for user and file text, and the short
 * form of a number used in file and directory names.
 */
public final class DTTool {
	private DTTool() {
	}

	/** A number (a uid, a message id) written in base 36, for file and directory names. */
	public static String getEncodedString(long value) {
		// For example, 123456 gives "2n9c" (2·46656 + 23·1296 + 9·36 + 12), and a negative number
		// keeps its "-" sign.
		return Long.toString(value, 36);
	}

	/** Lower-case hex MD5 of the UTF-8 text. */
	public static String getMD5String(String text) {
		return getMD5String(getUtf8Bytes(text == null ? "" : text));
	}

	public static String getMD5String(byte[] data) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(data);
			StringBuilder hex = new StringBuilder(digest.length * 2);
			// Each byte becomes two hex digits, high nibble first, so the result is always 32
			// characters. The & 0xf drops the sign bits a negative byte carries, so 0xA7 gives
			// "a7".
			for (byte b : digest) {
				hex.append(Character.forDigit((b >> 4) & 0xf, 16));
				hex.append(Character.forDigit(b & 0xf, 16));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			DTLog.e("MD5 missing: " + e);
			return "";
		}
	}

	public static String getBase64EncodedString(String text) {
		// NO_WRAP keeps the output on one line; decoding with DEFAULT below also accepts line
		// breaks.
		return Base64.encodeToString(getUtf8Bytes(text == null ? "" : text), Base64.NO_WRAP);
	}

	/** Returns null when the text is not Base64. */
	public static String getBase64DecodedString(String base64) {
		try {
			return new String(Base64.decode(base64 == null ? "" : base64, Base64.DEFAULT), "UTF-8");
		} catch (IllegalArgumentException e) {
			DTLog.e("not Base64: " + base64);
			return null;
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	public static void checkCreateDirectory(String path) {
		File dir = new File(path);
		// An existing path is left alone even when it is a file rather than a directory; only a
		// failed mkdirs is logged.
		if (!dir.exists() && !dir.mkdirs()) {
			DTLog.e("can't create directory " + path);
		}
	}

	private static byte[] getUtf8Bytes(String text) {
		try {
			return text.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java requires every platform to support UTF-8, so this fallback to the platform
			// charset is not expected to run.
			return text.getBytes();
		}
	}
}
