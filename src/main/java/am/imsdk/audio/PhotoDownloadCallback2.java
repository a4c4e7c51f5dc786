/*
 * Runs when a photo download action ends. If the photo's file ID still matches the user message's,
 * it stores the downloaded bytes in the photo, writes the photo to file and, when a bitmap can be
 * had, posts "IMReceiveBitmap" with the message.
 */
package am.imsdk.audio;

import am.imsdk.action.Action;
import am.imsdk.file.transfer.FileDownloadTask;
import am.imsdk.image.cache.ImagePhoto;
import am.imsdk.message.user.UserMessage;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;

final class PhotoDownloadCallback2 implements Action.DoneEndListener {
	private final ImagePhoto photo;
	private final UserMessage userMsg;
	private final FileDownloadTask downloadTask;
	private AudioMsgHandler owner;

	PhotoDownloadCallback2(AudioMsgHandler handler,
			ImagePhoto imagePhoto, UserMessage userMessage,
			FileDownloadTask fileDownloadTask) {
		this.photo = imagePhoto;
		this.userMsg = userMessage;
		this.downloadTask = fileDownloadTask;
	}

	@Override
	public final void onActionDoneEnd() {
		// If the file IDs differ, the downloaded buffer is dropped and only a warning is logged.
		boolean sameFile = this.photo.getFileId().equals(
				this.userMsg.getFileId());
		if (!sameFile) {
			DTLog
					.w("!photo.mFileID.equals(userMsg.getFileID()),userMsg.getFileID()="
							+ this.userMsg.getFileId());
		} else {
			this.photo.setBuffer(this.downloadTask.buffer);
			this.photo.saveToFile();
			// A photo that yields no bitmap posts no notification, so listeners only hear of
			// images that could be built.
			if (this.photo.getBitmap() == null)
				DTLog.w("photo.getBitmap() == null");
			else
				DTNotificationCenter.getInstance().postNotification(
						"IMReceiveBitmap", this.userMsg);
		}
	}
}
