/*
 * Receives pushed user-to-user messages, has a UserInfoJsonTask turn each body into a UserMessage,
 * and then acknowledges, saves and announces it according to its type. onRecvData drops pushes
 * while not logged in; otherwise the task's done listener validates the parsed message and calls
 * dispatchUserMsg. In most branches a message already on disk is only acknowledged, so a repeated
 * push is not announced twice. A new message is usually acknowledged first, then written to disk
 * and posted through DTNotificationCenter. Audio and photo messages are also tied to a file
 * download, and updateConversation records text-like messages in the sender's history and recent
 * contacts.
 */
package am.imsdk.audio;

import am.dtsocket.core.PushCommand;
import am.imsdk.message.send.UserInfoJsonTask;
import am.imsdk.file.transfer.FileDownloadTask;
import am.imsdk.cmd.CommandType;
import am.imsdk.team.FriendAddCmd;
import am.imsdk.media.ParamJudge;
import am.imsdk.media.SdkInitManager;
import am.imsdk.history.HistoryManager;
import am.imsdk.history.PrivateRecentContacts;
import am.imsdk.history.UserCustomMsgHistory;
import am.imsdk.history.UserMsgHistory;
import am.imsdk.audio2.Audio;
import am.imsdk.audio2.AudioManager;
import am.imsdk.image.cache.ImageCache;
import am.imsdk.image.cache.ImagePhoto;
import am.imsdk.message.user.UserMessage;
import am.imsdk.relation.FriendsList;
import am.imsdk.f.team.PrivateTeamInfo;
import am.imsdk.f.team.TeamManager;
import am.imsdk.user.UserInfo;
import am.imsdk.user.UserMgr;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;

import imsdk.data.IMMyself;

import org.json.JSONObject;

/**
 * 处理用户消息的 handler
 *
 */
final public class AudioMsgHandler extends PushCommand {

	/**
	 * Binds this handler to the user-message push type through cmdType.
	 */
	public AudioMsgHandler(){
		this.cmdType = CommandType.IM_PUSH_CMD_IM_USER_MSG.getValue();
	}

	/**
	 * Parsing is asynchronous, and no acknowledgement is sent here. The task carries the raw JSON
	 * and a 20-second timeout. On success, UserMsgCheckCallback reads the parsed message off the
	 * task; on failure, UserInfoFailCallback is called instead.
	 */
	@Override
	public final void onRecvData(JSONObject jsonObj){
		// every fifth push is also reported as a heartbeat
		heartbeatCount++;
		if (heartbeatCount % 5 == 0) DTNotificationCenter.getInstance().postNotification("heartbeat");

		// The heartbeat count above is raised before this check, so pushes dropped while logged
		// out still count toward it.
		if (SdkInitManager.getInstance().getLoginStatus() != IMMyself.LoginStatus.Logined) { return; }

		UserInfoJsonTask request = new UserInfoJsonTask();
		request.failListener = new UserInfoFailCallback(this);
		// The done listener gets the request itself, because the parsed message is read from
		// request.message only after the task ends.
		request.doneEndListener = new UserMsgCheckCallback(this, request);
		request.body = jsonObj;
		request.timeoutSeconds = 20L;
		request.start();
	}

	/**
	 * Sends a UserMsgReceivedCmd naming the message id and sender uid. A null message, a zero
	 * message id or a zero sender uid is only logged, and no command is sent.
	 */
	static void sendAck(final UserMessage userMsg) {
		if (userMsg == null) {
			DTLog.w("userMsg == null");
		} else if (userMsg.getMsgId() == 0) {
			DTLog.w("userMsg.mMsgID == 0");
		} else if (userMsg.getFromUid() == 0) {
			DTLog.w("userMsg.getFromUID() == 0");
		} else {
			UserMsgReceivedCmd cmd = new UserMsgReceivedCmd();

			cmd.msgId = userMsg.getMsgId();
			cmd.fromUid = userMsg.getFromUid();
			cmd.sendOrRetry();
		}
	}

	/**
	 * Shared by all instances because it is static; only the every-fifth-push heartbeat in
	 * onRecvData uses it.
	 */
	private static int heartbeatCount = 0;

