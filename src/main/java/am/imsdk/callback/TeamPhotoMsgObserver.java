package am.imsdk.callback;

import am.imsdk.media.ParamJudge;
import am.imsdk.image.cache.ImageCache;
import am.imsdk.image.cache.ImagePhoto;
import am.imsdk.team2.TeamMsg;
import am.imsdk.t.DTLog;

import java.util.Observable;
import java.util.Observer;

/**
 * Forwards a received team photo message to the group message listener. Any failed check logs and
 * drops the message without notifying anyone.
 */
final class TeamPhotoMsgObserver implements Observer {
	@Override
	public final void update(Observable observable, Object data) {
		if(!(data instanceof TeamMsg)) {
			DTLog.e("!(data instanceof IMTeamMsg)");
			return;
		}
		
		// With no listener registered there is nobody to notify, so the message is dropped without
		// logging.
		if(GroupsManager.groupMessageListener == null) {
			return;
		}
		
		TeamMsg teamMsg = (TeamMsg) data;
		
		if(teamMsg.isPhotoType() != TeamMsg.MsgType.Photo) {
			DTLog.e("teamMsg.mTeamMsgType != TeamMsgType.Photo,teamMsg.mTeamMsgType=" + teamMsg.isPhotoType());
			return;
		}
		
		if(!ParamJudge.isCustomUserIDLegal(teamMsg.getFromCustomUserID())) {
			DTLog.e("!IMParamJudge.isCustomUserIDLegal(teamMsg.mFromCustomUserID),teamMsg.mFromCustomUserID=" + teamMsg.getFromCustomUserID());
			return;
		}
		
		// The team ID is read through isAudioType(); zero is rejected before it is turned into a
		// group ID string.
		if(teamMsg.isAudioType() == 0L) {
			DTLog.e("teamMsg.mTeamID == 0");
			return;
		}
		
		String groupID = String.valueOf(teamMsg.isAudioType());
		if(!ParamJudge.isGroupIDLegal(groupID)) {
			DTLog.e("!IMParamJudge.isGroupIDLegal(groupID),groupID=" + groupID);
			return;
		}
		
		// A zero server send time means the message carries no timestamp and is dropped.
		if(teamMsg.getServerSendTime() == 0L) {
			DTLog.e("teamMsg.mServerSendTime == 0");
			return;
		}
		
		if(teamMsg.isPhotoType() != TeamMsg.MsgType.Photo) {
			DTLog.e("teamMsg.mTeamMsgType != TeamMsgType.Photo,teamMsg.mTeamMsgType=" + teamMsg.isPhotoType());
			return;
		}
		
		if(!ParamJudge.isFileIDLegal(teamMsg.getFileID())) {
			DTLog.e("!IMParamJudge.isFileIDLegal(teamMsg.getFileID()),teamMsg.getFileID()=" + teamMsg.getFileID());
			return;
		}
		
		String fileID = teamMsg.getFileID();
		// The path passed on is built from the cached photo entry for this file ID.
		ImagePhoto imagePhoto = ImageCache.getInstance().getPhoto(fileID);
	 	GroupsManager.groupMessageListener.onReceiveBitmap(imagePhoto.buildDirPath(), teamMsg.getGroupID(), teamMsg.getFromCustomUserID(), teamMsg.getServerSendTime());
	}
}
