/*
 * Observer that tells the group events listener the current user was removed from a group. Unlike
 * the team-message observers it takes a UserMessage of type IMSDKGroupNoticeBeRemoved, and checks
 * sender ID, non-empty content, group ID validity and server send time in order, logging and
 * dropping the message at the first failure.
 */
package am.imsdk.callback;

import am.imsdk.media.ParamJudge;
import am.imsdk.message.user.UserMessage;
import am.imsdk.t.DTLog;

import java.util.Observable;
import java.util.Observer;

final class GroupRemovalObserver implements Observer {

	@Override
	public final void update(Observable observable, Object data) {
		if(!(data instanceof UserMessage)) {
			DTLog.e("!(data instanceof IMUserMsg)");
		} else {
			if(GroupManager.groupEventsListener == null) return;
			
			final UserMessage userMsg = (UserMessage)data;
			
			if(userMsg.getUserMsgType() != UserMessage.UserMsgType.IMSDKGroupNoticeBeRemoved) {
				DTLog.e("userMsg.mUserMsgType != UserMsgType.IMSDKGroupNoticeBeRemoved" + 
						",userMsg.mUserMsgType=" + userMsg.getUserMsgType());
				return;
			}
			
			if(!ParamJudge.isValidCustomUserId(userMsg.getFromCustomUserId())) {
				DTLog.e("!IMParamJudge.isCustomUserIDLegal(userMsg.mFromCustomUserID)" + 
						",userMsg.mFromCustomUserID=" + userMsg.getFromCustomUserId());
				return;
			}
			
			// Empty content is rejected before the group ID check, so an empty string never
			// reaches isValidGroupId.
			if(userMsg.getContent().length() == 0) {
				DTLog.e("userMsg.mContent.length() == 0");
				return;
			}
			
			// the content of this notice carries the group ID
			final String groupID = userMsg.getContent();
			
			if(!ParamJudge.isValidGroupId(groupID)) { 
				DTLog.e("!IMParamJudge.isGroupIDLegal(groupID),groupID=" + groupID);
				return;
			}
			
			if(userMsg.getServerSendTime() == 0) {
				DTLog.e("userMsg.mServerSendTime == 0");
				return;
			}
			
			// The sender of the notice is passed as the first argument, ahead of the group ID and
			// the server time.
			GroupManager.groupEventsListener.onRemovedFromGroup(userMsg.getFromCustomUserId(), groupID, userMsg.getServerSendTime());
		}
	}

}
