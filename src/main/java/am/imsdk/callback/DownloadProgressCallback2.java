/*
 * Forwards an action's download progress unchanged to a file-download listener, or drops it when
 * no listener was given.
 */
package am.imsdk.callback;

import am.imsdk.action.Action;

import imsdk.data.file.IMSDKFile;

final class DownloadProgressCallback2 implements Action.ProgressListener {
	private final IMSDKFile.onDownloadFileListener listener;

	DownloadProgressCallback2(IMSDKFile.onDownloadFileListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onProgress(double progress) {
		if (listener != null) {
			listener.onProgress(progress);
		}
	}
}
