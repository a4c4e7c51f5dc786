/*
 * Passes the send error message unchanged to BlacklistTask.fail. No later blacklist stage runs
 * after it.
 */
package am.imsdk.d.relation;

import am.imsdk.action.Action;

/** Fails the task with the reason the blacklist message could not be sent. */
final class BlacklistSendFailCallback implements Action.FailListener {

	private final BlacklistTask owner;

	BlacklistSendFailCallback(BlacklistTask owner) {
		this.owner = owner;
	}

	@Override
	public void onActionFailed(String e) {
		owner.fail(e);
	}
}
