/*
 * Runs the manager's heartbeat each time the "heartbeat" notification fires, ignoring the source
 * and the payload.
 */
package am.imsdk.media;

import java.util.Observable;
import java.util.Observer;

final class HeartbeatObserver
  implements Observer
{
  private SdkInitManager owner;
  
  HeartbeatObserver(SdkInitManager paramSdkInitManager)
  {
    this.owner = paramSdkInitManager;
  }
  
  @Override
  public final void update(Observable paramObservable, Object paramObject)
  {
    this.owner.heartbeat();
  }
}
