/*
 * Command that adds a uid to a team on the server. On success it records the member in the locally
 * cached team info, fetched or created by team id, and saves it. For teams of type Group it also
 * posts GroupMemberAdded:<teamId> with the member's custom user id, so listeners can subscribe per
 * team.
 */
package am.imsdk.team;

import am.dtsocket.core.Command;
import am.imsdk.cmd.CommandType;
import am.imsdk.f.team.PrivateTeamInfo;
import am.imsdk.f.team.TeamManager;
import am.imsdk.user.UserMgr;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 将成员加入到团队/群组中
 */

public final class TeamAddMember extends Command
{
	public long uid;
	public long teamId;

	public TeamAddMember()
	{
        cmdType = CommandType.IM_CMD_TEAM_ADD_MEMBER.getValue();
	}

	@Override
    public void onRecvError(long errorCode, JSONObject jErrorMsg)
    {
		DTLog.e("onRecvError " + "errorCode=" + errorCode + " errorJsonObject=" + jErrorMsg);
    }


	@Override
	public void onRecvData(JSONObject jsonObject)
	{
		PrivateTeamInfo teamInfo = TeamManager.getInstance().getOrCreateTeamInfo(teamId);
		teamInfo.addMember(uid);
		teamInfo.saveToFile();

		//如果是群组，则发个通知
		if (teamInfo.getTeamType() == PrivateTeamInfo.TeamType.Group)
		{
			String customUserID = UserMgr.getInstance().getCustomUserID(uid);
			// An empty custom id skips only the notification; the new membership has already been
			// saved above.
			if (customUserID.length() == 0)
			{
				DTLog.e("customUserID.length() == 0");
				return;
			}
			DTNotificationCenter.getInstance().postNotification("GroupMemberAdded:" + teamInfo.getTeamId(),
																customUserID);//userCustomID
		}
	}

	@Override
	public void initSendJsonObject() throws JSONException
	{
		// teamId and uid must both be nonzero. Otherwise it logs and returns before either field
		// is put.
		if (this.teamId == 0)
		{
			DTLog.e("mTeamID == 0");
			return;
		}
		if (this.uid == 0)
		{
			DTLog.e("mUID == 0");
			return;
		}

		this.sendJson.put("teamid", this.teamId);
		this.sendJson.put("uid", this.uid);
	}

	@Override
	public void onSendFailed(){}

	@Override
	public void onNoReply() {}
}
