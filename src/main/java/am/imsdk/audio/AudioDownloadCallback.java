/*
 * Finishes a group audio message once its file download completes. It acknowledges and saves the
 * message, then moves the downloaded bytes into the cached Audio entry under the file ID the
 * download reports. Last, it updates the team's recent-group state and notifies listeners.
 */
package am.imsdk.audio;

import am.imsdk.action.Action;
import am.imsdk.file.transfer.FileDownloadTask;
import am.imsdk.audio2.Audio;
import am.imsdk.audio2.AudioManager;
import am.imsdk.team2.TeamMsg;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;

final class AudioDownloadCallback
  implements Action.DoneListener
{
  private TeamMsgReceiver owner;
  private final TeamMsg teamMsg;
  private final Audio audio;
  private final FileDownloadTask request;
  
  AudioDownloadCallback(TeamMsgReceiver paramTeamMsgReceiver, TeamMsg paramTeamMsg, Audio paramAudio, FileDownloadTask paramFileDownloadTask)
  {
    this.owner = paramTeamMsgReceiver;
    this.teamMsg = paramTeamMsg;
    this.audio = paramAudio;
    this.request = paramFileDownloadTask;
  }
  
  @Override
  public final void onActionDone()
  {
    // A message already stored was handled earlier, so only the read receipt is sent again.
    if (this.teamMsg.loadFromFile())
    {
      TeamMsgReceiver.sendReadReceipt(this.teamMsg);
      return;
    }
    TeamMsgReceiver.sendReadReceipt(this.teamMsg);
    this.teamMsg.saveToFile();
    // The cached audio must still match the message's file ID; on a mismatch nothing is renamed,
    // saved or counted as unread.
    if (!this.audio.buildDirPath().equals(this.teamMsg.getFileId()))
    {
      DTLog.e("!audio.mFileID.equals(teamMsg.getFileID()),teamMsg.getFileID()=" + this.teamMsg.getFileId() + " audio.mFileID=" + this.audio.buildDirPath());
      return;
    }
    AudioManager.getInstance().renameAudio(this.audio.buildDirPath(), this.request.fileId);
    this.audio.setAudioID(this.request.fileId);
    this.audio.setData(this.request.buffer);
    this.audio.saveToFile();
    TeamMsgReceiver.updateRecentGroup(this.teamMsg);
    DTNotificationCenter.getInstance().postNotification("IMReceiveTeamAudioData");
  }
}
