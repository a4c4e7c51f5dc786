/*
 * Moves GroupInfoUpdateTask past its announcement step through nextStep once the reply ends; the
 * reply's JSON content plays no part.
 */
package am.imsdk.group;

import am.dtsocket.core.Command;

import org.json.JSONObject;

/** The change announcement is sent; this finishes the group info update task. */
final class GroupInfoNoticeListener implements Command.RecvListener {
	private final GroupInfoUpdateTask owner;

	GroupInfoNoticeListener(GroupInfoUpdateTask owner) {
		this.owner = owner;
	}

	@Override
	public void onRecvEnd(JSONObject jsonObject) {
		owner.nextStep();
	}
}
