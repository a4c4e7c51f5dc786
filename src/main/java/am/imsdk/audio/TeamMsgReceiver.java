/*
 * Receives pushed team messages and routes each one by its type. onRecvData starts a task with the
 * pushed JSON, and TeamMsgCheckCallback validates the result and calls dispatchGroupMsg. That
 * method uses loadFromFile to skip messages already stored and acknowledges new ones through
 * sendReadReceipt. It then updates local team and user records, or starts a download or group sync
 * whose callbacks finish the work. updateRecentGroup raises a team's unread count and moves the
 * team into the recent-groups list, and the download callbacks share it. The static heartbeatCount
 * is the only state the class keeps itself.
 */
package am.imsdk.audio;

import am.dtsocket.core.PushCommand;
import am.imsdk.file.transfer.FileDownloadTask;
import am.imsdk.group.GroupTeamSyncTask;
import am.imsdk.message.send.UserInfoTask;
import am.imsdk.cmd.CommandType;
import am.imsdk.media.ParamJudge;
import am.imsdk.media.SdkInitManager;
import am.imsdk.f.teamhistory.TeamChatMsgHistory;
import am.imsdk.f.teamhistory.TeamHistoryManager;
import am.imsdk.audio2.Audio;
import am.imsdk.audio2.AudioManager;
import am.imsdk.image.cache.ImageCache;
import am.imsdk.image.cache.ImagePhoto;
import am.imsdk.team2.TeamMsg;
import am.imsdk.f.recent.RecentGroups;
import am.imsdk.f.team.PrivateTeamInfo;
import am.imsdk.f.team.TeamManager;
import am.imsdk.user.UserInfo;
import am.imsdk.user.UserMgr;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;

import imsdk.data.IMMyself;
import imsdk.data.group.IMSDKGroup;

import org.json.JSONObject;

