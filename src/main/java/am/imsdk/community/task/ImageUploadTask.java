/*
 * Each instance handles one image: doInBackground compresses off the main thread, and
 * onPostExecute, back on the main thread, starts a FileUploader with the bytes. All instances of
 * one PublishTask share its uploadedUrls and images, and the whole upload counts as done when
 * their sizes match.
 */
package am.imsdk.community.task;

import am.imsdk.action.Action;
import am.imsdk.file.transfer.FileUploader;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;

// 上传话题的一张图片：压缩为 JPEG 后交给文件上传，把文件ID加入 owner.uploadedUrls，全部图片上传完后进入发布步骤
final class ImageUploadTask extends AsyncTask<Bitmap, Integer, byte[]> {
    private final PublishTask owner;

    ImageUploadTask(final PublishTask inOwner) {
        owner = inOwner;
    }

    @Override
    protected final byte[] doInBackground(final Bitmap... bitmaps) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Only bitmaps[0] is read, at JPEG quality 80; other arguments are ignored.
        bitmaps[0].compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }

    @Override
    protected final void onPostExecute(final byte[] data) {
        final FileUploader uploader = new FileUploader();
        uploader.buffer = data;
        uploader.doneEndListener = new Action.DoneEndListener() {
            @Override
            public void onActionDoneEnd() {
                // File ids arrive in finishing order, not in the order of images.
                owner.uploadedUrls.add(uploader.fileId);
                // The upload that finishes last triggers nextStep, e.g. with 3 images the third
                // added fileId makes 3 == 3; a failed upload adds nothing, so the sizes never
                // match after a failure.
                if (owner.uploadedUrls.size() == owner.images.size()) {
                    owner.nextStep();
                }
            }
        };
        uploader.failListener = new Action.FailListener() {
            @Override
            public void onActionFailed(final String reason) {
                owner.fail(reason);
            }
        };
        uploader.start();
    }
}
