/*
 * Once a group sync finishes, posts the "AddedToGroup" notification, carrying the team message
 * whose member-join event started that sync.
 */
package am.imsdk.audio;

import am.imsdk.action.Action;
import am.imsdk.team2.TeamMsg;
import am.imsdk.t.DTNotificationCenter;

final class AddedToGroupCallback
  implements Action.DoneEndListener
{
  private TeamMsgReceiver owner;
  private final TeamMsg teamMsg;
  
  AddedToGroupCallback(TeamMsgReceiver paramTeamMsgReceiver, TeamMsg paramTeamMsg)
  {
    this.teamMsg = paramTeamMsg;
  }
  
  @Override
  public final void onActionDoneEnd()
  {
    DTNotificationCenter.getInstance().postNotification("AddedToGroup", this.teamMsg);
  }
}
