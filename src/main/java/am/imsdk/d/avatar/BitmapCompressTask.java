/*
 * doInBackground turns the first bitmap into JPEG bytes at quality 50, returning null for a null
 * bitmap or a failed compress; onPostExecute then either fails the PhotoUploadTask with
 * failWithSdkError or stores the bytes in task.buffer before nextStep, so the next step can read
 * them.
 */
package am.imsdk.d.avatar;

import am.imsdk.t.DTLog;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;

/**
 * 上传主要头像--在后台把位图压缩为JPEG, 完成后进入上传步骤
 */
final class BitmapCompressTask extends AsyncTask<Bitmap, Void, byte[]> {

	private PhotoUploadTask task;

	BitmapCompressTask(PhotoUploadTask task) {
		this.task = task;
	}

	@Override
	protected byte[] doInBackground(Bitmap... bitmaps) {
		if (bitmaps[0] == null) {
			return null;
		}
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		if (!bitmaps[0].compress(Bitmap.CompressFormat.JPEG, 50, outputStream)) {
			return null;
		}
		return outputStream.toByteArray();
	}

	@Override
	protected void onPostExecute(byte[] buffer) {
		// An empty array counts as failure too, so nextStep never sees an unusable buffer.
		if ((buffer == null) || (buffer.length == 0)) {
			DTLog.w("doneWithIMSDKError!");
			task.failWithSdkError();
			return;
		}
		task.buffer = buffer;
		task.nextStep();
	}
}
