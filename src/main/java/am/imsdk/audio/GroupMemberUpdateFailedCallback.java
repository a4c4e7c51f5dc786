/*
 * Failure-end listener for the group sync after another user joins. It writes a warning with the
 * failure text and posts nothing.
 */
package am.imsdk.audio;

import am.imsdk.action.Action;
import am.imsdk.t.DTLog;

/**
 * The group sync after another user joined failed, so "GroupMemberUpdated" is not posted; the
 * failure is only logged.
 */
final class GroupMemberUpdateFailedCallback
  implements Action.FailEndListener
{
  private TeamMsgReceiver owner;
  
  GroupMemberUpdateFailedCallback(TeamMsgReceiver paramTeamMsgReceiver)
  {
    this.owner = paramTeamMsgReceiver;
  }
  
  @Override
  public final void onActionFailedEnd(String paramString)
  {
    DTLog.w("group sync after member update failed: " + paramString);
  }
}
