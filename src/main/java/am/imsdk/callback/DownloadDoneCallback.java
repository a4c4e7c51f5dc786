/*
 * When the download finishes, hands the task's buffer to the caller's onSuccess; the buffer is
 * read at completion, and the callback must not be null.
 */
package am.imsdk.callback;

import am.imsdk.action.Action;
import am.imsdk.file.transfer.FileDownloadTask;

import imsdk.data.IMMyself;

final class DownloadDoneCallback implements Action.DoneEndListener {
	private final IMMyself.OnActionDownloadProgressListener callback;
	private final FileDownloadTask action;

	DownloadDoneCallback(IMMyself.OnActionDownloadProgressListener callback,
			FileDownloadTask action) {
		this.callback = callback;
		this.action = action;
	}

	@Override
	public final void onActionDoneEnd() {
		this.callback.onSuccess(this.action.buffer);
	}
}
