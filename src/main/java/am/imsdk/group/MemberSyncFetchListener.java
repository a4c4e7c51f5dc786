/*
 * Replaces GroupMemberSyncTask's memberIds with the reply's uids in reply order, then advances the
 * task.
 */
package am.imsdk.group;

import am.dtsocket.core.Command;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Takes the group's member uids from the TeamGetMembers reply ("uidlist") and moves on. */
final class MemberSyncFetchListener implements Command.RecvListener {
	private final GroupMemberSyncTask owner;

	MemberSyncFetchListener(GroupMemberSyncTask owner) {
		this.owner = owner;
	}

	@Override
	public void onRecvEnd(JSONObject jsonObject) throws JSONException {
		JSONArray uids = jsonObject.getJSONArray("uidlist");

		// The list is cleared only after uidlist was found, so a reply without it throws
		// JSONException and leaves the old ids; an empty uidlist empties the list.
		owner.memberIds.clear();
		for (int i = 0; i < uids.length(); i++) {
			owner.memberIds.add(uids.getLong(i));
		}

		owner.nextStep();
	}
}