	/**
	 * Adds a received message to the sender's history, raises the unread count, and moves the
	 * sender into recent contacts, saving each and posting its change event. A message with an
	 * illegal sender id, not marked received, or with a zero id changes nothing. Callers in
	 * dispatchUserMsg save the message itself first.
	 */
	static void updateConversation(UserMessage userMsg) {
		if (!ParamJudge.isCustomUserIDLegal(userMsg.getFromCustomUserId())) {
			DTLog.w("!IMParamJudge.isCustomUserIDLegal(userMsg.mFromCustomUserID),userMsg.mFromCustomUserID=" + userMsg.getFromCustomUserId());
		} else if (!userMsg.isReceived()) {
			DTLog.w("!userMsg.mIsRecv");
		} else if (userMsg.getMsgId() == 0) {
			DTLog.w("userMsg.mMsgID == 0");
		} else {
			UserMsgHistory userMsgHistory = HistoryManager.getInstance().getHistory(userMsg.getFromCustomUserId());
			userMsgHistory.addReceivedMessage(userMsg.getMsgId());
			// In dispatchUserMsg this is reached only for messages not yet on disk, so each new
			// message adds exactly one; an unread count of 2 becomes 3.
			userMsgHistory.setUnreadCount(userMsgHistory.getUnreadCount() + 1);
			userMsgHistory.saveToFile();
			// The event name is the history's directory path, so listeners follow a single
			// conversation.
			DTNotificationCenter.getInstance().postNotification(userMsgHistory.buildDirPath());
			PrivateRecentContacts.getInstance().insertCustomUserId(userMsg.getFromCustomUserId());
			PrivateRecentContacts.getInstance().saveToFile();
			DTNotificationCenter dc = DTNotificationCenter.getInstance();
			dc.postNotification(PrivateRecentContacts.getInstance().getChangedEventName());
		}
	}

