/*
 * Forwards each progress value from the download action unchanged to the caller's listener, which
 * is called directly and must not be null.
 */
package am.imsdk.callback;

import am.imsdk.action.Action;

import imsdk.data.IMMyself;

final class DownloadProgressCallback implements Action.ProgressListener {
	private final IMMyself.OnActionDownloadProgressListener callback;

	DownloadProgressCallback(IMMyself.OnActionDownloadProgressListener callback) {
		this.callback = callback;
	}

	@Override
	public final void onProgress(double progress) {
		this.callback.onProgress(progress);
	}
}
