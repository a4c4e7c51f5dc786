/*
 * Passes a system message's content and server send time to the text listener's
 * onReceiveSystemText, then to the global listener's. Delivery needs the Logined status and a
 * non-zero local uid. Unlike user messages, there is no target-uid check. If the data is not an
 * IMSystemMessage, or the uid is zero, the case is logged and the message dropped.
 */
package am.imsdk.callback;

import am.imsdk.user.UserMgr;
import am.imsdk.t.DTLog;

import imsdk.data.IMMyself;
import imsdk.data.IMSystemMessage;

import java.util.Observable;
import java.util.Observer;

final class SystemMessageObserver implements Observer
{
	
	SystemMessageObserver()
	{
	}

	@Override
	public void update(final Observable aObservable, final Object aData)
	{
		if ( !( aData instanceof IMSystemMessage ) )
		{
			DTLog.e("!(data instanceof IMSystemMessage)");
		}
		else
		{
			final IMSystemMessage userMsg = (IMSystemMessage) aData;
			
			if (IMSessionManager.getLoginStatus2() == IMMyself.LoginStatus.Logined) {
				
				if (UserMgr.getInstance().getMyUid() == 0L) {
					DTLog.e("IMUsersMgr.getInstance().getMySelfUID() == 0");
				} else {
					if (IMSessionManager.receiveTextListener != null) {
						DTLog.d("onReceiveText");
						IMSessionManager.receiveTextListener.onReceiveSystemText(userMsg.mContent, userMsg.mServerSendTime);
					}
					if (IMSessionManager.globalListener != null) {
						DTLog.d("sListener onReceiveText");
						IMSessionManager.globalListener.onReceiveSystemText(userMsg.mContent, userMsg.mServerSendTime);
					}			
				}
			}
		}
	}

}
