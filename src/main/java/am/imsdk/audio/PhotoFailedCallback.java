/*
 * When a group photo download fails, sets the message status to -1 and posts the message under its
 * own notification key, so views watching that message see the failure.
 */
package am.imsdk.audio;

import am.imsdk.action.Action;
import am.imsdk.team2.TeamMsg;
import am.imsdk.t.DTNotificationCenter;

final class PhotoFailedCallback
  implements Action.FailEndListener
{
  private TeamMsgReceiver owner;
  private final TeamMsg teamMsg;
  
  PhotoFailedCallback(TeamMsgReceiver paramTeamMsgReceiver, TeamMsg paramTeamMsg)
  {
    this.teamMsg = paramTeamMsg;
  }
  
  @Override
  public final void onActionFailedEnd(String paramString)
  {
    this.teamMsg.setSendStatus(-1);
    DTNotificationCenter.getInstance().postNotification(this.teamMsg.getNotificationKey(), this.teamMsg);
  }
}
