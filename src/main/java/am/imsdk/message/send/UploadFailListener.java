/*
 * Implements both the plain and the end failure callback, and each sends its error string to fail
 * on whichever task the constructor stored as an Action.
 */
package am.imsdk.message.send;

import am.imsdk.action.Action;

/**
 * The attachment upload failed, so the message task that started it fails with the same error.
 */
final class UploadFailListener implements Action.FailListener, Action.FailEndListener {

	private Action task;

	UploadFailListener(final FileMessageUploadTask task) {
		this.task = task;
	}

	UploadFailListener(final MessageSendTask task) {
		this.task = task;
	}

	@Override
	public void onActionFailed(String error) {
		task.fail(error);
	}

	@Override
	public void onActionFailedEnd(String error) {
		task.fail(error);
	}

}
