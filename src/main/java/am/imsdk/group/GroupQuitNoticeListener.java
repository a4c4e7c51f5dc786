/*
 * Advances GroupQuitTask through its final step with nextStep when the announcement reply ends;
 * the reply JSON is unused.
 */
package am.imsdk.group;

import am.dtsocket.core.Command;

import org.json.JSONObject;

/** The quit announcement is sent; this finishes the group quit task. */
final class GroupQuitNoticeListener implements Command.RecvListener {
	private final GroupQuitTask owner;

	GroupQuitNoticeListener(GroupQuitTask owner) {
		this.owner = owner;
	}

	@Override
	public void onRecvEnd(JSONObject jsonObject) {
		owner.nextStep();
	}
}
