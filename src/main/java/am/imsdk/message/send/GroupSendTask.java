/*
 * Sends a UserMessage to one user in two steps: step 1 calls resolveByName with the recipient's
 * custom user id, and step 2 finds the recipient's numeric uid and sends a GroupSendRequest. The
 * reply goes to GroupSendListener, which stores the server id and time and finishes the task,
 * while a request failure goes to GroupSendFailListener.
 */
package am.imsdk.message.send;

import am.imsdk.action.Action;
import am.imsdk.media.ParamJudge;
import am.imsdk.customerservice.CustomerServiceMgr;
import am.imsdk.message.user.UserMessage;
import am.imsdk.f.servicenumber.ServiceNumberManager;
import am.imsdk.user.UserMgr;
import am.imsdk.audio.GroupSendRequest;
import am.imsdk.t.DTLog;

import imsdk.data.IMMyself;

public final class GroupSendTask extends Action {

    public GroupSendTask() {
        this.stepCount = 2;
    }

    /** user message */
    public UserMessage message;

    @Override
    public final void runStep(int step) {
        switch (step) {
            case 1:
                resolveByName(message.getToCustomUserId());
                break;
            case 2:
                // Looks up the uid in order: customer service, then service numbers, then ordinary
                // users; 0 means not found at that stage, and 0 after all three fails the task.
                long receiverUid = CustomerServiceMgr.getInstance().getUID(message.getToCustomUserId());
                if (receiverUid == 0) {
                    receiverUid = ServiceNumberManager.getInstance().getUid(message.getToCustomUserId());
                }
                if (receiverUid == 0) {
                    receiverUid = UserMgr.getInstance().getUidByCustomUserID(message.getToCustomUserId());
                }
                if (receiverUid == 0) {
                    DTLog.w("doneWithIMSDKError!");
                    failWithSdkError();
                    return;
                }
                GroupSendRequest r = new GroupSendRequest();
                r.toUid = receiverUid;
                r.content = message.getContent();
                r.msgType = message.getUserMsgType();
                // Blacklist control messages go out with notification off; every other type
                // notifies.
                if (message.getUserMsgType() == UserMessage.UserMsgType.IMSDKBlacklist) {
                    r.notifyEnabled = false;
                } else {
                    r.notifyEnabled = true;
                }
                r.failureListener = new GroupSendFailListener(this);
                r.recvListener = new GroupSendListener(this);
                r.sendOrRetry();
                break;
            default:
                break;
        }
    }

    /**
     * Requires a message with legal to and from ids, sent by the logged-in user, content of at
     * most 400 characters (null becomes empty), and a nonzero client send time.
     */
    @Override
    public final void validate() {
        if (message == null) {
            DTLog.w("doneWithIMSDKError!");
            failWithSdkError();
            return;
        }
        if (!ParamJudge.isCustomUserIDLegal(message.getToCustomUserId())) {
            DTLog.w("doneWithIMSDKError!");
            failWithSdkError();
            return;
        }
        if (!ParamJudge.isCustomUserIDLegal(message.getFromCustomUserId())) {
            DTLog.w("doneWithIMSDKError!");
            failWithSdkError();
            return;
        }
        if (!message.getFromCustomUserId().equals(IMMyself.getCustomUserID())) {
            DTLog.w("doneWithIMSDKError!");
            failWithSdkError();
            return;
        }
        if (message.getContent() == null) {
            message.setContent("");
        }
        if (message.getContent().length() > 400) {
            DTLog.w("doneWithIMSDKError!");
            failWithSdkError();
            return;
        }

        if (message.getClientSendTime() == 0) {
            DTLog.w("doneWithIMSDKError!");
            failWithSdkError();
        }
    }

}
