/*
 * Command that updates a team's name and extra info. A field left null is neither sent nor
 * applied, so callers can change one without the other. On reply, the same non-null values are
 * written into the cached team record, which is created by id if needed, and then saved.
 */
package am.imsdk.team;

import am.dtsocket.core.Command;
import am.imsdk.cmd.CommandType;
import am.imsdk.f.team.PrivateTeamInfo;
import am.imsdk.f.team.TeamManager;
import am.imsdk.t.DTLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class TeamSetInfo extends Command
{
	public long teamId;
	public String teamName = null;
	private String coreInfo = null;
	public String exInfo = null;

	public TeamSetInfo()
	{
        cmdType = CommandType.IM_CMD_TEAM_SET_INFO.getValue();
	}

	@Override
    public void onRecvError(long errorCode, JSONObject jErrorMsg)
    {
		DTLog.e("onRecvError " + "errorCode=" + errorCode + " errorJsonObject=" + jErrorMsg);
    }


    /**
     * Values come from this command's own fields, not from the reply, so the local record holds
     * what was requested.
     */
    @Override public void onRecvData(JSONObject jsonObject) {
        PrivateTeamInfo teamInfo = TeamManager.getInstance().getOrCreateTeamInfo(this.teamId);

        if (this.teamName != null) {
            teamInfo.setTeamName(this.teamName);
        }

        if (this.exInfo != null) {
            teamInfo.setExInfo(this.exInfo);
        }

        teamInfo.saveToFile();
    }

    @Override public void initSendJsonObject() throws JSONException {
        if (this.teamId == 0)
        {
            DTLog.e("mTeamID == 0");
            return;
        }

        // At least one of teamName or exInfo must be set. For example, teamName "A" with exInfo
        // null sends only teamid and teamname.
        if ((this.teamName == null) && (this.exInfo == null))
        {
            DTLog.e("mTeamName == null && mCoreInfo == null && mExInfo == null");
            return;
        }

        this.sendJson.put("teamid", this.teamId);

        if (this.teamName != null) {
            this.sendJson.put("teamname", this.teamName);
        }

        if (this.exInfo != null) {
            this.sendJson.put("exinfo", this.exInfo);
        }
    }

	@Override public void onSendFailed(){}

	@Override public void onNoReply(){}
}
