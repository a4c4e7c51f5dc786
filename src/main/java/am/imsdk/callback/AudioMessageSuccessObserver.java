/*
 * Reports a sent audio message to the global listener as a "StopRecordingThenSendAudio" success,
 * with the message's client send time as the id. If the data is not an Audio UserMessage, or the
 * call arrives off the UI thread, the case is only logged and no callback is made.
 */
package am.imsdk.callback;

import am.dtsocket.core.app.env.DTAppEnv;
import am.imsdk.message.user.UserMessage;
import am.imsdk.t.DTLog;

import java.util.Observable;
import java.util.Observer;

final class AudioMessageSuccessObserver implements Observer
{
	
	AudioMessageSuccessObserver()
	{
	}

	@Override
	public void update(final Observable aObservable, final Object aData)
	{
		if ( !( aData instanceof UserMessage ) )
		{
			DTLog.e("!(data instanceof IMUserMsg)");
		}
		else
		{
			final UserMessage userMsg = (UserMessage) aData;
			if (userMsg.getUserMsgType() != UserMessage.UserMsgType.Audio)
			{
				DTLog.e("userMsg.mUserMsgType != UserMsgType.Audio");
			}
			else
			{
				if ( !DTAppEnv.isUIThread() )
				{
					DTLog.e("!DTAppEnv.isUIThread()");
				}
				else
				{
					if (IMSessionManager.globalListener != null) IMSessionManager.globalListener.onActionSuccess("StopRecordingThenSendAudio", userMsg.getClientSendTime());
				}
			}

		}
	}

}
