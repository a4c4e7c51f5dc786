/*
 * Failure-end listener for the group sync that follows being added to a group. It writes a warning
 * that includes the failure text and does nothing else.
 */
package am.imsdk.audio;

import am.imsdk.action.Action;
import am.imsdk.t.DTLog;

/**
 * The group sync started after this user was added to a group failed, so "AddedToGroup" is not
 * posted; the failure is only logged.
 */
final class AddedToGroupFailedCallback
  implements Action.FailEndListener
{
  private TeamMsgReceiver owner;
  
  AddedToGroupFailedCallback(TeamMsgReceiver paramTeamMsgReceiver)
  {
    this.owner = paramTeamMsgReceiver;
  }
  
  @Override
  public final void onActionFailedEnd(String paramString)
  {
    DTLog.w("group sync after being added failed: " + paramString);
  }
}
