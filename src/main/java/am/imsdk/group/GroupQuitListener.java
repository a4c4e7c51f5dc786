/*
 * Calls nextStep on GroupQuitTask when the removal reply ends; the reply's JSON is not inspected
 * at all.
 */
package am.imsdk.group;

import am.dtsocket.core.Command;

import org.json.JSONObject;

/** The current user is out of the team; the group quit task goes on to announce it. */
final class GroupQuitListener implements Command.RecvListener {
	private final GroupQuitTask owner;

	GroupQuitListener(GroupQuitTask owner) {
		this.owner = owner;
	}

	@Override
	public void onRecvEnd(JSONObject jsonObject) {
		owner.nextStep();
	}
}
