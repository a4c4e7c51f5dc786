/*
 * Reports that a command got no reply: failureListener receives ErrorType.NoRecv with code 0 and
 * an empty JSONObject, and without a listener onNoReply runs. No token check is made.
 */
package am.dtsocket.core;

import am.imsdk.t.DTLog;

import org.json.JSONException;
import org.json.JSONObject;

final class NoRecvTask implements Runnable {
	private DTSocket client;
	private final Command command;
	NoRecvTask(DTSocket client, Command taskCommand) {
		this.command = taskCommand;
	}

	@Override
	public final void run() {
		if (command.failureListener != null) {
			try {
				// onCommonFailed 未声明 JSONException , 保留捕获
				if (false) {
					throw new JSONException("");
				}
				command.failureListener.onCommonFailed(Command.ErrorType.NoRecv, 0, new JSONObject());
			} catch (JSONException e) {
				e.printStackTrace();
				DTLog.e("cmd.mOnCommonFailedListener.onCommonFailed error!");
			}
		} else {
			command.onNoReply();
		}
	}
}
