package am.imsdk.callback;

import am.imsdk.action.Action;
import am.imsdk.file.transfer.FileDownloadTask;
import am.imsdk.file.transfer.FileUploader;

import android.text.TextUtils;

import imsdk.data.file.IMSDKFile;
import imsdk.data.mainphoto.IMSDKMainPhoto;

/**
 * The class for file transfer
 * 
 *
 */
public class FileTransferHelper2 implements Action.ProgressListener{

	private IMSDKMainPhoto.onDownloadImageListener listener;

	/**
	 * Needs an instance built with a listener. The no-argument constructor leaves the listener
	 * unset.
	 */
	@Override
	public final void onProgress(double percentage) {

		listener.onProgress(percentage);
	}

	FileTransferHelper2(IMSDKMainPhoto.onDownloadImageListener listener) {

		this.listener = listener;
	}

	public FileTransferHelper2() {

	}
	
	/**
	 * General file downloading method
	 * 
	 * @param fileId
	 *            - The identification of the file that you want to download
	 * @param listener
	 *            - Callback for listener
	 */
	public static void downloadFile(String fileId,
			IMSDKFile.onDownloadFileListener listener) {

		// Honest parameter check
		if (TextUtils.isEmpty(fileId)) {

			if (null != listener) {
				listener.onFailure(1003,"params is null");
			}
			return;

		}

		// Initialize a new task to download a file
		final FileDownloadTask fileDownloadTask = new FileDownloadTask();
		fileDownloadTask.fileId = fileId;

		// Constant time limit on the download
		fileDownloadTask.timeoutSeconds = 60L;

		// Add different listeners
		fileDownloadTask.failListener = new DownloadFailedCallback2(
				listener);
		fileDownloadTask.progressListener = new DownloadProgressCallback2(
				listener);
		fileDownloadTask.doneEndListener = new DownloadDoneCallback2(listener,
				fileDownloadTask);

		// Start the file download task asynchronously
		fileDownloadTask.start();

	}
	
	/**
	 * General file uploading method
	 * 
	 * @param buffer
	 *            - The file buffer that is waiting to be uploaded
	 * @param listener
	 *            - The callback that the client side has specified
	 */
	public static void uploadFile(byte[] buffer,
			IMSDKFile.onUploadFileListener listener) {

		// Initialize a file upload task
		final FileUploader fileUploader = new FileUploader();
		// The uploader gets the caller's array itself, with no check here. Whether null or empty
		// input is accepted depends on the uploader.
		fileUploader.buffer = buffer;

		// Constant timeout seconds for file upload operation
		fileUploader.timeoutSeconds = 30L;

		// Set up the listeners
		fileUploader.failListener = new UploadFailedCallback(listener);
		fileUploader.progressListener = new UploadProgressCallback2(listener);
		fileUploader.doneEndListener = new UploadDoneCallback(listener,
				fileUploader);

		// Now start the action asynchronously
		fileUploader.start();

	}


}
