/*
 * Counts heartbeat failures on the manager. It asks the socket layer to reconnect only while the
 * count is below 3, so it reconnects after the first and second consecutive failures but not after
 * later ones.
 */
package am.imsdk.media;

import am.dtsocket.core.Command;
import am.imsdk.socket.SocketManager;

import org.json.JSONObject;

final class HeartbeatFailListener
  implements Command.FailureListener
{
  private SdkInitManager owner;
  
  HeartbeatFailListener(SdkInitManager paramSdkInitManager)
  {
    this.owner = paramSdkInitManager;
  }
  
  @Override
  public final void onCommonFailed(Command.ErrorType paramErrorType, long paramLong, JSONObject paramJSONObject)
  {
    SdkInitManager localSdkInitManager = this.owner;
    localSdkInitManager.heartbeatFailCount += 1;
    if (this.owner.heartbeatFailCount < 3) {
      SocketManager.getInstance().reconnect();
    }
  }
}
