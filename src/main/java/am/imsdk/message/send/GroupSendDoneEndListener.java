/*
 * Bridges a finished action back to MessageSendTask: onActionDoneEnd carries no result, so it only
 * calls nextStep on the stored task.
 */
package am.imsdk.message.send;

import am.imsdk.action.Action;

/**
 * The user message left in step 2 has been sent, so the send task moves past its last step and
 * finishes.
 */
final class GroupSendDoneEndListener implements Action.DoneEndListener {

	private MessageSendTask task;

	GroupSendDoneEndListener(final MessageSendTask task) {
		this.task = task;
	}

	@Override
	public void onActionDoneEnd() {
		task.nextStep();
	}

}
