/*
 * Failure callback for the group sync. It marks the step not done and not in flight, then retries
 * through the manager while the shared retryCount is below 3, logging the reason afterwards.
 */
package am.imsdk.media;

import am.imsdk.action.Action;
import am.imsdk.t.DTLog;

final class GroupInitFailListener
  implements Action.FailListener
{
  private SdkInitManager owner;
  
  GroupInitFailListener(SdkInitManager paramSdkInitManager)
  {
    this.owner = paramSdkInitManager;
  }
  
  @Override
  public final void onActionFailed(String paramString)
  {
    this.owner.groupInited = false;
    this.owner.groupRetrying = false;
    if (this.owner.retryCount < 3)
    {
      SdkInitManager localSdkInitManager = this.owner;
      localSdkInitManager.retryCount += 1;
      this.owner.checkInitAllAndRetry();
    }
    DTLog.w("======IMActionTeamInit failed:" + paramString);
  }
}
