/*
 * Reads device facts through an Android context: an id made once per install and kept in
 * preferences, the SIM operator code, and the active network's type and state. Every method
 * accepts a null context and then gives an empty or no-network answer instead of throwing.
 */
package app.jsonconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.UUID;

/** What the SDK tells its servers about the device, and the state of its network. */
public final class DeviceInfo {
	private DeviceInfo() {
	}

	/** An id made once per installation and kept in the app's preferences; "" without a context. */
	public static synchronized String getUuid(Context context) {
		// Synchronized so that two first calls can't each make and store a different id. The id is
		// a random UUID with its dashes removed, 32 hex characters, and commit writes it before
		// returning.
		if (context == null) {
			return "";
		}
		SharedPreferences preferences = context.getSharedPreferences("imsdk_device", Context.MODE_PRIVATE);
		String uuid = preferences.getString("uuid", null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString().replace("-", "");
			preferences.edit().putString("uuid", uuid).commit();
		}
		return uuid;
	}

	/** The SIM operator's MCC and MNC (e.g. "46001"), or "" when there is none. */
	public static String getOperatorCode(Context context) {
		if (context == null) {
			return "";
		}
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager and a null operator both give "".
		String code = telephony == null ? null : telephony.getSimOperator();
		return code == null ? "" : code;
	}

	/** The active network's type name (e.g. "WIFI", "MOBILE"), or "NONE". */
	public static String getNetworkType(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info == null ? "NONE" : info.getTypeName();
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// Only a connected network counts, not one still connecting; no active network, as with a
		// null context, gives false.
		return info != null && info.isConnected();
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		if (context == null) {
			return null;
		}
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return connectivity == null ? null : connectivity.getActiveNetworkInfo();
	}
}
