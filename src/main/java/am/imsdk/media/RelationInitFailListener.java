/*
 * Failure callback for the relation sync. It marks the step not done and not in flight, retries
 * through the manager while the shared retryCount is below 3, then logs the reason.
 */
package am.imsdk.media;

import am.imsdk.action.Action;
import am.imsdk.t.DTLog;

final class RelationInitFailListener
  implements Action.FailListener
{
  private SdkInitManager owner;
  
  RelationInitFailListener(SdkInitManager paramSdkInitManager)
  {
    this.owner = paramSdkInitManager;
  }
  
  @Override
  public final void onActionFailed(String paramString)
  {
    this.owner.relationsInited = false;
    this.owner.relationsRetrying = false;
    if (this.owner.retryCount < 3)
    {
      SdkInitManager localSdkInitManager = this.owner;
      localSdkInitManager.retryCount += 1;
      this.owner.checkInitAllAndRetry();
    }
    DTLog.w("======IMActionRelationInit faild:" + paramString);
  }
}
