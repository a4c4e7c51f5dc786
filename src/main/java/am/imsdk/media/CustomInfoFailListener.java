/*
 * Failure callback for the custom user info request. It marks the step not done and no longer in
 * flight, logs the reason, and may start another attempt.
 */
package am.imsdk.media;

import am.imsdk.action.Action;
import am.imsdk.t.DTLog;

final class CustomInfoFailListener
  implements Action.FailListener
{
  private SdkInitManager owner;
  
  CustomInfoFailListener(SdkInitManager paramSdkInitManager)
  {
    this.owner = paramSdkInitManager;
  }
  
  @Override
  public final void onActionFailed(String paramString)
  {
    this.owner.customInfoInited = false;
    this.owner.customInfoRetrying = false;
    DTLog.w("======initCustomUserInfo faild:" + paramString);
    // retryCount is shared with the group and relation failure listeners; once the three of them
    // together reach 3, only heartbeat calls retry.
    if (this.owner.retryCount < 3)
    {
      SdkInitManager localSdkInitManager = this.owner;
      localSdkInitManager.retryCount += 1;
      this.owner.checkInitAllAndRetry();
    }
  }
}
