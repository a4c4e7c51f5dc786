/*
 * Runs when a FileUploader finishes step 1 of a MessageSendTask. It moves the local copy of the
 * uploaded text, photo or audio from its local id to the id the uploader holds. It then points the
 * task's fileTextMessage at that id and moves the task on to step 2. Any missing piece fails the
 * task instead.
 */
package am.imsdk.message.send;

import am.imsdk.action.Action;
import am.imsdk.file.transfer.FileUploader;
import am.imsdk.audio2.Audio;
import am.imsdk.audio2.AudioManager;
import am.imsdk.image.cache.ImageCache;
import am.imsdk.image.cache.ImagePhoto;
import am.imsdk.t.DTLog;

final class MessageSendCallback implements Action.DoneListener
{
    private MessageSendTask sendTask;
    /**
     * Kept so onActionDone can read the file id set on the uploader once the upload is done.
     */
    private final FileUploader request;

    MessageSendCallback(MessageSendTask sendTask, FileUploader request)
    {
        this.sendTask = sendTask;
        this.request = request;
    }

    @Override
    public void onActionDone()
    {
        switch(this.sendTask.message.getUserMsgType())
        {
            case Normal:
            case Custom:
            case CustomViewText:
                // Step 1 builds fileTextMessage before it uploads any text, so its absence here is
                // treated as an SDK error.
                if (this.sendTask.fileTextMessage == null)
                {
                	DTLog.w("doneWithIMSDKError!");
                    this.sendTask.failWithSdkError();
                    return;
                }

                FileTextCache textCache = FileTextCache.getInstance();
                // Looks up by the id createFileText assigned to the file text message, and
                // loads from disk when not cached.
                FileTextContent fileText = textCache.getOrCreateFileText(this.sendTask.fileTextMessage.getFileId());
                if (fileText == null)
                {
                	DTLog.w("doneWithIMSDKError!");
                    this.sendTask.failWithSdkError();
                    return;
                }
                if (!fileText.existsOnDisk())
                {
                	DTLog.w("doneWithIMSDKError!");
                    this.sendTask.failWithSdkError();
                    return;
                }

                // Order matters: the old file is deleted while the record still carries the old
                // id. Then the cache key and the id change, and saveToFile writes the record again
                // under the new id.
                fileText.deleteFromDisk();
                textCache.renameKey(fileText.buildDirPath(), this.request.fileId);
                fileText.setFileId(this.request.fileId);
                fileText.saveToFile();
                break;
            case Audio:
            	{
            		// No separate message is built for media, so the original message itself
            		// becomes the one step 2 sends.
            		this.sendTask.fileTextMessage = this.sendTask.message;
                    AudioManager audioManager = AudioManager.getInstance();
                    Audio audio = audioManager.getAudio(this.sendTask.message.getFileId());
                    audio.deleteFromDisk();
                    audioManager.renameAudio(audio.buildDirPath(), this.request.fileId);
                    audio.setAudioID(this.request.fileId);
                    audio.saveToFile();
            	}
				break;
            case Photo:
            	{
            		this.sendTask.fileTextMessage = this.sendTask.message;
                    ImagePhoto imageData = ImageCache.getInstance().getPhoto(this.sendTask.message.getFileId());
                    imageData.deleteFromDisk();
                	ImageCache.getInstance().renamePhoto(imageData.getFileId(), this.request.fileId);
                	imageData.setFileId(this.request.fileId);
                	imageData.saveToFile();
            	}
                break;
            default:
            	DTLog.w("doneWithIMSDKError!");
                this.sendTask.failWithSdkError();
                return;
        }

        if(this.sendTask.fileTextMessage == null)
        {
        	DTLog.w("doneWithIMSDKError!");
            this.sendTask.failWithSdkError();
        }
        else
        {
            // The uploaded id is also written to the message that step 2 sends, and nextStep then
            // starts that send.
            this.sendTask.fileTextMessage.setFileId(this.request.fileId);
            this.sendTask.nextStep();            
        }
    }

}
