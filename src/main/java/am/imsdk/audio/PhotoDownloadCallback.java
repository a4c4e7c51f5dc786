/*
 * Completes a group photo download once the cached photo still matches the message's file ID. It
 * stores the downloaded buffer in the photo and changes the message status from the 1 set at
 * download start to 0. Then it posts the message's own notification key and
 * "IMReceiveBitmapFromGroup".
 */
package am.imsdk.audio;

import am.imsdk.action.Action;
import am.imsdk.file.transfer.FileDownloadTask;
import am.imsdk.image.cache.ImagePhoto;
import am.imsdk.team2.TeamMsg;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;

final class PhotoDownloadCallback
  implements Action.DoneEndListener
{
  private TeamMsgReceiver owner;
  private final ImagePhoto photo;
  private final TeamMsg teamMsg;
  private final FileDownloadTask request;
  
  PhotoDownloadCallback(TeamMsgReceiver paramTeamMsgReceiver, ImagePhoto paramImagePhoto, TeamMsg paramTeamMsg, FileDownloadTask paramFileDownloadTask)
  {
    this.photo = paramImagePhoto;
    this.teamMsg = paramTeamMsg;
    this.request = paramFileDownloadTask;
  }
  
  @Override
  public final void onActionDoneEnd()
  {
    // On a mismatch the photo stays unsaved and the message status stays at 1.
    if (!this.photo.getFileId().equals(this.teamMsg.getFileId()))
    {
      DTLog.e("!photo.mFileID.equals(teamMsg.getFileID()),teamMsg.getFileID()=" + this.teamMsg.getFileId() + ",photo.mFileID=" + this.photo.getFileId());
      return;
    }
    this.photo.setBuffer(this.request.buffer);
    this.photo.saveToFile();
    this.teamMsg.setSendStatus(0);
    DTNotificationCenter.getInstance().postNotification(this.teamMsg.getNotificationKey());
    DTNotificationCenter.getInstance().postNotification("IMReceiveBitmapFromGroup", this.teamMsg);
  }
}
