/*
 * Delivers one server push to its PushCommand. A positive pushTime goes to onRecvError as the
 * error code, together with the push JSON; zero or a negative value goes to onRecvData. A
 * JSONException from the handler is logged and not rethrown.
 */
package am.dtsocket.core;

import am.imsdk.t.DTLog;

import org.json.JSONException;
import org.json.JSONObject;

final class PushTask implements Runnable {

	private DTSocket client;
	private final PushCommand pushCommand;
	private final String pushName;
	private final long pushTime;
	private final JSONObject pushJson;
	PushTask(DTSocket client, PushCommand pushCommand, String pushName, long pushTime, JSONObject pushJson) {
		this.pushCommand = pushCommand;
		this.pushName = pushName;
		this.pushTime = pushTime;
		this.pushJson = pushJson;
	}

	@Override
	public final void run() {
		DTLog.d("OnRecv Push:" + pushCommand.getClass().getSimpleName());
		DTLog.d("OnRecv Push:" + pushName);
		try {
			if(pushTime > 0) {
				pushCommand.onRecvError(pushTime, pushJson);
			} else {
				pushCommand.onRecvData(pushJson);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			DTLog.e(e.getMessage() + " cmdPush.onRecv error!");
		}
	}

}
