/*
 * Joins the two notice replies through GroupMemberTask's shared flags: this reply sets addFinished
 * and calls nextStep only if removeFinished is already true, so this listener does not advance the
 * task while the announcement is still pending.
 */
package am.imsdk.group;

import am.dtsocket.core.Command;

import org.json.JSONObject;

/**
 * Completion handler for the personal notice sent to the added or removed user. The member task
 * advances once the group announcement (MemberRemovalListener) has finished too.
 */
final class MemberNoticeListener implements Command.RecvListener {
	private final GroupMemberTask task;

	MemberNoticeListener(GroupMemberTask task) {
		this.task = task;
	}

	@Override
	public void onRecvEnd(JSONObject jsonObject) {
		task.addFinished = true;

		if (task.removeFinished) {
			task.nextStep();
		}
	}
}
