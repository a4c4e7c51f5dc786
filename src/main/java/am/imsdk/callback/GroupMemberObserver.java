/*
 * Observer that reports group membership changes to the group events listener with the group's
 * current member list. It accepts three message types (new user, user removed, user quit), and
 * then checks sender ID, team ID, derived group ID and server send time, dropping the message with
 * an error log at the first failure.
 */
package am.imsdk.callback;

import am.imsdk.media.ParamJudge;
import am.imsdk.team2.TeamMsg;
import am.imsdk.t.DTLog;

import imsdk.data.group.IMGroupInfo;
import imsdk.data.group.IMSDKGroup;

import java.util.Observable;
import java.util.Observer;

final class GroupMemberObserver implements Observer {

	@Override
	public final void update(Observable observable, Object data) {
		if(!(data instanceof TeamMsg)) {
			DTLog.e("!(data instanceof IMTeamMsg)");
		} else {
			if(GroupManager.groupEventsListener == null) return;
			
			final TeamMsg teamMsg = (TeamMsg)data;

			// All three membership changes lead to the same callback, so the listener cannot tell
			// them apart from the call itself.
			if(teamMsg.getMsgType() != TeamMsg.MsgType.IMSDKGroupNewUser &&
					teamMsg.getMsgType() != TeamMsg.MsgType.IMSDKGroupUserRemoved &&
					teamMsg.getMsgType() != TeamMsg.MsgType.IMSDKGroupQuit) {
				DTLog.e("teamMsg.mTeamMsgType != TeamMsgType.IMSDKGroupNewUser && " +
						"teamMsg.mTeamMsgType != TeamMsgType.IMSDKGroupUserRemoved && " +
						"teamMsg.mTeamMsgType != TeamMsgType.IMSDKGroupQuit");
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
			
			// The member list comes from a fresh IMSDKGroup lookup rather than from the message,
			// so it reflects the group's state at delivery time.
			IMGroupInfo teamInfo = IMSDKGroup.getGroupInfo(groupID);
			GroupManager.groupEventsListener.onGroupMemberUpdated(teamInfo.getMemberList(), groupID, teamMsg.getServerSendTime());
		}
	}

}
