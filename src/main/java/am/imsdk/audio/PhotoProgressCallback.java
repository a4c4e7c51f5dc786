/*
 * Posts "IMReceiveBitmapProgressFromGroup" with the message on each progress report of a group
 * photo download; the progress value itself is not passed on.
 */
package am.imsdk.audio;

import am.imsdk.action.Action;
import am.imsdk.team2.TeamMsg;
import am.imsdk.t.DTNotificationCenter;

final class PhotoProgressCallback
  implements Action.ProgressListener
{
  private TeamMsgReceiver owner;
  private final TeamMsg teamMsg;
  
  PhotoProgressCallback(TeamMsgReceiver paramTeamMsgReceiver, TeamMsg paramTeamMsg)
  {
    this.teamMsg = paramTeamMsg;
  }
  
  @Override
  public final void onProgress(double paramDouble)
  {
    DTNotificationCenter.getInstance().postNotification("IMReceiveBitmapProgressFromGroup", this.teamMsg);
  }
}
