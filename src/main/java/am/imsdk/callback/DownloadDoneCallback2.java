/*
 * Adapts a download action's done-end callback to the file listener's onSuccess.
 */
package am.imsdk.callback;

import am.imsdk.action.Action;
import am.imsdk.file.transfer.FileDownloadTask;

import imsdk.data.file.IMSDKFile;

final class DownloadDoneCallback2 implements Action.DoneEndListener {
	private final IMSDKFile.onDownloadFileListener listener;
	private final FileDownloadTask task;

	DownloadDoneCallback2(IMSDKFile.onDownloadFileListener listener, FileDownloadTask task) {
		this.listener = listener;
		this.task = task;
	}

	@Override
	public final void onActionDoneEnd() {
		if (listener != null) {
			// The task's buffer field is read only when success is reported, so the listener
			// receives whatever the download left there.
			listener.onSuccess(task.buffer);
		}
	}
}
