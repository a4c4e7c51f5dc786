/*
 * Replaces TeamUpdateAction.uidList with the reply's "uidlist" and sets uidsReceived.
 */
package am.imsdk.d.teamsync;

import am.dtsocket.core.Command.RecvListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the member-uid half of step 1 in TeamUpdateAction: stores the "uidlist" reply and
 * advances only if the team info (TeamInfoResponseHandler) is already in.
 */
final class TeamUpdateGetMembersRecvListener implements RecvListener {
	private final TeamUpdateAction owner;

	TeamUpdateGetMembersRecvListener(TeamUpdateAction action) {
		this.owner = action;
	}

	@Override
	public void onRecvEnd(JSONObject jsonObject) throws JSONException {
		JSONArray uids = jsonObject.getJSONArray("uidlist");

		// Clearing first means a reply of [4, 6] leaves exactly 4 and 6.
		this.owner.uidList.clear();
		for (int i = 0; i < uids.length(); i++) {
			this.owner.uidList.add(uids.getLong(i));
		}

		// The flag is set whatever the other reply's state. If infoReceived is still false, this
		// reply does nothing more and the action waits without advancing.
		this.owner.uidsReceived = true;
		if (this.owner.infoReceived) {
			this.owner.nextStep();
		}
	}
}