public final class TeamMsgReceiver
  extends PushCommand
{
  /**
   * Counts team message pushes across all instances because it is static; its only use is posting
   * a heartbeat on every fifth push.
   */
  private static int heartbeatCount = 0;
  
  public TeamMsgReceiver()
  {
    // Registers this handler for the team message push command type.
    this.cmdType = CommandType.IM_PUSH_CMD_IM_TEAM_MSG.getValue();
  }
  
  /**
   * TeamMsgCheckCallback calls this once the message's team ID, message ID, server send time and
   * sender custom ID have passed its checks.
   */
  void dispatchGroupMsg(final TeamMsg teamMsg)
  {
    // A message whose sender is the current user is acknowledged and then dropped, without being
    // saved or posted.
    if (UserMgr.getInstance().getMyUid() == teamMsg.getFromUid())
    {
      DTLog.e("IMUsersMgr.getInstance().getMySelfUID() == teamMsg.getFromUID(),IMUsersMgr.getInstance().getMySelfUID()=" + UserMgr.getInstance().getMyUid());
      sendReadReceipt(teamMsg);
      return;
    }
    DTLog.d(" onRecvGroupMsg teamMsg.mTeamMsgType=" + teamMsg.getMsgType());
    // A message that is already stored locally is only acknowledged again.
    switch (teamMsg.getMsgType())
    {
    // Message types not listed here are ignored and get no read receipt.
    default: 
      return;
    case Normal: 
      if (teamMsg.loadFromFile())
      {
        sendReadReceipt(teamMsg);
        return;
      }
      // Unlike the other cases, a failed save returns before any receipt is sent, so such a text
      // message is not acknowledged.
      if (!teamMsg.saveToFile())
      {
        DTLog.e("!teamMsg.saveFile()");
        return;
      }
      sendReadReceipt(teamMsg);
      // In this method only the Normal case also posts IMMyRecentGroupsDataChanged besides what
      // updateRecentGroup posts.
      updateRecentGroup(teamMsg);
      DTNotificationCenter.getInstance().postNotification("IMMyRecentGroupsDataChanged");
      DTNotificationCenter.getInstance().postNotification("IMReceiveTextFromGroup", teamMsg);
      return;
    case Photo: 
    {
      // Photo messages need non-empty content; the image itself is found by the message's file ID.
      if ((teamMsg.getContent() == null) || (teamMsg.getContent().length() == 0))
      {
        DTLog.e("teamMsg.mContent == null || teamMsg.mContent.length() == 0");
        return;
      }
      if (teamMsg.loadFromFile())
      {
        sendReadReceipt(teamMsg);
        return;
      }
      ImagePhoto photo = ImageCache.getInstance().getPhoto(teamMsg.getFileId());
      // A photo already in the local cache lets the message be stored and announced without
      // downloading.
      if (photo.loadFromFile())
      {
        sendReadReceipt(teamMsg);
        teamMsg.saveToFile();
        updateRecentGroup(teamMsg);
        DTNotificationCenter.getInstance().postNotification("IMReceiveBitmapMessageFromGroup", teamMsg);
        return;
      }
      sendReadReceipt(teamMsg);
      teamMsg.saveToFile();
      updateRecentGroup(teamMsg);
      // Status 1 marks the download as running; PhotoDownloadCallback sets 0 on success and
      // PhotoFailedCallback sets -1 on failure, each posting the message's notification key.
      teamMsg.setSendStatus(1);
      DTNotificationCenter.getInstance().postNotification(teamMsg.getNotificationKey());
      DTNotificationCenter.getInstance().postNotification("IMReceiveBitmapMessageFromGroup", teamMsg);
      // The task is passed into its own done callback so that callback can read the downloaded
      // buffer from it.
      FileDownloadTask downloadTask = new FileDownloadTask();
      downloadTask.fileId = teamMsg.getFileId();
      downloadTask.progressListener = new PhotoProgressCallback(this, teamMsg);
      downloadTask.doneEndListener = new PhotoDownloadCallback(this, photo, teamMsg, downloadTask);
      downloadTask.failEndListener = new PhotoFailedCallback(this, teamMsg);
      downloadTask.start();
      return;
    }
    case Audio: 
    {
      if ((teamMsg.getContent() == null) || (teamMsg.getContent().length() == 0))
      {
        DTLog.e("teamMsg.mContent == null || teamMsg.mContent.length() == 0");
        return;
      }
      if (teamMsg.loadFromFile())
      {
        sendReadReceipt(teamMsg);
        return;
      }
      Audio audio = AudioManager.getInstance().getAudio(teamMsg.getFileId());
      // A cached audio skips the download and is announced at once.
      if (audio.loadFromFile())
      {
        sendReadReceipt(teamMsg);
        teamMsg.saveToFile();
        updateRecentGroup(teamMsg);
        DTNotificationCenter.getInstance().postNotification("IMReceiveTeamAudio", teamMsg);
        return;
      }
      // Unlike the photo path, the message is not saved or acknowledged until
      // AudioDownloadCallback runs, and no failure listener is set here.
      FileDownloadTask downloadTask = new FileDownloadTask();
      downloadTask.fileId = teamMsg.getFileId();
      downloadTask.doneListener = new AudioDownloadCallback(this, teamMsg, audio, downloadTask);
      downloadTask.start();
      return;
    }
    // Both file-text types share one path: the file ID must pass the legality check, then the text
    // is downloaded and finished in TextReceiveCallback, with DownloadFailedCallback on failure.
    case NormalFileText: 
    case CustomFileText: 
    {
      if (!ParamJudge.isFileIDLegal(teamMsg.getFileId()))
      {
        DTLog.e("!IMParamJudge.isFileIDLegal(teamMsg.getFileID()),teamMsg.getFileID()=" + teamMsg.getFileId());
        return;
      }
      if (teamMsg.loadFromFile())
      {
        sendReadReceipt(teamMsg);
        return;
      }
      FileDownloadTask downloadTask = new FileDownloadTask();
      downloadTask.fileId = teamMsg.getFileId();
      downloadTask.doneEndListener = new TextReceiveCallback(this, teamMsg, downloadTask);
      downloadTask.failEndListener = new DownloadFailedCallback(this, teamMsg);
      downloadTask.start();
      return;
    }
    case IMSDKGroupInfoUpdate: 
    {
      if (teamMsg.loadFromFile())
      {
        sendReadReceipt(teamMsg);
        return;
      }
      sendReadReceipt(teamMsg);
      teamMsg.saveToFile();
      // The group name is read before the sync starts and handed to GroupNameCheckCallback.
      String str = IMSDKGroup.getGroupInfo(String.valueOf(teamMsg.getTeamId())).getGroupName();
      GroupTeamSyncTask localGroupTeamSyncTask = new GroupTeamSyncTask();
      localGroupTeamSyncTask.doneEndListener = new GroupNameCheckCallback(this, teamMsg, str);
      localGroupTeamSyncTask.failEndListener = new GroupInfoSyncFailedCallback(this);
      // The sync is addressed by the message's group ID text, while the name lookup above uses the
      // numeric team ID converted to a string.
      localGroupTeamSyncTask.groupIdText = teamMsg.getGroupId();
      localGroupTeamSyncTask.start();
      return;
    }
    case IMSDKGroupNewUser: 
    {
      if (teamMsg.loadFromFile())
      {
        sendReadReceipt(teamMsg);
        return;
      }
      sendReadReceipt(teamMsg);
      teamMsg.saveToFile();
      // If the operation names the current user, the sync ends in AddedToGroupCallback; otherwise
      // it ends in GroupMemberUpdatedCallback for the other member.
      if (teamMsg.getOperationUid() == UserMgr.getInstance().getMyUid())
      {
        GroupTeamSyncTask localGroupTeamSyncTask = new GroupTeamSyncTask();
        localGroupTeamSyncTask.doneEndListener = new AddedToGroupCallback(this, teamMsg);
        localGroupTeamSyncTask.failEndListener = new AddedToGroupFailedCallback(this);
        localGroupTeamSyncTask.groupIdText = teamMsg.getGroupId();
        localGroupTeamSyncTask.start();
        return;
      }
      DTLog.d("teamMsg.getOperationUID() != IMUsersMgr.getInstance().getMySelfUID() ," + teamMsg.getOperationUid() + "!=" + UserMgr.getInstance().getMyUid());
      GroupTeamSyncTask localGroupTeamSyncTask = new GroupTeamSyncTask();
      localGroupTeamSyncTask.doneEndListener = new GroupMemberUpdatedCallback(this, teamMsg);
      localGroupTeamSyncTask.failEndListener = new GroupMemberUpdateFailedCallback(this);
      localGroupTeamSyncTask.groupIdText = teamMsg.getGroupId();
      localGroupTeamSyncTask.start();
      return;
    }
    case IMSDKGroupUserRemoved: 
    {
      if (teamMsg.loadFromFile())
      {
        sendReadReceipt(teamMsg);
        return;
      }
      sendReadReceipt(teamMsg);
      teamMsg.saveToFile();
      // The removed member is the operation UID, not the sender; the team record is fetched or
      // created, changed and saved before listeners are told.
      PrivateTeamInfo localInfo = TeamManager.getInstance().getOrCreateTeamInfo(teamMsg.getTeamId());
      localInfo.removeUid(teamMsg.getOperationUid());
      localInfo.saveToFile();
      // The team-specific key carries no payload, while the general GroupMemberUpdated key carries
      // the message.
      DTNotificationCenter.getInstance().postNotification("GroupMemberRemoved:" + localInfo.getTeamId());
      DTNotificationCenter.getInstance().postNotification("GroupMemberUpdated", teamMsg);
      return;
    }
    case IMSDKGroupDeleted: 
    {
      if (teamMsg.loadFromFile())
      {
        sendReadReceipt(teamMsg);
        return;
      }
      sendReadReceipt(teamMsg);
      teamMsg.saveToFile();
      PrivateTeamInfo localInfo = TeamManager.getInstance().getOrCreateTeamInfo(teamMsg.getTeamId());
      if (localInfo == null)
      {
        DTLog.w("teamInfo == null");
        return;
      }
      // On deletion the current user, not the operator, leaves the team record, and the team ID is
      // also dropped from the user's own record; each record is saved on its own.
      localInfo.removeUid(UserMgr.getInstance().getMyUid());
      localInfo.saveToFile();
      UserInfo myself = UserMgr.getInstance().getMyself();
      myself.removeTeamID(teamMsg.getTeamId());
      myself.saveToFile();
      DTNotificationCenter.getInstance().postNotification("GroupDeletedByUser", teamMsg);
      return;
    }
    case IMSDKGroupQuit: 
    {
      if (teamMsg.loadFromFile())
      {
        sendReadReceipt(teamMsg);
        return;
      }
      sendReadReceipt(teamMsg);
      teamMsg.saveToFile();
      PrivateTeamInfo localInfo = TeamManager.getInstance().getOrCreateTeamInfo(teamMsg.getTeamId());
      // On quit the sender is the member who left, so the sender's UID is removed and the sender's
      // custom ID goes with the team-specific notification.
      localInfo.removeUid(teamMsg.getFromUid());
      localInfo.saveToFile();
      DTNotificationCenter.getInstance().postNotification("GroupMemberRemoved:" + localInfo.getTeamId(), teamMsg.getFromCustomUserId());
      return;
    }
    }
  }
  
  /**
   * Acknowledges a message by sending a TeamMsgReadReceipt with its message and team IDs. Null
   * input, a zero message ID or a zero sender UID only logs an error, and the team ID is not
   * checked.
   */
  static void sendReadReceipt(TeamMsg paramTeamMsg)
  {
    if (paramTeamMsg == null)
    {
      DTLog.e("teamMsg == null");
      return;
    }
    if (paramTeamMsg.getMsgId() == 0L)
    {
      DTLog.e("teamMsg.mMsgID == 0");
      return;
    }
    if (paramTeamMsg.getFromUid() == 0L)
    {
      DTLog.e("teamMsg.getFromUID() == 0");
      return;
    }
    TeamMsgReadReceipt readReceipt = new TeamMsgReadReceipt();
    readReceipt.msgID = paramTeamMsg.getMsgId();
    readReceipt.teamID = paramTeamMsg.getTeamId();
    readReceipt.send();
  }
  
  /**
   * Records a received message in its team's chat history and moves the team into the
   * recent-groups list. An illegal sender custom ID, a message not marked as received or a zero
   * message ID logs an error, and then neither the unread count nor the recent list changes.
   */
  static void updateRecentGroup(TeamMsg paramTeamMsg)
  {
    if (!ParamJudge.isCustomUserIDLegal(paramTeamMsg.getFromCustomUserId()))
    {
      DTLog.e("!IMParamJudge.isCustomUserIDLegal(teamMsg.mFromCustomUserID),teamMsg.mFromCustomUserID=" + paramTeamMsg.getFromCustomUserId());
      return;
    }
    if (!paramTeamMsg.isReceived())
    {
      DTLog.e("!teamMsg.mIsRecv");
      return;
    }
    if (paramTeamMsg.getMsgId() == 0L)
    {
      DTLog.e("teamMsg.mMsgID == 0");
      return;
    }
    // Example: a history with unread count 2 becomes 3 after this message and is saved before the
    // new-message notification is posted.
    TeamChatMsgHistory localTeamChatMsgHistory = TeamHistoryManager.getInstance().getChatHistory(paramTeamMsg.getTeamId());
    localTeamChatMsgHistory.addRecallKey(paramTeamMsg.getMsgId());
    // Each message adds 1 to the unread count, so a message must reach this method only once; the
    // loadFromFile checks before it ensure that.
    localTeamChatMsgHistory.setUnreadCount(localTeamChatMsgHistory.getUnreadCount() + 1L);
    localTeamChatMsgHistory.saveToFile();
    // Listeners on the team's new-message key get the message itself; recentGroupsChanged follows
    // only after the recent list is saved.
    DTNotificationCenter.getInstance().postNotification(localTeamChatMsgHistory.getNewMsgNotificationKey(), paramTeamMsg);
    RecentGroups.getInstance().insertGroupId(String.valueOf(paramTeamMsg.getTeamId()));
    RecentGroups.getInstance().saveToFile();
    DTNotificationCenter.getInstance().postNotification("recentGroupsChanged");
  }
  
  @Override
  public final void onRecvData(JSONObject paramJSONObject)
  {
    // Every fifth team message push also signals a heartbeat.
    heartbeatCount += 1;
    // Example: pushes counted as 5, 10 and 15 post a heartbeat, while pushes 1 to 4 do not.
    if (heartbeatCount % 5 == 0) {
      DTNotificationCenter.getInstance().postNotification("heartbeat");
    }
    // The pushed body is processed only while logged in; otherwise it is dropped, though it still
    // counts toward the heartbeat.
    if (SdkInitManager.getInstance().getLoginStatus() == IMMyself.LoginStatus.Logined)
    {
      UserInfoTask localUserInfoTask = new UserInfoTask();
      localUserInfoTask.failListener = new TeamMsgCheckFailedCallback(this);
      // The task is handed to its own done callback, which reads the resulting message from its
      // message field; failures go to TeamMsgCheckFailedCallback.
      localUserInfoTask.doneEndListener = new TeamMsgCheckCallback(this, localUserInfoTask);
      localUserInfoTask.body = paramJSONObject;
      localUserInfoTask.start();
    }
  }
}
