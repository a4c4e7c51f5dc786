/*
 * Adapts an action failure to a file-download listener, passing the reason on with the fixed code
 * 1001; a null listener makes the failure silent.
 */
package am.imsdk.callback;

import am.imsdk.action.Action;

import imsdk.data.file.IMSDKFile;

final class DownloadFailedCallback2 implements Action.FailListener {
	private final IMSDKFile.onDownloadFileListener listener;

	DownloadFailedCallback2(IMSDKFile.onDownloadFileListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onActionFailed(String reason) {
		if (listener != null) {
			listener.onFailure(1001, reason);
		}
	}
}
