/*
 * Observer that reports to the group events listener that the current user was added to a group.
 * The data must be a TeamMsg of type IMSDKGroupNewUser from a valid sender, with a valid group ID
 * and a nonzero server send time; any failing check logs and drops the message.
 */
package am.imsdk.callback;

import am.imsdk.media.ParamJudge;
import am.imsdk.team2.TeamMsg;
import am.imsdk.t.DTLog;

import java.util.Observable;
import java.util.Observer;

final class GroupJoinObserver implements Observer{

	@Override
	public final void update(Observable observable, Object data) {
		if(!(data instanceof TeamMsg)) {
			// A wrong data type is logged as a warning here, while the other checks log errors.
			DTLog.w("!(data instanceof IMTeamMsg)");
		} else {
			if(GroupManager.groupEventsListener == null) return;
			
			final TeamMsg userMsg = (TeamMsg)data;
			
			if(userMsg.getMsgType() != TeamMsg.MsgType.IMSDKGroupNewUser) {
				DTLog.e("userMsg.mTeamMsgType != TeamMsgType.IMSDKGroupNewUser" + 
						",userMsg.mTeamMsgType=" + userMsg.getMsgType());
				return;
			}
			
			if(!ParamJudge.isValidCustomUserId(userMsg.getFromCustomUserId())) {
				DTLog.e("!IMParamJudge.isCustomUserIDLegal(userMsg.mFromCustomUserID)" + 
						",userMsg.mFromCustomUserID=" + userMsg.getFromCustomUserId());
				return;
			}
			
			// There is no separate zero check on the team ID; team 0 becomes "0" and is judged
			// only by isValidGroupId.
			final String groupID = String.valueOf(userMsg.getTeamId());
			
			if(!ParamJudge.isValidGroupId(groupID)) { 
				DTLog.e("!IMParamJudge.isGroupIDLegal(groupID),groupID=" + groupID);
				return;
			}
			
			if(userMsg.getServerSendTime() == 0) {
				DTLog.e("userMsg.mServerSendTime == 0");
				return;
			}

			GroupManager.groupEventsListener.onAddedToGroup(groupID, userMsg.getServerSendTime());
		}
	}

}
