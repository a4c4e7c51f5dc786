/*
 * Passes the send error message unchanged to FriendRequestTask.fail, which ends the task whether
 * or not the add reply has arrived.
 */
package am.imsdk.d.relation;

import am.imsdk.action.Action;

/** Fails the task with the reason the agree-to-friend message could not be sent. */
final class FriendRequestSendFailCallback implements Action.FailListener {

	private final FriendRequestTask owner;

	FriendRequestSendFailCallback(FriendRequestTask owner) {
		this.owner = owner;
	}

	@Override
	public void onActionFailed(String e) {
		owner.fail(e);
	}
}
