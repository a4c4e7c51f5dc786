/*
 * Attaches the reply's member uids to the team at index 0 of GroupTeamSyncTask's teamList, then
 * advances the task.
 */
package am.imsdk.group;

import am.dtsocket.core.Command;
import am.imsdk.d.teamsync.TeamSyncItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the member uids of the TeamGetMembers reply ("uidlist") in the first team of the sync,
 * the one whose members step 3 completes.
 */
final class SubTeamMembersListener implements Command.RecvListener {
	private final GroupTeamSyncTask owner;

	SubTeamMembersListener(GroupTeamSyncTask owner) {
		this.owner = owner;
	}

	@Override
	public void onRecvEnd(JSONObject jsonObject) throws JSONException {
		JSONArray uids = jsonObject.getJSONArray("uidlist");
		// A fresh list is built for each reply, in reply order, so an empty uidlist sets an empty
		// list rather than leaving the old one.
		ArrayList<Long> memberUids = new ArrayList<Long>();

		for (int i = 0; i < uids.length(); i++) {
			memberUids.add(uids.getLong(i));
		}

		((TeamSyncItem) owner.teamList.get(0)).setUidList(memberUids);
		owner.nextStep();
	}
}
