/*
 * Groups the two listener interfaces used for file downloads and uploads; the class has no members
 * of its own.
 */
package imsdk.data.file;

/**
 * 文件传输的回调接口。
 */
public final class IMSDKFile {

	/**
	 * 下载文件的监听器。
	 */
	public static interface onDownloadFileListener {

		void onProgress(double progress);

		/**
		 * Receives the whole downloaded file as one byte array.
		 */
		void onSuccess(byte[] buffer);

		void onFailure(int errno, String errmsg);
	}

	/**
	 * 上传文件的监听器，成功时给出服务器分配的文件ID。
	 */
	public static interface onUploadFileListener {

		void onProgress(double progress);

		void onSuccess(String fileID);

		void onFailure(int errno, String errmsg);
	}
}
