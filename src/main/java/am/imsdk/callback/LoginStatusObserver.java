/*
 * Relays login-status changes. If SdkInitManager reports Reconnecting, the connection listener and
 * the global listener first get onDisconnected(false). The login-status listener then receives the
 * notified status as its first argument and IMSessionManager's current status as its second. Data
 * that is not a LoginStatus is logged and skipped.
 */
package am.imsdk.callback;

import am.imsdk.media.SdkInitManager;
import am.imsdk.t.DTLog;

import imsdk.data.IMMyself;

import java.util.Observable;
import java.util.Observer;

final class LoginStatusObserver implements Observer
{
	
	LoginStatusObserver()
	{
	}

	@Override
	public void update(final Observable aObservable, final Object aData)
	{
		if ( SdkInitManager.getInstance().getLoginStatus()== IMMyself.LoginStatus.Reconnecting )
		{
			if ( IMSessionManager.connectionChangedListener != null ) IMSessionManager.connectionChangedListener.onDisconnected(false);
			if ( IMSessionManager.globalListener != null ) IMSessionManager.globalListener.onDisconnected(false);
		}
		
		if ( IMSessionManager.loginStatusListener != null )
		{
			if ( !( aData instanceof IMMyself.LoginStatus ) )
			{
				DTLog.e("!(data instanceof LoginStatus)");
			}
			else
			{
				final IMMyself.LoginStatus loginStatus = (IMMyself.LoginStatus) aData;
				IMSessionManager.loginStatusListener.onLoginStatusChanged(loginStatus, IMSessionManager.getLoginStatus2());
			}
		}
	}

}
