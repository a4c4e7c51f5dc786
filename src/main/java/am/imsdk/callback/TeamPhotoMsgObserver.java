/*
 * Observer that delivers a photo TeamMsg to GroupManager's group message listener as a bitmap with
 * sender ID, group ID and server send time. Checks run in order and stop at the first failure with
 * an error log: payload type, listener present (silent return), photo type, sender ID, non-zero
 * team ID, group ID legality, non-zero send time and file ID legality.
 */
package am.imsdk.callback;

import am.imsdk.media.ParamJudge;
import am.imsdk.image.cache.ImageCache;
import am.imsdk.image.cache.ImagePhoto;
import am.imsdk.team2.TeamMsg;
import am.imsdk.t.DTLog;

import java.util.Observable;
import java.util.Observer;

final class TeamPhotoMsgObserver implements Observer {
	@Override
	public final void update(Observable observable, Object data) {
		if(!(data instanceof TeamMsg)) {
			DTLog.e("!(data instanceof IMTeamMsg)");
			return;
		}
		
		if(GroupManager.groupMessageListener == null) {
			return;
		}
		
		TeamMsg teamMsg = (TeamMsg) data;
		
		if(teamMsg.getMsgType() != TeamMsg.MsgType.Photo) {
			DTLog.e("teamMsg.mTeamMsgType != TeamMsgType.Photo,teamMsg.mTeamMsgType=" + teamMsg.getMsgType());
			return;
		}
		
		if(!ParamJudge.isCustomUserIDLegal(teamMsg.getFromCustomUserId())) {
			DTLog.e("!IMParamJudge.isCustomUserIDLegal(teamMsg.mFromCustomUserID),teamMsg.mFromCustomUserID=" + teamMsg.getFromCustomUserId());
			return;
		}
		
		// Zero is rejected before the team ID is turned into a group ID string.
		if(teamMsg.getTeamId() == 0L) {
			DTLog.e("teamMsg.mTeamID == 0");
			return;
		}
		
		// The team ID is checked as decimal text, e.g. 77 becomes "77"; the listener later gets
		// teamMsg.getGroupId() rather than this string.
		String groupID = String.valueOf(teamMsg.getTeamId());
		if(!ParamJudge.isGroupIDLegal(groupID)) {
			DTLog.e("!IMParamJudge.isGroupIDLegal(groupID),groupID=" + groupID);
			return;
		}
		
		if(teamMsg.getServerSendTime() == 0L) {
			DTLog.e("teamMsg.mServerSendTime == 0");
			return;
		}
		
		if(teamMsg.getMsgType() != TeamMsg.MsgType.Photo) {
			DTLog.e("teamMsg.mTeamMsgType != TeamMsgType.Photo,teamMsg.mTeamMsgType=" + teamMsg.getMsgType());
			return;
		}
		
		if(!ParamJudge.isFileIDLegal(teamMsg.getFileId())) {
			DTLog.e("!IMParamJudge.isFileIDLegal(teamMsg.getFileId()),teamMsg.getFileId()=" + teamMsg.getFileId());
			return;
		}
		
		String fileID = teamMsg.getFileId();
		// The bitmap passed on is read from the cached photo entry for this file ID.
		ImagePhoto imagePhoto = ImageCache.getInstance().getPhoto(fileID);
	 	// Arguments: the cached bitmap, sender ID, the message's own group ID and server send
	 	// time.
	 	GroupManager.groupMessageListener.onReceiveBitmap(imagePhoto.getBitmap(), teamMsg.getFromCustomUserId(), teamMsg.getGroupId(), teamMsg.getServerSendTime());
	}
}
