/*
 * Completion callback for the relation sync. It marks the step done and not in flight, posts the
 * notification under the name "RelationsInitialzed", then lets the manager start any pending step.
 */
package am.imsdk.media;

import am.imsdk.action.Action;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;

final class RelationInitDoneListener
  implements Action.DoneEndListener
{
  private SdkInitManager owner;
  
  RelationInitDoneListener(SdkInitManager paramSdkInitManager)
  {
    this.owner = paramSdkInitManager;
  }
  
  @Override
  public final void onActionDoneEnd()
  {
    DTLog.d("======IMActionRelationInit success");
    this.owner.relationsInited = true;
    this.owner.relationsRetrying = false;
    DTNotificationCenter.getInstance().postNotification("RelationsInitialzed");
    this.owner.checkInitAllAndRetry();
  }
}
