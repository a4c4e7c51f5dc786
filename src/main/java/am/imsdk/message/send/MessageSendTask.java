/*
 * Sends one user message in two steps. Step 1 uploads a payload when there is one: a long text as
 * Base64 file text, or a photo or audio buffer. A MessageSendCallback then renames the local copy
 * to the uploaded id. Step 2 sends either that substitute message or the original through a
 * GroupSendTask. start saves the message with status 1, and onDone and onFailed save its final
 * status.
 */
package am.imsdk.message.send;

import am.imsdk.action.Action;
import am.imsdk.file.transfer.FileUploader;
import am.imsdk.media.ParamJudge;
import am.imsdk.audio2.Audio;
import am.imsdk.audio2.AudioManager;
import am.imsdk.image.cache.ImageCache;
import am.imsdk.image.cache.ImagePhoto;
import am.imsdk.message.user.UserMessage;
import am.imsdk.message.user.UserMessageManager;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTTool;

import android.util.Log;

import imsdk.data.IMMyself;

import java.io.UnsupportedEncodingException;

public final class MessageSendTask extends Action
{
	/**
	 * Text content longer than this many characters (String length) is uploaded as file text
	 * instead of sent inline: 400 characters go inline, 401 go through the upload.
	 */
	private static int textLengthLimit = 400;
	
	/**
	 * Set by the caller before start; validate and start fail the task if it is null.
	 */
	public UserMessage message;
	
	/**
	 * 实际发送的消息：大文本或文件上传后使用
	 */	
	UserMessage fileTextMessage;
	
	private byte[] payload;
	
	/**
	 * Two steps, matching cases 1 and 2 of runStep.
	 */
	public MessageSendTask()
	{
		this.stepCount = 2;
	}

	@Override
	public void validate()
	{
		if(this.message == null)
		{
            DTLog.w("doneWithIMSDKError!");
            failWithSdkError();
            return;
		}

        // 判断类型
        if(this.message.getUserMsgType() == null)
        {
            DTLog.w("doneWithIMSDKError!");
            failWithSdkError();
            return;
        }

        // 不可发送的类型
        if(this.message.getUserMsgType() == UserMessage.UserMsgType.Unit)
        {
        	DTLog.w("doneWithIMSDKError!");
            failWithSdkError();
            return;
        }
        
        // 已加锁
        if(this.message.isLocked())
        {
        	DTLog.w("doneWithIMSDKError!");
        	failWithSdkError();
        	return;
        }

        // 目标自定义ID
        if(!ParamJudge.isCustomUserIDLegal(this.message.getToCustomUserId()))
        {
        	DTLog.w("doneWithIMSDKError!");
            failWithSdkError();
            return;
        }
        
        // Filling a null content with the empty string keeps the later length checks in runStep
        // and onDone from failing on null.
        if(this.message.getContent() == null)
        {
            this.message.setContent("");
        }
        // An illegal or missing sender id falls back to the current IMMyself user, and any other
        // legal sender is rejected below.
        if (!ParamJudge.isCustomUserIDLegal(message.getFromCustomUserId()))
        {
            message.setFromCustomUserId(IMMyself.getCustomUserID());
        }
        if (!message.getFromCustomUserId().equals(IMMyself.getCustomUserID()))
        {
        	DTLog.w("doneWithIMSDKError!");
            failWithSdkError();
            return;
        }
        if (message.getClientSendTime() == 0)
        {
        	DTLog.w("doneWithIMSDKError!");
            failWithSdkError();
            return;
        }
	}
	
