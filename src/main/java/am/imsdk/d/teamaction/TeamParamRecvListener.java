/*
 * Fills TeamParamAction.results from the reply's "cidlist" and then advances the action.
 */
package am.imsdk.d.teamaction;

import am.dtsocket.core.Command;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Step 2 of TeamParamAction: the reply's "cidlist" holds those of the asked custom user ids that
 * exist; they become the action's results, and the action finishes.
 */
final class TeamParamRecvListener implements Command.RecvListener {
	private final TeamParamAction owner;

	TeamParamRecvListener(TeamParamAction owner) {
		this.owner = owner;
	}

	@Override
	public void onRecvEnd(JSONObject jsonObject) throws JSONException {
		// The results are cleared even when the reply has no "cidlist". Such a reply leaves an
		// empty result and no ids from an earlier run.
		owner.results.clear();

		// A missing "cidlist" is treated as no match rather than as an error. For example, a reply
		// of ["a", "b"] yields two results.
		if (jsonObject.has("cidlist")) {
			JSONArray customUserIds = jsonObject.getJSONArray("cidlist");
			for (int i = 0; i < customUserIds.length(); i++) {
				owner.results.add(customUserIds.getString(i));
			}
		}

		owner.nextStep();
	}
}
