/*
 * Scheduled runnable through which heartbeat re-arms itself every 60 seconds.
 */
package am.imsdk.media;

final class HeartbeatTask
  implements Runnable
{
  private SdkInitManager owner;
  
  HeartbeatTask(SdkInitManager paramSdkInitManager)
  {
    this.owner = paramSdkInitManager;
  }
  
  @Override
  public final void run()
  {
    this.owner.heartbeat();
  }
}
