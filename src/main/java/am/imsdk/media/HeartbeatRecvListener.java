/*
 * Zeroes the manager's heartbeat failure count on any reply, so the reconnect limit counts only
 * failures in a row.
 */
package am.imsdk.media;

import am.dtsocket.core.Command;

import org.json.JSONObject;

final class HeartbeatRecvListener
  implements Command.RecvListener
{
  private SdkInitManager owner;
  
  HeartbeatRecvListener(SdkInitManager paramSdkInitManager)
  {
    this.owner = paramSdkInitManager;
  }
  
  @Override
  public final void onRecvEnd(JSONObject paramJSONObject)
  {
    this.owner.heartbeatFailCount = 0;
  }
}
