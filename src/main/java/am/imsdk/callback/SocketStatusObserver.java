/*
 * Handles socket-update notifications. When the SDK reports a logged-in state and the socket is
 * None or Connecting, it asks IMSessionManager to reconnect; in every other state it only logs.
 */
package am.imsdk.callback;

import am.imsdk.media.SdkInitManager;
import am.imsdk.socket.SocketManager;
import am.imsdk.t.DTLog;

import java.util.Observable;
import java.util.Observer;

/**
 * This observer is used for socket update
 * 
 * 
 */
final class SocketStatusObserver implements Observer {

	@Override
	public final void update(Observable arg0, Object arg1) {

		DTLog.d("sSocketUpdatedObserver");
		DTLog.d("IMPrivateMyself.getInstance().getLoginStatus():"
				+ SdkInitManager.getInstance().getLoginStatus());
		DTLog.d("IMSocket.getInstance().getStatus():"
				+ SocketManager.getInstance().getStatus());

		// While the SDK is not logged in, or is still logging in, socket changes are ignored.
		switch (SdkInitManager.getInstance().getLoginStatus()) {
		case None:
		case Logining:
			break;

		case Logined:
			switch (SocketManager.getInstance().getStatus()) {
			case None:
			// Connecting is grouped with None, so a reconnect is requested even while a connection
			// attempt is under way.
			case Connecting:

				IMSessionManager.tryReconnect();

				break;

			case Connected:

				DTLog.wi("IMSocket.getInstance().getStatus()=Connected");

				break;

			default:
				break;
			}

			break;

		default:
			break;
		}

	}

}
