/*
 * Runs when the agree-to-friend message has been sent. It either finishes the FriendRequestTask or
 * only sets a flag, depending on the task's flags.
 */
package am.imsdk.d.relation;

import am.imsdk.action.Action;

/**
 * The agree-to-friend message is sent. Mirror of FriendRequestCallback: it finishes the task if
 * the friend add reply is already in, and otherwise records its own completion.
 */
final class FriendRequestSendDoneCallback implements Action.DoneEndListener {

	private final FriendRequestTask owner;

	FriendRequestSendDoneCallback(FriendRequestTask owner) {
		this.owner = owner;
	}

	@Override
	public void onActionDoneEnd() {
		// If sendFinished is already true the task finishes now. Otherwise recvFinished is set to
		// true and the task waits.
		if (owner.sendFinished)
			owner.finish();
		else
			owner.recvFinished = true;
	}
}
