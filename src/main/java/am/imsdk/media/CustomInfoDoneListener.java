/*
 * Completion callback for the custom user info request. It clears the in-flight flag, marks the
 * step done, posts CustomUserInfoInitialized only the first time, then lets the manager start any
 * step still pending.
 */
package am.imsdk.media;

import am.imsdk.action.Action;
import am.imsdk.t.DTNotificationCenter;

final class CustomInfoDoneListener
  implements Action.DoneEndListener
{
  private SdkInitManager owner;
  
  CustomInfoDoneListener(SdkInitManager paramSdkInitManager)
  {
    this.owner = paramSdkInitManager;
  }
  
  @Override
  public final void onActionDoneEnd()
  {
    this.owner.customInfoRetrying = false;
    if (!this.owner.customInfoInited)
    {
      this.owner.customInfoInited = true;
      DTNotificationCenter.getInstance().postNotification("CustomUserInfoInitialized");
    }
    this.owner.checkInitAllAndRetry();
  }
}
