/*
 * Links the inner send action's completion to FileMessageUploadTask: onActionDoneEnd has no
 * result, so only nextStep is called.
 */
package am.imsdk.message.send;

import am.imsdk.action.Action;

/**
 * The team message left in step 2 has been sent, so the upload task moves past its last step and
 * finishes.
 */
final class SendTaskDoneListener implements Action.DoneEndListener {

	private FileMessageUploadTask task;

	SendTaskDoneListener(final FileMessageUploadTask task) {
		this.task = task;
	}

	@Override
	public void onActionDoneEnd() {
		task.nextStep();
	}

}