	@Override
	public void runStep(int step)
	{
		switch(step)
		{
		case 1:
			switch(this.message.getUserMsgType())
			{
			case Normal:
			case Custom:
                // Short text needs no upload and goes straight to step 2, which sends the original
                // message.
                if (this.message.getContent().length() <= textLengthLimit)
                {
					nextStep();
					return;
				}
                
                FileTextCache textCache = FileTextCache.getInstance();
                // The argument here is the message's content, and it is stored as the record's
                // text; the record's own id comes from the first free number on disk.
                FileTextContent fileText = textCache.createFileText(this.message.getContent());
                // Saved before the upload, because MessageSendCallback fails the task when this
                // record's file is missing.
                fileText.saveToFile();
                try
                {
                	// 后台传递Base64字符串
                    String base64Text = DTTool.getBase64EncodedString(fileText.getText());
                    this.payload = base64Text.getBytes("UTF8");
                }
                catch (UnsupportedEncodingException e1)
                {
                	e1.printStackTrace();
                	DTLog.w("doneWithIMSDKError!");
                    failWithSdkError();
                    return;
                }
                
                this.fileTextMessage = new UserMessage();
                this.fileTextMessage.setFromCustomUserId(IMMyself.getCustomUserID());
                this.fileTextMessage.setToCustomUserId(this.message.getToCustomUserId());
                this.fileTextMessage.setClientSendTime(this.message.getClientSendTime());
                if (this.message.getUserMsgType() == UserMessage.UserMsgType.Normal)
                {
                    this.fileTextMessage.setUserMsgType(UserMessage.UserMsgType.NormalFileText);
                }
                else
                {
                    this.fileTextMessage.setUserMsgType(UserMessage.UserMsgType.CustomFileText);
                }
                // The substitute message carries the local file id as its content; the callback
                // later sets its file id to the uploaded one.
                this.fileTextMessage.setContent(fileText.buildDirPath());
				break;
			// Same path as Normal and Custom, but here the substitute type becomes
			// CustomViewFileText.
			case CustomViewText:
                if (this.message.getContent().length() <= textLengthLimit)
                {
					nextStep();
					return;
				}

                FileTextCache textCache2 = FileTextCache.getInstance();
                FileTextContent fileText2 = textCache2.createFileText(this.message.getContent());
                fileText2.saveToFile();
                try
                {
                	// 后台传递Base64字符串
                    String base64Text = DTTool.getBase64EncodedString(fileText2.getText());
                    this.payload = base64Text.getBytes("UTF8");
                }
                catch (UnsupportedEncodingException e1)
                {
                	e1.printStackTrace();
                	DTLog.w("doneWithIMSDKError!");
                    failWithSdkError();
                    return;
                }
                
                this.fileTextMessage = new UserMessage();
                this.fileTextMessage.setFromCustomUserId(IMMyself.getCustomUserID());
                this.fileTextMessage.setToCustomUserId(this.message.getToCustomUserId());
                this.fileTextMessage.setClientSendTime(this.message.getClientSendTime());
                if (this.message.getUserMsgType() == UserMessage.UserMsgType.Normal)
                {
                    this.fileTextMessage.setUserMsgType(UserMessage.UserMsgType.NormalFileText);
                }
                else
                {
                    this.fileTextMessage.setUserMsgType(UserMessage.UserMsgType.CustomViewFileText);
                }
                this.fileTextMessage.setContent(fileText2.buildDirPath());
				break;
			case Photo:
                ImagePhoto imageData = ImageCache.getInstance().getPhoto(this.message.getFileId());
                // The upload needs image bytes: if the cached photo has none, it is loaded from
                // disk, and the task fails when that load fails too.
                if((imageData.getBuffer() == null || imageData.getBufferSize() == 0) && !imageData.loadFromFile())
                {
                	DTLog.w("doneWithIMSDKError!");
                    failWithSdkError();
                    return;                	
                }
                // Making sure a file exists lets the callback delete it and rewrite it under the
                // uploaded id.
                if(!imageData.existsOnDisk())
    	        {
                	imageData.saveToFile();
    	        }
                this.payload = imageData.getBuffer();
				break;
			case Audio:
                Audio audio = AudioManager.getInstance().getAudio(this.message.getFileId());
                // Unlike photos, audio is not reloaded from disk here; an empty buffer fails the
                // task.
                if(audio.getData() == null || audio.getData().length == 0)
                {
                	DTLog.w("doneWithIMSDKError!");
                    failWithSdkError();
                    return;                	
                }
                // save audio to disk and upload
                if(!audio.existsOnDisk())
                {
                	audio.saveToFile();
                }
                this.payload = audio.getData();
				break;
			// Other message types have nothing to upload and go straight to step 2.
			default:
				nextStep();
				return;
			}
			// The callback gets the request itself so it can read the file id after the upload;
			// both listeners hold this task.
			FileUploader request = new FileUploader();
			request.failListener = new UploadFailListener(this);
			request.doneListener = new MessageSendCallback(this, request);
			request.buffer = this.payload;
			request.start();
			break;
		case 2:
			GroupSendTask sendRequest = new GroupSendTask();
			// 有大文本或已上传文件时发送对应的消息
			if (this.fileTextMessage != null)
			{
				sendRequest.message = this.fileTextMessage;
			}
			// 否则直接发送原消息
			else
			{
				sendRequest.message = this.message;
			}
			sendRequest.doneEndListener = new GroupSendDoneEndListener(this);
			sendRequest.failListener = new GroupSendFailListener(this);
			sendRequest.start();
			break;
		default:
			break;
		}
	}

	@Override
	public void start()
	{
		if(this.message == null)
		{
			DTLog.w("doneWithIMSDKError!");
            failWithSdkError();
		}
		else
		{
			// Once the action starts, the message is saved with status 1; a failed save fails the
			// task.
			super.start();
			
			// save message
	        this.message.setStatus(1);
	        if(!this.message.saveToFile())
	        {
	        	DTLog.w("doneWithIMSDKError!");
	            failWithSdkError();
	        }	        
		}
	}

	@Override
	public void onFailed(String error)
	{
		// Each outcome is persisted: failure saves status -1 here, and success saves status 0 in
		// onDone.
		this.message.setStatus(-1);
		this.message.saveToFile();
	}	
	
	@Override
	public void onDone()
	{        
        // Long text was sent as the substitute message, so that message is saved with status 0.
        // The message id and server send time it received are then copied back onto the original.
        if (this.message.getContent().length() > textLengthLimit)
        {
			this.fileTextMessage.setStatus(0);
			this.fileTextMessage.saveToFile();

			this.message.setMsgId(this.fileTextMessage.getMsgId());
			this.message.setServerSendTime(this.fileTextMessage.getServerSendTime());
        }
        
        Log.i("imsdk", "send message success ! messageID=" + this.message.getMsgId());
        
        // The original message, not the substitute, is the one confirmed to the manager and saved.
        UserMessageManager manager = UserMessageManager.getInstance();
        manager.confirmSentMessage(this.message);

        this.message.setStatus(0);
        this.message.saveToFile();
	}

}
