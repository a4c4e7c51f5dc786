/*
 * Copies the inner action's final error string into FileMessageUploadTask.fail; no error code or
 * JSON exists on this path.
 */
package am.imsdk.message.send;

import am.imsdk.action.Action;

/**
 * Sending the team message failed, so the upload task fails with the same error.
 */
final class SendTaskFailListener implements Action.FailEndListener {

	private FileMessageUploadTask task;

	SendTaskFailListener(final FileMessageUploadTask task) {
		this.task = task;
	}

	@Override
	public void onActionFailedEnd(String error) {
		task.fail(error);
	}

}
