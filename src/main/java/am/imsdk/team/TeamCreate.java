/*
 * Command that creates a team with the given type and name. From the server's teamid and maxcount
 * it builds the local team record, with the current user as creator, owner, admin and first
 * member. It also adds the team id to the user's own info. Both the team record and the user info
 * are saved to file.
 */
package am.imsdk.team;

import am.dtsocket.core.Command;
import am.imsdk.cmd.CommandType;
import am.imsdk.f.team.PrivateTeamInfo;
import am.imsdk.f.team.TeamManager;
import am.imsdk.user.UserInfo;
import am.imsdk.user.UserMgr;
import am.imsdk.t.DTLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建团队
 */

public final class TeamCreate extends Command
{
	public PrivateTeamInfo.TeamType teamType = PrivateTeamInfo.TeamType.Default;
	public String teamName = "";

	public TeamCreate() {
        cmdType = CommandType.IM_CMD_TEAM_CREATE.getValue();
	}

	@Override public void onRecvData(JSONObject data)
	throws JSONException {
		long myUID = UserMgr.getInstance().getMyUid();
		// The reply is applied only when the command's token equals the logged-in uid. The token
		// is then used as the creator, owner, admin and member uid.
		if (myUID == this.getToken()) {
			long teamID = data.getLong("teamid");
			// A zero teamid in the reply returns before any team record is fetched or created.
			if (teamID == 0) {
				DTLog.e("teamID == 0");
				return;
			}

			long maxCount = data.getLong("maxcount");
			PrivateTeamInfo teamInfo = TeamManager.getInstance().getOrCreateTeamInfo(teamID);
			teamInfo.setTeamType(this.teamType);
			teamInfo.setTeamName(this.teamName);
			teamInfo.setCreatorUID(this.getToken());
			teamInfo.setOwnerUid(this.getToken());

			teamInfo.setMaxCount(maxCount);
			teamInfo.addAdminUID(this.getToken());
			teamInfo.addMember(this.getToken());

			teamInfo.saveToFile();

			//修改用户基本信息
			UserInfo userInfo = UserMgr.getInstance().getMyself();
			userInfo.addTeamID(teamID);
			userInfo.saveToFile();
		}
	}

	@Override public void initSendJsonObject() throws JSONException {
		this.sendJson.put("teamtype", teamType.getValue());
		this.sendJson.put("teamname", teamName);
	}
}
