/*
 * Reports a finished upload by handing the uploader's fileId to the file-upload listener.
 */
package am.imsdk.callback;

import am.imsdk.action.Action;
import am.imsdk.file.transfer.FileUploader;

import imsdk.data.file.IMSDKFile;

final class UploadDoneCallback implements Action.DoneEndListener {
	private final IMSDKFile.onUploadFileListener listener;
	private final FileUploader uploader;

	UploadDoneCallback(IMSDKFile.onUploadFileListener listener, FileUploader uploader) {
		this.listener = listener;
		this.uploader = uploader;
	}

	@Override
	public final void onActionDoneEnd() {
		if (listener != null) {
			// Read when the action ends, not when this object is built, so it passes on whatever
			// fileId holds at that point.
			listener.onSuccess(uploader.fileId);
		}
	}
}
