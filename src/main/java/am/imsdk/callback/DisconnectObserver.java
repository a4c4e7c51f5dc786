/*
 * While the user is logged in or auto-logging in, a notification ends the session. It clears and
 * saves the remembered custom user id, sets the login status to None and disconnects the socket.
 * Then the connection listener and the global listener each get onDisconnected(true). In any other
 * login state the notification is ignored, and the observed data is never read.
 */
package am.imsdk.callback;

import am.imsdk.media.AppSettings;
import am.imsdk.media.SdkInitManager;
import am.imsdk.socket.SocketManager;

import imsdk.data.IMMyself;

import java.util.Observable;
import java.util.Observer;

final class DisconnectObserver implements Observer
{
	
	DisconnectObserver()
	{
	}

	@Override
	public void update(final Observable aObservable, final Object aData)
	{
		if ( SdkInitManager.getInstance().isLoggedIn() || SdkInitManager.getInstance().getLoginStatus()== IMMyself.LoginStatus.AutoLogining )
		{
			AppSettings.getInstance().setLastLoginCustomUserId("");
			AppSettings.getInstance().saveToFile();
			SdkInitManager.getInstance().setLoginStatus(IMMyself.LoginStatus.None);
			
			SocketManager.getInstance().disconnect();
			if ( IMSessionManager.connectionChangedListener != null ) IMSessionManager.connectionChangedListener.onDisconnected(true);
			if ( IMSessionManager.globalListener != null ) IMSessionManager.globalListener.onDisconnected(true);
		}
	}

}
