/*
 * Counts down the RelationSyncTask's pending user info batches and advances the sync only when
 * none are left.
 */
package am.imsdk.d.relation;

import am.dtsocket.core.Command;

import org.json.JSONObject;

/**
 * Shared by the user info batches of the relation sync (the request itself caches the custom user
 * ids); the last reply finishes the sync.
 */
final class UserInfoBatchRecvCallback implements Command.RecvListener {

	private final RelationSyncTask owner;

	UserInfoBatchRecvCallback(RelationSyncTask owner) {
		this.owner = owner;
	}

	@Override
	public void onRecvEnd(JSONObject jsonObject) {
		owner.pendingCount--;
		// For example, with pendingCount 3 the third reply brings it to 0 and calls nextStep.
		// Using <= also advances if the count was already zero or below.
		if (owner.pendingCount <= 0) {
			owner.nextStep();
		}
	}
}
