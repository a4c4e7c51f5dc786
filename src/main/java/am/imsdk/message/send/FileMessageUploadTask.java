/*
 * Sends a team message that needs an upload first, in two steps: step 1 chooses the bytes to
 * upload (long text, audio data or photo buffer) and starts a FileUploader, and step 2 hands the
 * chosen message to a SendMessageTask. FileUploadCallback shares the message and sentMessage
 * fields and calls nextStep after the upload. The original message's send status is saved as 1 on
 * start, -1 on failure and 0 on success.
 */
package am.imsdk.message.send;

import am.imsdk.action.Action;
import am.imsdk.file.transfer.FileUploader;
import am.imsdk.media.ParamJudge;
import am.imsdk.audio2.Audio;
import am.imsdk.audio2.AudioManager;
import am.imsdk.image.cache.ImageCache;
import am.imsdk.image.cache.ImagePhoto;
import am.imsdk.team2.TeamMsg;
import am.imsdk.team2.TeamMsgManager;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTTool;

import imsdk.data.IMMyself;

import java.io.UnsupportedEncodingException;

/**
 * 发送含附件的消息 <br>
 * 主要用于发送图片、语音，发送文件文字消息 <br>
 * 与SendMessageTask的区别是：1、发送前要经历附件上传过程；2、发之前要先将消息标记为发送中状态；3、超过长度的文字，先保存为文件文字再上传；
 */
public final class FileMessageUploadTask extends Action {

    /**
     * Must be set before start, which fails at once when it is null.
     */
    public TeamMsg message;

    private byte[] payload;

    /***
     * 实际发送的消息：超长文字时为新建的文件文字消息，语音、图片时为原消息
     */
    TeamMsg sentMessage;

    public FileMessageUploadTask() {
        this.stepCount = 2;
    }

    @Override
    public final void runStep(int step) {
        switch (step) {
            case 1:
                // Only long Normal or Custom text, Audio and Photo reach the upload below; every
                // other path leaves step 1 early.
                switch (message.getMsgType()) {
                    case Normal:
                    case Custom:
                        // For example, 401 characters are uploaded as a file text, while 400 go
                        // straight to step 2, which is the most SendMessageTask accepts.
                        if (message.getContent().length() > maxTextLength) {
                            FileTextContent fileTextContent = FileTextCache.getInstance().createFileText(message.getContent());
                            // Written to disk before the upload because FileUploadCallback fails
                            // when the file text is not on disk.
                            fileTextContent.saveToFile();
                            try {
                                // The upload body is the UTF-8 bytes of the base64 form of the
                                // text.
                                payload = DTTool.getBase64EncodedString(fileTextContent.getText()).getBytes("UTF8");
                            } catch (UnsupportedEncodingException e1) {
                                e1.printStackTrace();
                                DTLog.w("doneWithIMSDKError!");
                                failWithSdkError();
                                return;
                            }

                            // The long text goes as a separate file-text message of the matching
                            // type, with the original team id and client send time; its content is
                            // the file text's directory path.
                            sentMessage = new TeamMsg();
                            sentMessage.setFromCustomUserId(IMMyself.getCustomUserID());
                            sentMessage.setTeamId(message.getTeamId());
                            sentMessage.setClientSendTime(message.getClientSendTime());
                            if (message.getMsgType() == TeamMsg.MsgType.Normal) {
                                sentMessage.setMsgType(TeamMsg.MsgType.NormalFileText);
                            } else {
                                sentMessage.setMsgType(TeamMsg.MsgType.CustomFileText);
                            }
                            sentMessage.setContent(fileTextContent.buildDirPath());
                            break;
                        } else {
                            // No upload here: payload and sentMessage stay null, so step 2 sends
                            // the original message.
                            nextStep();
                            return;
                        }
                    case Audio:
                        Audio audio = AudioManager.getInstance().getAudio(message.getFileId());
                        // Data is loaded when missing in memory and saved when missing on disk, so
                        // both copies exist before the callback re-keys them.
                        if (audio.getData() == null || audio.getData().length == 0) {
                            audio.loadFromFile();
                        }
                        if (!audio.existsOnDisk()) {
                            audio.saveToFile();
                        }
                        payload = audio.getData();
                        break;
                    case Photo:
                        ImagePhoto photo = ImageCache.getInstance().getPhoto(message.getFileId());
                        // Unlike audio, a photo that cannot be loaded fails the task.
                        if (photo.getBuffer() == null || photo.getBufferSize() == 0) {
                            if (!photo.loadFromFile()) {
                                DTLog.w("doneWithIMSDKError!");
                                failWithSdkError();
                                return;
                            }
                        }
                        if (!photo.existsOnDisk()) {
                            photo.saveToFile();
                        }
                        payload = photo.getBuffer();
                        break;
                    default:
                        nextStep();
                        return;
                }
                // On success FileUploadCallback records the server file id and calls nextStep;
                // failure goes to UploadFailListener.
                FileUploader fileUploader = new FileUploader();
                fileUploader.failEndListener = new UploadFailListener(this);
                fileUploader.doneEndListener = new FileUploadCallback(this,fileUploader);
                fileUploader.buffer = payload;
                fileUploader.start();
                break;
            case 2:
                SendMessageTask sendMessageTask = new SendMessageTask();
                // sentMessage is set for long text in step 1 and for audio and photo by the
                // callback.
                if (sentMessage != null) {
                    sendMessageTask.message = sentMessage;
                } else {
                    sendMessageTask.message = message;
                }
                sendMessageTask.doneEndListener = new SendTaskDoneListener(this);
                sendMessageTask.failEndListener = new SendTaskFailListener(this);
                sendMessageTask.start();
                break;
            default:
                break;
        }
    }

