/*
 * Command that removes a uid from a team on the server, and then from the locally cached team
 * record, which is fetched or created by id and then saved. For Group teams it posts
 * GroupMemberRemoved:<teamId> carrying the removed member's custom user id. Other team types get
 * no notification. It follows the same steps as TeamAddMember.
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
 * Class
 * 从团队中移除成员
 */

public final class TeamRemoveMember extends Command
{
	public long uid;
	public long teamId;

	public TeamRemoveMember()
	{
        cmdType = CommandType.IM_CMD_TEAM_REMOVE_MEMBER.getValue();
	}//TeamRemoveMember

	@Override
    public void onRecvError(long errorCode, JSONObject jErrorMsg)
    {
		DTLog.e("onRecvError " + "errorCode=" + errorCode + " errorJsonObject=" + jErrorMsg);
    }


	@Override
	public void onRecvData(JSONObject jsonObject)
	{
		// The record is saved before the group check, so an empty custom id below loses only the
		// notification, not the removal.
		PrivateTeamInfo teamInfo = TeamManager.getInstance().getOrCreateTeamInfo(this.teamId);
		teamInfo.removeMember(this.uid);
		teamInfo.saveToFile();

		//如果是群组，则发个通知
		if (teamInfo.getTeamType() == PrivateTeamInfo.TeamType.Group)
		{
			String customUserID = UserMgr.getInstance().getCustomUserID(this.uid);
			if (customUserID.length() == 0)
			{
				DTLog.e("customUserID.length() == 0");
				return;
			}
			DTNotificationCenter.getInstance().postNotification("GroupMemberRemoved:" + teamInfo.getTeamId(),
																customUserID);//userCustomID
		}
	}

	@Override
	public void initSendJsonObject() throws JSONException
	{
		// Each id must be nonzero. A zero is logged and returns before anything is put into
		// sendJson.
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
}//end TeamRemoveMember
