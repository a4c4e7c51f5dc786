/*
 * When the group sync started for a member-join message about another user finishes, posts
 * "GroupMemberUpdated" with that message so listeners can refresh membership.
 */
package am.imsdk.audio;

import am.imsdk.action.Action;
import am.imsdk.team2.TeamMsg;
import am.imsdk.t.DTNotificationCenter;

final class GroupMemberUpdatedCallback
  implements Action.DoneEndListener
{
  private TeamMsgReceiver owner;
  private final TeamMsg teamMsg;
  
  GroupMemberUpdatedCallback(TeamMsgReceiver paramTeamMsgReceiver, TeamMsg paramTeamMsg)
  {
    this.teamMsg = paramTeamMsg;
  }
  
  @Override
  public final void onActionDoneEnd()
  {
    DTNotificationCenter.getInstance().postNotification("GroupMemberUpdated", this.teamMsg);
  }
}