    @Override
    public final void onFailed(String errorMsg) {
        // 发送失败
        this.message.setSendStatus(-1);
        this.message.saveToFile();
    }

    @Override
    public final void start() {
        if (message == null) {
            DTLog.w("doneWithIMSDKError!");
            failWithSdkError();
            return;
        }
        super.start();
        // 发送中
        message.setSendStatus(1);
        message.saveToFile();
    }

    /**
     * Longest text, in characters, that is sent inline.
     */
    private final static int maxTextLength = 400;

    /**
     * Null content becomes empty so the length checks in runStep and onDone do not meet null;
     * Unit-type and received messages are rejected.
     */
    @Override
    public final void validate() {
        if (message == null) {
            DTLog.w("doneWithIMSDKError!");
            failWithSdkError();
        } else if (message.getMsgType() == null) {
            DTLog.w("doneWithIMSDKError!");
            failWithSdkError();
        } else if (message.getMsgType() == TeamMsg.MsgType.Unit) {
            DTLog.w("doneWithIMSDKError!");
            failWithSdkError();
        } else if (message.isReceived()) {
            DTLog.w("doneWithIMSDKError!");
            failWithSdkError();
        } else if (!ParamJudge.isTeamIDLegal(message.getTeamId())) {
            DTLog.w("doneWithIMSDKError!");
            failWithSdkError();
        } else {
            if (message.getContent() == null) {
                message.setContent("");
            }
            if (message.getClientSendTime() == 0L) {
                DTLog.w("doneWithIMSDKError!");
                failWithSdkError();
                return;
            }
        }
    }

    /**
     * For long text the server id and time came back on sentMessage, so they are copied onto the
     * original, and the file-text message is saved as sent too.
     */
    @Override
    public final void onDone() {
        if (message.getContent().length() > maxTextLength) {
            sentMessage.setSendStatus(0);
            sentMessage.saveToFile();
            message.setMsgId(sentMessage.getMsgId());
            message.setServerSendTime(sentMessage.getServerSendTime());
        }
        TeamMsgManager.getInstance().saveSentMsg(message);
        // 发送成功
        message.setSendStatus(0);
        message.saveToFile();
    }

}
