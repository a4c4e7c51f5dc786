/*
 * Adds one TeamSyncItem per reply entry to GroupTeamSyncTask's teamList, in reply order, then
 * advances the task once.
 */
package am.imsdk.group;

import am.dtsocket.core.Command;
import am.imsdk.d.teamsync.TeamSyncItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the TeamGetSubTeams reply: each "teaminfolist" entry (uid, teamid, teamname, maxcount,
 * and teamtype, coreinfo, exinfo when present) becomes a team of the sync.
 */
final class SubTeamFetchListener implements Command.RecvListener {
	private final GroupTeamSyncTask owner;

	SubTeamFetchListener(GroupTeamSyncTask owner) {
		this.owner = owner;
	}

	@Override
	public void onRecvEnd(JSONObject jsonObject) throws JSONException {
		JSONArray teamInfoList = jsonObject.getJSONArray("teaminfolist");

		// Appends to teamList without clearing it; an empty teaminfolist adds nothing but still
		// reaches nextStep.
		for (int i = 0; i < teamInfoList.length(); i++) {
			JSONObject teamInfo = teamInfoList.getJSONObject(i);
			TeamSyncItem team = new TeamSyncItem();

			// uid, teamid, teamname and maxcount are read with get calls, so an entry missing one
			// of them throws JSONException, which leaves earlier entries added and nextStep
			// uncalled.
			team.setUid(teamInfo.getLong("uid"));
			team.setTeamId(teamInfo.getLong("teamid"));
			team.setTeamName(teamInfo.getString("teamname"));
			team.setMaxCount(teamInfo.getInt("maxcount"));
			// Optional fields are set only when present; otherwise the item keeps its defaults.
			if (teamInfo.has("teamtype")) {
				team.setTeamType(teamInfo.getInt("teamtype"));
			}
			if (teamInfo.has("coreinfo")) {
				team.setCoreInfo(teamInfo.getString("coreinfo"));
			}
			if (teamInfo.has("exinfo")) {
				team.setExInfo(teamInfo.getString("exinfo"));
			}
			owner.teamList.add(team);
		}

		owner.nextStep();
	}
}
