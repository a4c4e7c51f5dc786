/*
 * Stores one team's member uids from the reply's "uidlist" in the TeamSyncItem at this listener's
 * index. It advances the TeamSyncAction once every team has replied.
 */
package am.imsdk.d.teamsync;

import am.dtsocket.core.Command.RecvListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Step 3 of TeamSyncAction: stores one team's member uids ("uidlist") in its item; the reply that
 * brings totalTeams to zero advances the action.
 */
final class TeamGetMembersRecvListener implements RecvListener {
	private final TeamSyncAction owner;
	/**
	 * This is the team's position in owner.teamItems. Each listener writes only to its own item,
	 * so the replies can arrive in any order.
	 */
	private final int index;

	TeamGetMembersRecvListener(TeamSyncAction action, int index) {
		this.owner = action;
		this.index = index;
	}

	@Override
	public void onRecvEnd(JSONObject jsonObject) throws JSONException {
		JSONArray uids = jsonObject.getJSONArray("uidlist");
		ArrayList<Long> memberUids = new ArrayList<Long>();

		for (int i = 0; i < uids.length(); i++) {
			memberUids.add(uids.getLong(i));
		}

		((TeamSyncItem) this.owner.teamItems.get(this.index)).setUidList(memberUids);

		// For example, with 3 teams the last reply takes totalTeams from 1 to 0 and calls
		// nextStep. Using <= also advances if the count is already at or below zero.
		this.owner.totalTeams -= 1;
		if (this.owner.totalTeams <= 0) {
			this.owner.nextStep();
		}
	}
}
