/*
 * Replaces the stored IM address list with the strings from the SIS reply and saves AddressConfig;
 * UdpProbeTask posts this task to the main handler.
 */
package am.dtsocket.core;

import am.imsdk.t.DTLog;
import am.imsdk.address.AddressConfig;

import org.json.JSONArray;
import org.json.JSONException;

final class IpListUpdateTask implements Runnable {

	private final JSONArray ipArray;
	private UdpProbeTask udpTask;
	IpListUpdateTask(UdpProbeTask udpTask, JSONArray ipArray) {
		this.ipArray = ipArray;
	}

	@Override
	public final void run() {
		AddressConfig.buildDirPath().getImAddressList().clear();
		int length = ipArray.length();
		// A non-string entry stops the loop and skips the save, so the in-memory list holds only
		// the entries read before it.
		for (int i = 0; i < length; i++) {
			try {
				AddressConfig.buildDirPath().addImAddress(ipArray.getString(i));
				DTLog.d("udp==mIMAddressListFromSIS:" + ipArray.getString(i));
			} catch (JSONException e) {
				e.printStackTrace();
				DTLog.e("finalArray getString(i) error ! finalArray=" + ipArray + " i=" + i);
				DTLog.d("udp==" + e.toString());
				return;
			}
		}

		AddressConfig.buildDirPath().saveToFile();
	}
}
