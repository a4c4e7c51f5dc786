/*
 * Command that deletes a team by id on the server. On reply it removes that id from the current
 * user's info and saves it; this command leaves the team record itself as it is.
 */
package am.imsdk.team;

import am.dtsocket.core.Command;
import am.imsdk.cmd.CommandType;
import am.imsdk.user.UserInfo;
import am.imsdk.user.UserMgr;
import am.imsdk.t.DTLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除队伍
 */

public final class TeamDelete extends Command
{
	public long teamId;

	public TeamDelete() {
        cmdType = CommandType.IM_CMD_TEAM_DELETE.getValue();
	}

	@Override public void onRecvData(JSONObject jsonObject)
	{
		UserInfo user = UserMgr.getInstance().getMyself();
		user.removeTeamID(this.teamId);
		user.saveToFile();
	}

	@Override
	public void initSendJsonObject() throws JSONException
	{
		// A zero teamId is logged, and no teamid field is put.
		if (this.teamId == 0)
		{
			DTLog.e("mTeamID == 0");
			return;
		}

		this.sendJson.put("teamid", this.teamId);
	}
}
