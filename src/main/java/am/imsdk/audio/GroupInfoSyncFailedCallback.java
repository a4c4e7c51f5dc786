/*
 * Failure-end listener for the group sync triggered by a group info update notice. Its only effect
 * is a warning log that carries the failure text.
 */
package am.imsdk.audio;

import am.imsdk.action.Action;
import am.imsdk.t.DTLog;

/**
 * The group sync after a group info update notice failed, so no update is posted; the failure is
 * only logged.
 */
final class GroupInfoSyncFailedCallback
  implements Action.FailEndListener
{
  private TeamMsgReceiver owner;
  
  GroupInfoSyncFailedCallback(TeamMsgReceiver paramTeamMsgReceiver)
  {
    this.owner = paramTeamMsgReceiver;
  }
  
  @Override
  public final void onActionFailedEnd(String paramString)
  {
    DTLog.w("group sync after info update failed: " + paramString);
  }
}
