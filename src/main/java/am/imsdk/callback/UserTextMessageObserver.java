/*
 * Delivers received plain text messages to the text listener and then the global listener, each
 * with the sender's custom user id, the content and the server send time. The data must be a
 * received UserMessage of type Normal and the status must be Logined. The target uid must be
 * non-zero and equal to the local uid, which must also be non-zero. A message of another type is
 * logged as a warning instead of an error, and a failed check in any other case logs an error and
 * drops the message.
 */
package am.imsdk.callback;

import am.imsdk.message.user.UserMessage;
import am.imsdk.user.UserMgr;
import am.imsdk.t.DTLog;

import imsdk.data.IMMyself;

import java.util.Observable;
import java.util.Observer;

final class UserTextMessageObserver implements Observer
{
	
	UserTextMessageObserver()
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
			if ( !userMsg.isReceived() )
			{
				DTLog.e("!userMsg.mIsRecv");
			}
			else if (userMsg.getUserMsgType() != UserMessage.UserMsgType.Normal)
			{
				DTLog.w("userMsg.mUserMsgType != UserMsgType.Normal");
			}
			else
			{
				if (IMSessionManager.getLoginStatus2() == IMMyself.LoginStatus.Logined)
				{
					if (UserMgr.getInstance().getMyUid() == 0L)
					{
						DTLog.e("IMUsersMgr.getInstance().getMySelfUID() == 0");
					}
					else
					{
						if (userMsg.getToUid() == 0L)
						{
							DTLog.e("userMsg.getToUid() == 0");
						}
						else
						{
							if (userMsg.getToUid() != UserMgr.getInstance().getMyUid())
							{
								// The log shows both uids so the mismatch can be traced.
								DTLog.e("userMsg.getToUid() != IMUsersMgr.getInstance().getMySelfUID() , userMsg.getToUid()="
										+ userMsg.getToUid()
										+ "IMUsersMgr.getInstance().getMySelfUID()=" + UserMgr.getInstance().getMyUid());
							}
							else
							{
								if (IMSessionManager.receiveTextListener != null) IMSessionManager.receiveTextListener.onReceiveText(userMsg.getFromCustomUserId(), userMsg.getContent(), userMsg.getServerSendTime());
								if (IMSessionManager.globalListener != null) IMSessionManager.globalListener.onReceiveText(userMsg.getFromCustomUserId(), userMsg.getContent(), userMsg.getServerSendTime());
							}
						}
					}
				}
			}

		}
	}

}
