/*
 * Replaces RelationSyncTask.blacklistIds with the reply's "uidlist" and then advances the sync.
 */
package am.imsdk.d.relation;

import am.dtsocket.core.Command;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Keeps the uids of the blacklist reply ("uidlist"); the relation sync goes on to the custom ids still missing. */
final class BlacklistListRecvCallback implements Command.RecvListener {

	private final RelationSyncTask owner;

	BlacklistListRecvCallback(RelationSyncTask owner) {
		this.owner = owner;
	}

	@Override
	public void onRecvEnd(JSONObject jsonObject) throws JSONException {
		// getJSONArray throws a JSONException if "uidlist" is missing, which happens before the
		// list is touched.
		JSONArray uids = jsonObject.getJSONArray("uidlist");

		// The list is cleared first so no uid from an earlier reply stays behind. For example, a
		// reply of [7, 9] leaves exactly 7 and 9.
		owner.blacklistIds.clear();
		for (int i = 0; i < uids.length(); i++) {
			owner.blacklistIds.add(uids.getLong(i));
		}

		owner.nextStep();
	}
}
