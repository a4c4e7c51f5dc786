/*
 * Sends one team message in a single step: validate checks the message, then step 1 builds a
 * MessageSendRequest from the team id, content and type and sends it. SendMessageListener finishes
 * the task when the reply arrives, and SendRequestFailListener handles failure.
 * FileMessageUploadTask uses it for its send step after any upload.
 */
package am.imsdk.message.send;

import am.imsdk.action.Action;
import am.imsdk.media.ParamJudge;
import am.imsdk.team2.TeamMsg;
import am.imsdk.audio.MessageSendRequest;
import am.imsdk.t.DTLog;

import imsdk.data.IMMyself;

/**
 * 发送群消息 <br>
 * 不负责附件上传
 */
public final class SendMessageTask extends Action {

    public TeamMsg message;

    public SendMessageTask() {
        this.stepCount = 1;
    }

    @Override
    public final void runStep(int step) {
        switch (step) {
            case 1:
                // A zero team id is rejected before any request is built.
                if(message.getTeamId() == 0){
                    DTLog.w("doneWithIMSDKError!");
                    failWithSdkError();
                    return;
                }
                MessageSendRequest r = new MessageSendRequest();
                r.teamId = message.getTeamId();
                r.content = message.getContent();
                r.msgType = message.getMsgType();
                // Group notices (info update, new user, user removed, deleted, quit) and Custom
                // messages go out with notification off; all other types notify.
                if (message.getMsgType() == TeamMsg.MsgType.IMSDKGroupInfoUpdate || message.getMsgType() == TeamMsg.MsgType.IMSDKGroupNewUser
                        || message.getMsgType() == TeamMsg.MsgType.IMSDKGroupUserRemoved || message.getMsgType() == TeamMsg.MsgType.IMSDKGroupDeleted
                        || message.getMsgType() == TeamMsg.MsgType.IMSDKGroupQuit || message.getMsgType() == TeamMsg.MsgType.IMSDKGroupDeleted || message.getMsgType() == TeamMsg.MsgType.Custom) {
                    r.notifyEnabled = false;
                }else{
                    r.notifyEnabled = true;
                }
                r.failureListener = new SendRequestFailListener(this);
                r.recvListener = new SendMessageListener(this);
                r.sendOrRetry();
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in order and the first failure stops them: message, type, team id, and a sender
     * id that is legal and equal to the logged-in user; then null content becomes empty, content
     * over 400 characters fails, and a zero client send time fails.
     */
    @Override
    public final void validate() {
        if (message == null) {
            DTLog.w("doneWithIMSDKError!");
            failWithSdkError();
        } else if (message.getMsgType() == null) {
            DTLog.w("doneWithIMSDKError!");
            failWithSdkError();
        } else if (!ParamJudge.isTeamIDLegal(message.getTeamId())) {
            DTLog.w("doneWithIMSDKError!");
            failWithSdkError();
        } else if (!ParamJudge.isCustomUserIDLegal(message.getFromCustomUserId())) {
            DTLog.w("doneWithIMSDKError!");
            failWithSdkError();
        } else if (!message.getFromCustomUserId().equals(IMMyself.getCustomUserID())) {
            DTLog.w("doneWithIMSDKError!");
            failWithSdkError();
        } else {
            if (message.getContent() == null) {
                message.setContent("");
            }
            if (message.getContent().length() > 400) {
                DTLog.w("doneWithIMSDKError!");
                failWithSdkError();
                return;
            }
            if (message.getClientSendTime() == 0L) {
                DTLog.w("doneWithIMSDKError!");
                failWithSdkError();
            }
        }
    }
}
