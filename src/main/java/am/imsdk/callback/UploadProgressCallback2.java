/*
 * Passes an action's upload progress straight to a file-upload listener, and ignores it when no
 * listener was given.
 */
package am.imsdk.callback;

import am.imsdk.action.Action;

import imsdk.data.file.IMSDKFile;

final class UploadProgressCallback2 implements Action.ProgressListener {
	private final IMSDKFile.onUploadFileListener listener;

	UploadProgressCallback2(IMSDKFile.onUploadFileListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onProgress(double progress) {
		if (listener != null) {
			listener.onProgress(progress);
		}
	}
}
