/*
 * Replaces RelationSyncTask.friendIds with the reply's "uidlist" and then advances the sync.
 */
package am.imsdk.d.relation;

import am.dtsocket.core.Command;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Keeps the uids of the friends list reply ("uidlist"); the relation sync goes on to the blacklist. */
final class FriendListRecvCallback implements Command.RecvListener {

	private final RelationSyncTask owner;

	FriendListRecvCallback(RelationSyncTask owner) {
		this.owner = owner;
	}

	@Override
	public void onRecvEnd(JSONObject jsonObject) throws JSONException {
		// getJSONArray throws a JSONException if "uidlist" is missing, which happens before
		// friendIds is cleared.
		JSONArray uids = jsonObject.getJSONArray("uidlist");

		// Clearing first means a reply of [3, 5] leaves exactly 3 and 5, with nothing left over
		// from an earlier sync.
		owner.friendIds.clear();
		for (int i = 0; i < uids.length(); i++) {
			owner.friendIds.add(uids.getLong(i));
		}

		owner.nextStep();
	}
}
