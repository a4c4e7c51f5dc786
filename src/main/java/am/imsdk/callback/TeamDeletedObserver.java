/*
 * Observer that turns a group-deletion TeamMsg into onGroupDeletedByUser on GroupManager's group
 * events listener. Checks run in order and return early with an error log, except a missing
 * listener, which returns silently: payload type, message type, sender ID, non-zero team ID, legal
 * group ID, non-zero send time.
 */
package am.imsdk.callback;

import am.imsdk.media.ParamJudge;
import am.imsdk.team2.TeamMsg;
import am.imsdk.t.DTLog;

import java.util.Observable;
import java.util.Observer;

final class TeamDeletedObserver implements Observer {
	@Override
	public final void update(Observable observable, Object data) {
	    if (!(data instanceof TeamMsg)) {
	      DTLog.e("!(data instanceof IMTeamMsg)");
	      return;
	    }
	    
	    if (GroupManager.groupEventsListener == null) {
	      return;
	    }
	    TeamMsg teamMsg = (TeamMsg)data;
	    // Only deletion messages are accepted here.
	    if (teamMsg.getMsgType() != TeamMsg.MsgType.IMSDKGroupDeleted) {
	      DTLog.e("teamMsg.mTeamMsgType != TeamMsgType.IMSDKGroupDeleted");
	      return;
	    }
	    if (!ParamJudge.isCustomUserIDLegal(teamMsg.getFromCustomUserId())) {
	      DTLog.e("!IMParamJudge.isCustomUserIDLegal(teamMsg.mFromCustomUserID),teamMsg.mFromCustomUserID=" + teamMsg.getFromCustomUserId());
	      return;
	    }
	    // Zero is rejected before the team ID becomes the group ID string passed to the listener.
	    if (teamMsg.getTeamId() == 0L) {
	      DTLog.e("teamMsg.mTeamID == 0");
	      return;
	    }
	    
	    // The group ID is the decimal text of the team ID, e.g. 1024 becomes "1024", and it must
	    // then pass the group ID check too.
	    String groupID = String.valueOf(teamMsg.getTeamId());
	    if (!ParamJudge.isGroupIDLegal(groupID)) {
	      DTLog.e("!IMParamJudge.isGroupIDLegal(groupID)");
	      return;
	    }
	    if (teamMsg.getServerSendTime() == 0L) {
	      DTLog.e("teamMsg.mServerSendTime == 0");
	      return;
	    }
	    GroupManager.groupEventsListener.onGroupDeletedByUser(groupID, teamMsg.getFromCustomUserId(), teamMsg.getServerSendTime());
	}
}
