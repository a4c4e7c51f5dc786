/*
 * Command that asks the server for a team's members, sending the team id together with the
 * logged-in uid and using a timeout interval of 20. Its reply, error, send-failure and no-reply
 * handlers all do nothing.
 */
package am.imsdk.team;

import am.dtsocket.core.Command;
import am.imsdk.cmd.CommandType;
import am.imsdk.user.UserMgr;
import am.imsdk.t.DTLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class TeamGetMembers extends Command
{
	public long teamId;

	public TeamGetMembers()
	{
        cmdType = CommandType.IM_CMD_TEAM_GET_MEMBERS.getValue();

        this.setTimeoutInterval(20);
	}

	@Override
	public void onRecvError(long code, JSONObject param) {}

	@Override
	public void onRecvData(JSONObject data) {}

	@Override
	public void initSendJsonObject() throws JSONException
	{
		// A zero teamId and a missing login each return before any field is put.
		if (this.teamId == 0){
			DTLog.e("mTeamID == 0");
			return;
		}

		long myUID = UserMgr.getInstance().getMyUid();
		// Returns when there is no logged-in uid, since it is sent as "uid".
		if (myUID == 0){
			DTLog.e("IMUsersMgr.getInstance().getMySelfUID() == 0");
			return;
		}

		this.sendJson.put("teamid", this.teamId);
		this.sendJson.put("uid", myUID);
	}

	@Override
	public void onSendFailed()
	{
	}

	@Override
	public void onNoReply()
	{
	}
}
