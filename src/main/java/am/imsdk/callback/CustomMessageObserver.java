/*
 * Observer that delivers custom team messages to the group message listener. The incoming data
 * must be a TeamMsg of type Custom with a valid sender ID, a nonzero team ID whose string form is
 * a valid group ID, and a nonzero server send time; each failed check logs an error and drops the
 * message.
 */
package am.imsdk.callback;

import am.imsdk.media.ParamJudge;
import am.imsdk.team2.TeamMsg;
import am.imsdk.t.DTLog;

import java.util.Observable;
import java.util.Observer;

final class CustomMessageObserver implements Observer{

	@Override
	public final void update(Observable observable, Object data) {
		if(!(data instanceof TeamMsg)) {
			DTLog.e("!(data instanceof IMTeamMsg)");
		} else {
			// Checked before casting or validating, so messages arriving while no listener is set
			// vanish without a log entry.
			if(GroupManager.groupMessageListener == null) return;
			
			final TeamMsg teamMsg = (TeamMsg)data;
			
			if(teamMsg.getMsgType() != TeamMsg.MsgType.Custom) {
				DTLog.e("teamMsg.mTeamMsgType != TeamMsgType.Custom" + 
						",teamMsg.mTeamMsgType=" + teamMsg.getMsgType());
				return;
			}
			
			if(!ParamJudge.isValidCustomUserId(teamMsg.getFromCustomUserId())) {
				DTLog.e("!IMParamJudge.isCustomUserIDLegal(teamMsg.mFromCustomUserID)" + 
						",teamMsg.mFromCustomUserID=" + teamMsg.getFromCustomUserId());
				return;
			}
			
			if(teamMsg.getTeamId() == 0) {
				DTLog.e("teamMsg.mTeamID == 0");
				return;
			}
			
			final String groupID = String.valueOf(teamMsg.getTeamId());
			
			if(!ParamJudge.isValidGroupId(groupID)) { 
				DTLog.e("!IMParamJudge.isGroupIDLegal(groupID),groupID=" + groupID);
				return;
			}
			
			if(teamMsg.getServerSendTime() == 0) {
				DTLog.e("teamMsg.mServerSendTime == 0");
				return;
			}
			
			// The listener receives content, sender, group ID and server time, in that order.
			GroupManager.groupMessageListener.onReceiveCustomMessage(teamMsg.getContent(), 
					teamMsg.getFromCustomUserId(), groupID, teamMsg.getServerSendTime());
		}
	}

}
