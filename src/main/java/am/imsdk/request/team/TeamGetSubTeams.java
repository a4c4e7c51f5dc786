/*
 * Builds the sub-team request. The constructor fixes the command type, and setGroupId must be
 * called before the inherited send path calls initSendJsonObject, which puts groupId into sendJson
 * as "teamid".
 */
package am.imsdk.request.team;

import am.dtsocket.core.Command;
import am.imsdk.cmd.CommandType;
import am.imsdk.t.DTLog;

import org.json.JSONException;

/** Asks for the teams under a group; the reply's "teaminfolist" goes to recvListener. */
public final class TeamGetSubTeams extends Command {
	private long groupId;

	public TeamGetSubTeams() {
		cmdType = CommandType.IM_CMD_TEAM_GET_SUB_TEAMS.getValue();
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	@Override
	public void initSendJsonObject() throws JSONException {
		// A groupId of 0 is the field's default, meaning setGroupId was never called; it is logged
		// and sendJson is left without "teamid".
		if (groupId == 0) {
			DTLog.e("groupId == 0");
			return;
		}
		sendJson.put("teamid", groupId);
	}
}
