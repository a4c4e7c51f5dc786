/*
 * Completion callback for the group sync. It marks the step done and not in flight, posts
 * GroupInitialized on every success, then lets the manager start any step still pending.
 */
package am.imsdk.media;

import am.imsdk.action.Action;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;

final class GroupInitDoneListener
  implements Action.DoneEndListener
{
  private SdkInitManager owner;
  
  GroupInitDoneListener(SdkInitManager paramSdkInitManager)
  {
    this.owner = paramSdkInitManager;
  }
  
  @Override
  public final void onActionDoneEnd()
  {
    DTLog.d("======IMActionTeamInit success");
    this.owner.groupInited = true;
    this.owner.groupRetrying = false;
    DTNotificationCenter.getInstance().postNotification("GroupInitialized");
    this.owner.checkInitAllAndRetry();
  }
}
