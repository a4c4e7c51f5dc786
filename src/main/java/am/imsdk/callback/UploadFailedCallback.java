/*
 * Adapts an action failure to a file-upload listener with the fixed code 1001 and the action's
 * reason; a null listener drops it.
 */
package am.imsdk.callback;

import am.imsdk.action.Action;

import imsdk.data.file.IMSDKFile;

final class UploadFailedCallback implements Action.FailListener {
	private final IMSDKFile.onUploadFileListener listener;

	UploadFailedCallback(IMSDKFile.onUploadFileListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onActionFailed(String reason) {
		if (listener != null) {
			listener.onFailure(1001, reason);
		}
	}
}
