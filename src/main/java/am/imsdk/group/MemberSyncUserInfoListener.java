/*
 * Counts down the batch replies for GroupMemberSyncTask.
 */
package am.imsdk.group;

import am.dtsocket.core.Command;

import org.json.JSONObject;

/**
 * Shared by the user info batches of the member sync (the request itself caches the custom user
 * ids); the last reply finishes the task.
 */
final class MemberSyncUserInfoListener implements Command.RecvListener {
	private final GroupMemberSyncTask owner;

	MemberSyncUserInfoListener(GroupMemberSyncTask owner) {
		this.owner = owner;
	}

	@Override
	public void onRecvEnd(JSONObject jsonObject) {
		// batchCount must equal the number of batches sent before any reply arrives; with 3
		// batches it goes 2, 1, 0, and only the third reply calls nextStep.
		owner.batchCount--;
		if (owner.batchCount <= 0) {
			owner.nextStep();
		}
	}
}
