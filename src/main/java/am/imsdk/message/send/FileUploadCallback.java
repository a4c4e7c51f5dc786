/*
 * Handles a finished upload for a FileMessageUploadTask: it re-keys the local copy of the uploaded
 * content under the file id held by the FileUploader, sets that id on the message to send, and
 * moves the task to its send step. Each failure path ends the task with an SDK error instead.
 */
package am.imsdk.message.send;

import am.imsdk.action.Action;
import am.imsdk.file.transfer.FileUploader;
import am.imsdk.audio2.Audio;
import am.imsdk.audio2.AudioManager;
import am.imsdk.image.cache.ImageCache;
import am.imsdk.image.cache.ImagePhoto;
import am.imsdk.t.DTLog;

final class FileUploadCallback implements Action.DoneEndListener {

    private FileMessageUploadTask task;

    /**
     * Its fileId holds the id assigned by the upload.
     */
    private final FileUploader fileUploader;

    FileUploadCallback(final FileMessageUploadTask task ,final FileUploader fileUploader) {
        this.task = task;
        this.fileUploader = fileUploader;
    }

    @Override
    public void onActionDoneEnd() {
        switch (task.message.getMsgType()) {
            case Normal:
            case Custom:
                // Text reaches an upload only when step 1 built a file-text message, so a null
                // sentMessage here is an error.
                if (task.sentMessage == null) {
                    DTLog.w("doneWithIMSDKError!");
                    task.failWithSdkError();
                    return;
                }
                final FileTextContent fileTextContent = FileTextCache.getInstance().getOrCreateFileText(task.sentMessage.getFileId());
                if (fileTextContent == null) {
                    DTLog.w("doneWithIMSDKError!");
                    task.failWithSdkError();
                    return;
                }
                if (!fileTextContent.existsOnDisk()) {
                    DTLog.w("doneWithIMSDKError!");
                    task.failWithSdkError();
                    return;
                }
                // Reloaded from disk, then the cache entry is moved from the directory path to the
                // uploaded file id and saved again.
                fileTextContent.loadFromFile();
                FileTextCache.getInstance().renameKey(fileTextContent.buildDirPath(),fileUploader.fileId);
                fileTextContent.setFileId(fileUploader.fileId);
                fileTextContent.saveToFile();
                break;
            case Audio:
                // 上传成功后，重新保存为更新过 fileid 的文件
                task.sentMessage = task.message;// 附件消息本身即为发送的消息
                Audio audio = AudioManager.getInstance().getAudio(task.sentMessage.getFileId());
                // The copy under the old id is deleted, the cache entry renamed, and the audio
                // saved again once its id is the uploaded one.
                audio.deleteFromDisk();
                AudioManager.getInstance().renameAudio(audio.buildDirPath(),fileUploader.fileId);
                audio.setAudioID(fileUploader.fileId);
                audio.saveToFile();
                break;
            case Photo:
                task.sentMessage = task.message;// 附件消息本身即为发送的消息
                ImagePhoto photo = ImageCache.getInstance().getPhoto(task.sentMessage.getFileId());
                // Same order as audio: delete, rename the cache key from the old file id, set the
                // new id, save.
                photo.deleteFromDisk();
                ImageCache.getInstance().renamePhoto(photo.getFileId(),fileUploader.fileId);
                photo.setFileId(fileUploader.fileId);
                photo.saveToFile();
                break;
            default:
                DTLog.w("doneWithIMSDKError!");
                task.failWithSdkError();
                return;
        }
        if (task.sentMessage == null) {
            DTLog.w("doneWithIMSDKError!");
            task.failWithSdkError();
        } else {
            // The uploaded file id goes on the message before step 2 sends it.
            task.sentMessage.setFileId(fileUploader.fileId);
            task.nextStep();
        }
    }

}
