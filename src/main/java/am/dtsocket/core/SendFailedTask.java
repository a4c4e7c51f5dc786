/*
 * Reports a failed send: failureListener gets ErrorType.SendFailed with code 0 and an empty
 * JSONObject; otherwise onSendFailed runs. Unlike FinishTask, it makes no token check and does no
 * thread cleanup.
 */
package am.dtsocket.core;

import am.imsdk.t.DTLog;

import org.json.JSONException;
import org.json.JSONObject;

final class SendFailedTask implements Runnable {
	private DTSocket client;
	private final Command cmd;
	SendFailedTask(DTSocket client, Command cmd) {
		this.cmd = cmd;
	}

	@Override
	public final void run() {
		if (cmd.failureListener != null) {
			try {
				// onCommonFailed 未声明 JSONException , 保留捕获
				if (false) {
					throw new JSONException("");
				}
				cmd.failureListener.onCommonFailed(Command.ErrorType.SendFailed, 0, new JSONObject());
			} catch (JSONException e) {
				e.printStackTrace();
				DTLog.e("cmd.mOnCommonFailedListener.onCommonFailed error!");
			}
		} else {
			cmd.onSendFailed();
		}
	}
}
