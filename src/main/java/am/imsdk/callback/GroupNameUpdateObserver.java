/*
 * Observer that reports a group name change to the group events listener. An IMSDKGroupInfoUpdate
 * team message must pass sender, team ID, group ID and server time checks in turn; the name passed
 * on is read from IMSDKGroup's current group info, not from the message.
 */
package am.imsdk.callback;

import am.imsdk.media.ParamJudge;
import am.imsdk.team2.TeamMsg;
import am.imsdk.t.DTLog;

import imsdk.data.group.IMGroupInfo;
import imsdk.data.group.IMSDKGroup;

import java.util.Observable;
import java.util.Observer;

final class GroupNameUpdateObserver implements Observer {

	@Override
	public final void update(Observable observable, Object data) {
		if(!(data instanceof TeamMsg)) {
			DTLog.e("!(data instanceof IMTeamMsg)");
		} else {
			// Returning here before validation means no error is logged for messages arriving
			// without a listener.
			if(GroupManager.groupEventsListener == null) return;
			
			final TeamMsg teamMsg = (TeamMsg)data;
			
			if(teamMsg.getMsgType() != TeamMsg.MsgType.IMSDKGroupInfoUpdate) {
				DTLog.e("teamMsg.mTeamMsgType != TeamMsgType.IMSDKGroupInfoUpdate" + 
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
			
			// The same message type also reaches the custom-info observer; this one forwards only
			// the group name.
			IMGroupInfo teamInfo = IMSDKGroup.getGroupInfo(groupID);
			GroupManager.groupEventsListener.onGroupNameUpdated(groupID, teamInfo.getGroupName(), teamMsg.getServerSendTime());
		}
	}

}
