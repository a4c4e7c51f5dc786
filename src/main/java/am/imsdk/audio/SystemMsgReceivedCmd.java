/*
 * Acknowledges a received system message by sending its ID under "systemmsgid"; server errors are
 * logged, while replies, send failures and missing replies are ignored.
 */
package am.imsdk.audio;

import am.dtsocket.core.Command;
import am.imsdk.cmd.CommandType;
import am.imsdk.t.DTLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class SystemMsgReceivedCmd extends Command {
	public long systemMsgId;

	public SystemMsgReceivedCmd() {
		this.cmdType = CommandType.IM_CMD_IM_SYSTEM_MSG_RECEIVED.getValue();
	}

	@Override
	public final void onRecvError(long errCode, JSONObject recvErrJson) {
		DTLog.e("onRecvError errorCode=" + errCode + " errorJsonObject="
				+ recvErrJson);
	}

	@Override
	public final void onRecvData(JSONObject recvData) {
	}

	@Override
	public final void initSendJsonObject() throws JSONException {
		// Unlike the user-message receipt, a zero ID is not rejected and is sent as it is.
		this.sendJson.put("systemmsgid", this.systemMsgId);
	}

	@Override
	public final void onSendFailed() {
	}

	@Override
	public final void onNoReply() {
	}
}
