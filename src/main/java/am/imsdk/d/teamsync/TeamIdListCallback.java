/*
 * Handles the team id list reply of the sync action. It adds each id from the teamidlist array to
 * the action's teamIds, skipping ids already there, and then advances the action.
 */
package am.imsdk.d.teamsync;

import am.dtsocket.core.Command.RecvListener;
import am.imsdk.user.UserMgr;
import am.imsdk.t.DTLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class TeamIdListCallback implements RecvListener {
    private TeamSyncAction owner;

    TeamIdListCallback(TeamSyncAction action) {
        this.owner = action;
    }

    @Override
    public void onRecvEnd(JSONObject jsonObject) throws JSONException {
        // A reply is dropped, without advancing, when the uid the action started with no longer
        // matches the current user's uid.
        if (this.owner.getStartUid() != UserMgr.getInstance().getMyUid()) {
            return;
        }

        DTLog.d("IMCmdTeamGetAll onRecvEnd jsonObject=" + jsonObject);

        JSONArray jsonarrayTeamIDList = jsonObject.getJSONArray("teamidlist");
        for (int i = 0; i < jsonarrayTeamIDList.length(); i++) {
            long iTeamID = jsonarrayTeamIDList.getLong(i);
            if (!this.owner.teamIds.contains(iTeamID)) {
                this.owner.teamIds.add(iTeamID);
            }
        }
        this.owner.nextStep();
    }
}
