/*
 * Validates the UserMessage parsed by a UserInfoJsonTask before handing it to
 * AudioMsgHandler.dispatchUserMsg. The message must exist and must not be of type Unit. It must
 * name legal sender and recipient custom ids, be addressed to the logged-in uid, and carry a
 * nonzero message id and server send time. The first failed check is logged and the message is
 * dropped without acknowledgement.
 */
package am.imsdk.audio;

import am.imsdk.action.Action;
import am.imsdk.message.send.UserInfoJsonTask;
import am.imsdk.media.ParamJudge;
import am.imsdk.message.user.UserMessage;
import am.imsdk.user.UserMgr;
import am.imsdk.t.DTLog;

final class UserMsgCheckCallback implements Action.DoneEndListener {
	private AudioMsgHandler handler;
	private final UserInfoJsonTask request;

	UserMsgCheckCallback(AudioMsgHandler handler, UserInfoJsonTask request) {
		this.handler = handler;
		this.request = request;
	}

	@Override
	public final void onActionDoneEnd() {
		// The parsed message is read from the task only now, after the task has finished.
		UserMessage userMsg = request.message;
		if (userMsg == null) {
			DTLog.w("userMsg.mUserMsgType == UserMsgType.Unit");
		} else if (userMsg.getUserMsgType() == UserMessage.UserMsgType.Unit) {
			DTLog.w("userMsg.mUserMsgType == UserMsgType.Unit");
		} else if (!ParamJudge.isCustomUserIDLegal(userMsg.getFromCustomUserId())) {
			DTLog.w("!IMParamJudge.isCustomUserIDLegal(userMsg.mFromCustomUserID),userMsg.mFromCustomUserID=" + userMsg.getFromCustomUserId());
		} else if (!ParamJudge.isCustomUserIDLegal(userMsg.getToCustomUserId())) {
			DTLog.w("!IMParamJudge.isCustomUserIDLegal(userMsg.mToCustomUserID),userMsg.mToCustomUserID=" + userMsg.getToCustomUserId());
		} else if (userMsg.getToUid() != UserMgr.getInstance().getMyUid()) {
			DTLog.w("userMsg.getToUID() != IMUsersMgr.getInstance().getMySelfUID()");
		} else if (userMsg.getMsgId() == 0) {
			DTLog.w("userMsg.mMsgID == 0");
		} else if (userMsg.getServerSendTime() == 0) {
			DTLog.w("userMsg.mServerSendTime == 0");
		} else {
			handler.dispatchUserMsg(userMsg);
		}
	}

}
