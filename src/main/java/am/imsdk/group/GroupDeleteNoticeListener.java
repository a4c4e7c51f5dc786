/*
 * Calls nextStep on GroupDeleteTask when the announcement reply ends; the JSON passed in is
 * ignored, so any successful reply counts.
 */
package am.imsdk.group;

import am.dtsocket.core.Command;

import org.json.JSONObject;

/** The delete announcement is sent; the group delete task goes on to delete the team. */
final class GroupDeleteNoticeListener implements Command.RecvListener {
	private final GroupDeleteTask owner;

	GroupDeleteNoticeListener(GroupDeleteTask owner) {
		this.owner = owner;
	}

	@Override
	public void onRecvEnd(JSONObject jsonObject) {
		owner.nextStep();
	}
}