	/**
	 * Picks the handling from the message type. The acknowledgement is sent here in every branch
	 * except three: the two logged photo rejections, and an audio download, whose completion is
	 * left to its listeners. Where both happen, the acknowledgement is sent before the save, so a
	 * failed save still acknowledges.
	 */
	void dispatchUserMsg(UserMessage userMsg) {
		switch (userMsg.getUserMsgType()) {
		case Normal:
			if (userMsg.existsOnDisk()) {
				AudioMsgHandler.sendAck(userMsg);
			} else {
				// A new text message is acknowledged, saved, counted in the conversation and
				// posted as IMReceiveText; the save result is not checked.
				AudioMsgHandler.sendAck(userMsg);
				userMsg.saveToFile();
				updateConversation(userMsg);
				DTNotificationCenter.getInstance().postNotification("IMReceiveText", userMsg);
			}
			break;
		case Audio:
			// An illegal file id is acknowledged, but the message is never saved or announced.
			if (!ParamJudge.isFileIDLegal(userMsg.getFileId())) {
				DTLog.w("!IMParamJudge.isFileIDLegal(userMsg.getFileID()),userMsg.getFileID()=" + userMsg.getFileId());
				AudioMsgHandler.sendAck(userMsg);
			} else if (userMsg.existsOnDisk()) {
				AudioMsgHandler.sendAck(userMsg);
			} else {
				// If the audio file is already on disk, the message completes at once. Otherwise a
				// download is started: AudioReceiveListener, which holds the message and the
				// Audio, handles completion, and ActionCallback handles failure.
				Audio audio = AudioManager.getInstance().getAudio(userMsg.getFileId());

				if (audio.existsOnDisk()) {
					AudioMsgHandler.sendAck(userMsg);
					userMsg.saveToFile();
					updateConversation(userMsg);
					DTNotificationCenter.getInstance().postNotification("IMReceiveAudio", userMsg);
				} else {
					FileDownloadTask request = new FileDownloadTask();
					request.failListener = new ActionCallback(this);
					request.doneEndListener = new AudioReceiveListener(this, userMsg, audio, request);
					request.fileId = userMsg.getFileId();
					request.start();
				}
			}
			break;

		case Photo:
			// Unlike the audio branch, content and disk checks come first. An empty-content photo,
			// or a new one with an illegal file id, is only logged: it is not acknowledged, saved
			// or announced.
			if (userMsg.getContent().length() == 0) {
				DTLog.w("userMsg.mContent.length() == 0");
			} else if (userMsg.existsOnDisk()) {
				AudioMsgHandler.sendAck(userMsg);
			} else if (!ParamJudge.isFileIDLegal(userMsg.getFileId())) {
				DTLog.w("!IMParamJudge.isFileIDLegal(userMsg.getFileID()),userMsg.getFileID()=" + userMsg.getFileId());
			} else {
				ImagePhoto photo = ImageCache.getInstance().getPhoto(userMsg.getFileId());

				if (photo.existsOnDisk()) {
					AudioMsgHandler.sendAck(userMsg);
					userMsg.saveToFile();
					updateConversation(userMsg);
					DTNotificationCenter.getInstance().postNotification("IMReceiveBitmapMessage", userMsg);
				} else {
					// When the image is not cached, the message is still acknowledged, saved,
					// counted and posted as IMReceiveBitmapMessage before the download starts.
					// ProgressCallback reports progress, and PhotoDownloadCallback2 handles the
					// finished file.
					AudioMsgHandler.sendAck(userMsg);
					userMsg.saveToFile();
					updateConversation(userMsg);
					FileDownloadTask request = new FileDownloadTask();
					request.fileId = userMsg.getFileId();
					DTNotificationCenter.getInstance().postNotification("IMReceiveBitmapMessage", userMsg);
					request.progressListener = new ProgressCallback(this, userMsg);
					request.doneEndListener = new PhotoDownloadCallback2(this, photo, userMsg, request);
					request.start();
				}
			}
			break;
		// The friend-request, agree, reject, blacklist, custom and default branches acknowledge
		// whether or not the save succeeds, but act on the message only after a successful save.
		// Friend-request notices never touch conversation history.
		case IMSDKFriendRequest:
			if (userMsg.existsOnDisk()) {
				AudioMsgHandler.sendAck(userMsg);
			} else if (!userMsg.saveToFile()) {
				AudioMsgHandler.sendAck(userMsg);
				DTLog.w("!userMsg.saveFile()");
			} else {
				AudioMsgHandler.sendAck(userMsg);
				DTNotificationCenter.getInstance().postNotification("ReceiveFriendRequest", userMsg);
			}
			break;
		case IMSDKAgreeToFriendRequest:
			if (userMsg.existsOnDisk()) {
				AudioMsgHandler.sendAck(userMsg);
			} else if (!userMsg.saveToFile()) {
				AudioMsgHandler.sendAck(userMsg);
				DTLog.w("!userMsg.saveFile()");
			} else {
				AudioMsgHandler.sendAck(userMsg);
				DTNotificationCenter.getInstance().postNotification("ReceiveAgreeToFriendRequest", userMsg);

				// After the agreement is saved and posted, a FriendAddCmd for the Friends list is
				// sent with the sender's uid. FriendshipCallback receives the reply along with the
				// message, and FriendAgreeCallback receives failures.
				FriendAddCmd cmd = new FriendAddCmd();
				cmd.failureListener = new FriendAgreeCallback(this);
				cmd.recvListener = new FriendshipCallback(this, userMsg);
				cmd.listType = FriendAddCmd.ListType.Friends;
				cmd.uid = userMsg.getFromUid();
				cmd.sendOrRetry();
			}
			break;
		case IMSDKRejectToFriendRequest:
			if (userMsg.existsOnDisk()) {
				AudioMsgHandler.sendAck(userMsg);
			} else if (!userMsg.saveToFile()) {
				AudioMsgHandler.sendAck(userMsg);
				DTLog.w("!userMsg.saveFile()");
			} else {
				AudioMsgHandler.sendAck(userMsg);
				DTNotificationCenter.getInstance().postNotification("ReceiveRejectToFriendRequest", userMsg);
			}
			break;
		case IMSDKBlacklist:
			if (userMsg.existsOnDisk()) {
				AudioMsgHandler.sendAck(userMsg);
			} else if (!userMsg.saveToFile()) {
				AudioMsgHandler.sendAck(userMsg);
				DTLog.w("!userMsg.saveFile()");
			} else {
				AudioMsgHandler.sendAck(userMsg);

				// Each list is saved and its change event posted only when the removal actually
				// found the sender's id.
				if (PrivateRecentContacts.getInstance().removeCustomUserId(userMsg.getFromCustomUserId())) {
					PrivateRecentContacts.getInstance().saveToFile();
					DTNotificationCenter dc = DTNotificationCenter.getInstance();
					dc.postNotification(PrivateRecentContacts.getInstance().getChangedEventName());
				}
				if (FriendsList.getInstance().removeCustomUserId(userMsg.getFromCustomUserId())) {
					FriendsList.getInstance().saveToFile();
					DTNotificationCenter.getInstance().postNotification("FriendsListUpdated");
				}
			}
			break;
		// Group-added notices are acknowledged and saved, but nothing is posted.
		case IMSDKGroupNoticeBeAdded:
			if (userMsg.existsOnDisk()) {
				AudioMsgHandler.sendAck(userMsg);
			} else {
				AudioMsgHandler.sendAck(userMsg);

				if (!userMsg.saveToFile()) {
					DTLog.w("!userMsg.saveFile()");
				}
			}
			break;
		// The content must be the numeric team id. After a failed save, or with content that does
		// not parse (for example "12a"), the branch stops after the acknowledgement. Otherwise my
		// uid leaves the team's members, and the team id leaves my own user info; both are saved
		// before RemovedFromGroup is posted.
		case IMSDKGroupNoticeBeRemoved:
			if (userMsg.existsOnDisk()) {
				AudioMsgHandler.sendAck(userMsg);
			} else {
				AudioMsgHandler.sendAck(userMsg);
				if (!userMsg.saveToFile()) {
					DTLog.w("!userMsg.saveFile()");
					break;
				}
				long teamId;
				try {
					teamId = Long.parseLong(userMsg.getContent());
				} catch (NumberFormatException e) {
					DTLog.w("userMsg.mContent is not a teamId,userMsg.mContent=" + userMsg.getContent());
					break;
				}
				PrivateTeamInfo teamInfo = TeamManager.getInstance().getOrCreateTeamInfo(teamId);
				if (teamInfo == null) {
					DTLog.w("teamInfo == null");
					break;
				}
				teamInfo.removeUid(UserMgr.getInstance().getMyUid());
				teamInfo.saveToFile();

				// TeamUpdated, keyed by team id, is posted only for Group-type teams.
				if (teamInfo.getTeamType() == PrivateTeamInfo.TeamType.Group)
					DTNotificationCenter.getInstance().postNotification("TeamUpdated:" + teamInfo.getTeamId(), IMMyself.getCustomUserID());

				UserInfo myUserInfo = UserMgr.getInstance().getMyself();
				myUserInfo.removeTeamID(teamId);
				myUserInfo.saveToFile();
				DTNotificationCenter.getInstance().postNotification("RemovedFromGroup", userMsg);
			}
			break;
		case Custom:
			if (userMsg.existsOnDisk()) {
				AudioMsgHandler.sendAck(userMsg);
			} else if (!userMsg.saveToFile()) {
				AudioMsgHandler.sendAck(userMsg);
				DTLog.w("!userMsg.saveFile()");
			} else {
				AudioMsgHandler.sendAck(userMsg);
				// Custom messages use a separate custom history; recent contacts are not touched,
				// unlike in updateConversation.
				UserCustomMsgHistory userMsgHistory = HistoryManager.getInstance().getCustomHistory(userMsg.getFromCustomUserId());
				userMsgHistory.addReceivedMessage(userMsg.getMsgId());
				userMsgHistory.setUnreadCount(userMsgHistory.getUnreadCount() + 1);
				userMsgHistory.saveToFile();
				DTNotificationCenter.getInstance().postNotification(userMsgHistory.buildDirPath());
				DTNotificationCenter.getInstance().postNotification("IMReceiveCustomMessage", userMsg);
			}
			break;
		case CustomViewText:
			if (userMsg.existsOnDisk()) {
				AudioMsgHandler.sendAck(userMsg);
			} else {
				AudioMsgHandler.sendAck(userMsg);
				// Handled like normal text, including the conversation update, but posted as
				// IMReceiveCustomMessage.
				userMsg.saveToFile();
				updateConversation(userMsg);
				DTNotificationCenter.getInstance().postNotification("IMReceiveCustomMessage", userMsg);
			}
			break;
		default:
			// Unknown types are logged, saved if new, and always acknowledged.
			DTLog.w("userMsg.mUserMsgType=" + userMsg.getUserMsgType());
			if (userMsg.existsOnDisk()) {
				AudioMsgHandler.sendAck(userMsg);
			} else if (!userMsg.saveToFile()) {
				AudioMsgHandler.sendAck(userMsg);
				DTLog.w("!userMsg.saveFile()");
			} else
				AudioMsgHandler.sendAck(userMsg);
			break;
		}
	}
}
