/*
 * Acknowledges a received user message by sending its message ID and sender UID; server errors are
 * logged, while replies, send failures and missing replies are ignored.
 */
package am.imsdk.audio;

import am.dtsocket.core.Command;
import am.imsdk.cmd.CommandType;
import am.imsdk.t.DTLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserMsgReceivedCmd extends Command {
	public long fromUid;
	public long msgId;

	public UserMsgReceivedCmd() {
		this.cmdType = CommandType.IM_CMD_IM_USER_MSG_RECEIVED.getValue();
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
		// Both IDs must be nonzero. The message ID is checked first, so when both are zero only
		// "mMsgID == 0" is logged, and in either failing case sendJson stays empty.
		if (this.msgId == 0L) {
			DTLog.e("mMsgID == 0");
		} else if (this.fromUid == 0L) {
			DTLog.e("mFromUID == 0");
		} else {
			this.sendJson.put("msgid", this.msgId);
			this.sendJson.put("uid", this.fromUid);
		}
	}

	@Override
	public final void onSendFailed() {
	}

	@Override
	public final void onNoReply() {
	}
}
