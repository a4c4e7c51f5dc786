/*
 * Ignores how the send went beyond its success and calls nextStep on the BlacklistTask, which
 * starts the stage after the message.
 */
package am.imsdk.d.relation;

import am.imsdk.action.Action;

/** The blacklist message is sent; the blacklist task goes on to add the user to the blacklist. */
final class BlacklistSendDoneCallback implements Action.DoneEndListener {

	private final BlacklistTask owner;

	BlacklistSendDoneCallback(BlacklistTask owner) {
		this.owner = owner;
	}

	@Override
	public void onActionDoneEnd() {
		owner.nextStep();
	}
}
