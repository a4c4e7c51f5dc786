/*
 * Builds the JSON body for a message sent to a team: the recipient team ID, the message type's
 * code and the content. When notifyEnabled is set, an "apnstext" push line is added naming the
 * sender's custom user ID and the team's name. Server errors are logged; send failures and missing
 * replies are ignored.
 */
package am.imsdk.audio;

import am.dtsocket.core.Command;
import am.imsdk.cmd.CommandType;
import am.imsdk.f.team.PrivateTeamInfo;
import am.imsdk.f.team.TeamManager;
import am.imsdk.team2.TeamMsg;
import am.imsdk.t.DTLog;

import imsdk.data.IMMyself;

import org.json.JSONException;
import org.json.JSONObject;

public final class MessageSendRequest extends Command {
	public String content = "";
	public TeamMsg.MsgType msgType = TeamMsg.MsgType.Normal;
	public boolean notifyEnabled;
	public long teamId;

	public MessageSendRequest() {
		this.cmdType = CommandType.IM_CMD_IM_SEND_TEAM_MSG.getValue();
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
		// A zero team ID only logs an error and leaves sendJson without any fields.
		if (this.teamId == 0L) {
			DTLog.e("mToTeamID == 0");
		} else {
			if (this.content == null)
				this.content = "";
			// The type is sent as getCode(), not getValue() as in the one-to-one request.
			this.sendJson.put("msgtype", this.msgType.getCode());
			this.sendJson.put("toteamid", this.teamId);
			this.sendJson.put("msgcontent", this.content);
			if (this.notifyEnabled) {
				// The team record is looked up only when a push text is needed.
				PrivateTeamInfo teamInfo = TeamManager
						.getInstance().getOrCreateTeamInfo(this.teamId);
				this.sendJson.put("apnstext", IMMyself.getCustomUserID()
						+ " " + "在" + " "
						+ teamInfo.getTeamName() + " " + "群里发了一条消息");
			}
		}
	}

	@Override
	public final void onSendFailed() {
	}

	@Override
	public final void onNoReply() {
	}
}
