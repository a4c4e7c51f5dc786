/*
 * Checks the single team info reply of the update action. An empty list means the team is gone, so
 * its id is removed from the current user's saved teams. More than one entry, or a mismatched team
 * id, fails with an SDK error, and a zero team id fails with a server error.
 */
package am.imsdk.d.teamsync;

import am.dtsocket.core.Command.RecvListener;
import am.imsdk.user.UserInfo;
import am.imsdk.user.UserMgr;
import am.imsdk.t.DTLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class TeamInfoResponseHandler implements RecvListener {
    private TeamUpdateAction owner;

    TeamInfoResponseHandler(TeamUpdateAction action) {
        this.owner = action;
    }

    @Override
    public void onRecvEnd(JSONObject jsonObject) throws JSONException {
        JSONArray teamInfoList = jsonObject.getJSONArray("teaminfolist");
        if (teamInfoList.length() == 0) {
            // 没有对应的群信息
            UserInfo userInfo = UserMgr.getInstance().getMyself();
            userInfo.removeTeamID(this.owner.teamId);
            userInfo.saveToFile();
        } else if (teamInfoList.length() != 1) {
            DTLog.w("doneWithIMSDKError!");
            this.owner.failWithSdkError();
        } else {
            // A matching entry is kept in teamInfoJson for onDone to parse.
            this.owner.teamInfoJson = (JSONObject) teamInfoList.get(0);
            if (!(this.owner.teamInfoJson instanceof JSONObject)) {
                DTLog.w("doneWithIMSDKError!");
                this.owner.failWithSdkError();
            } else {
                long teamID = this.owner.teamInfoJson.getLong("teamid");
                if (teamID == 0L) {
                    this.owner.failWithServerError();
                } else if (teamID != owner.teamId) {
                    DTLog.w("doneWithIMSDKError!");
                    this.owner.failWithSdkError();
                } else {
                    this.owner.infoReceived = true;
                    // The member uid reply is separate and may come first or last, so the action
                    // advances here only if uidsReceived is already true.
                    if (this.owner.uidsReceived) {
                        this.owner.nextStep();
                    }
                }
            }
        }
    }
}
