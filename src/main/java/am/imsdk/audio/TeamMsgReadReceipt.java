/*
 * Command that acknowledges a received team message. The caller sets msgID and teamID before the
 * command is sent, and initSendJsonObject copies them into the payload as "msgid" and "teamid". An
 * error reply is only logged, with no retry or listener call.
 */
package am.imsdk.audio;

import am.dtsocket.core.Command;
import am.imsdk.cmd.CommandType;
import am.imsdk.t.DTLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acknowledges a received team message, identified by message ID and team ID.
 */
public final class TeamMsgReadReceipt extends Command {
	public long msgID;
	public long teamID;

	public TeamMsgReadReceipt() {
		// The command type is fixed in the constructor, so every instance is sent as a
		// team-message-received ack.
		this.cmdType = CommandType.IM_CMD_IM_TEAM_MSG_RECEIVED.getValue();
	}

	@Override
	public final void onRecvError(long errCode, JSONObject recvErrJson) {
		// Logging is the only reaction to an error reply; nothing is resent.
		DTLog.e("onRecvError errorCode=" + errCode + " errorJsonObject="
				+ recvErrJson);
	}

	@Override
	public final void initSendJsonObject() throws JSONException {
		// Both IDs must be non-zero; otherwise the payload stays empty and the problem is only
		// logged, as for the user message acknowledgement.
		if (this.msgID == 0L) {
			DTLog.e("mMsgID == 0");
		} else if (this.teamID == 0L) {
			DTLog.e("mTeamID == 0");
		} else {
			// Reached only when both IDs are non-zero; for example msgID 12 with teamID 0 logs
			// "mTeamID == 0" and adds neither key.
			this.sendJson.put("msgid", this.msgID);
			this.sendJson.put("teamid", this.teamID);
		}
	}
}
