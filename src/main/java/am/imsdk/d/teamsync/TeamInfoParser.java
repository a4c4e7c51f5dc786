/*
 * Parses one batch reply of team info for the sync action, turning each entry of teaminfolist into
 * a TeamSyncItem appended to the action's teamItems. Each reply, empty or not, lowers
 * pendingBatches by one. The reply that brings the counter to zero or below calls nextStep.
 */
package am.imsdk.d.teamsync;

import am.dtsocket.core.Command.RecvListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class TeamInfoParser implements RecvListener {
    private TeamSyncAction owner;

    TeamInfoParser(TeamSyncAction action) {
        this.owner = action;
    }

    @Override
    public void onRecvEnd(JSONObject jsonObject) throws JSONException {
        JSONArray jsonarrayTeamInfoList = jsonObject.getJSONArray("teaminfolist");
        if (jsonarrayTeamInfoList.length() == 0) {
            // 没有对应的群信息
            this.owner.pendingBatches = this.owner.pendingBatches - 1;
            // Example: with three batches sent, pendingBatches starts at 3 and only the third
            // reply to arrive moves the action on.
            if (this.owner.pendingBatches <= 0) {
                this.owner.nextStep();
            }
            return;
        }
        for (int j = 0; j < jsonarrayTeamInfoList.length(); j++) {
            JSONObject jteamInfo = jsonarrayTeamInfoList.getJSONObject(j);
            TeamSyncItem teamItem = new TeamSyncItem();
            // uid, teamid, teamname and maxcount are read with org.json getters that throw
            // JSONException when the key is missing; the other fields are read only when present.
            teamItem.setUid(jteamInfo.getLong("uid"));
            teamItem.setTeamId(jteamInfo.getLong("teamid"));
            teamItem.setTeamName(jteamInfo.getString("teamname"));
            if (jteamInfo.has("teamtype")) {
                teamItem.setTeamType(jteamInfo.getInt("teamtype"));
            }
            teamItem.setMaxCount(jteamInfo.getInt("maxcount"));
            if (jteamInfo.has("recvpushmsg")) {
                teamItem.setRecvPushMsg(jteamInfo.getInt("recvpushmsg"));
            }

            if (jteamInfo.has("coreinfo")) {
                teamItem.setCoreInfo(jteamInfo.getString("coreinfo"));
            }

            if (jteamInfo.has("exinfo")) {
                teamItem.setExInfo(jteamInfo.getString("exinfo"));
            }
            this.owner.teamItems.add(teamItem);
        }

        this.owner.pendingBatches -= 1;
        if (this.owner.pendingBatches <= 0) {
            this.owner.nextStep();
        }
    }
}
