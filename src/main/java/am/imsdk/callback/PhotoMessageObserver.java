/*
 * Delivers a received photo message to the bitmap listener and the global listener, passing the
 * message id as a string, the sender's custom user id and the server send time. The data must be a
 * received Photo UserMessage, the status must be Logined, and the target uid must be non-zero and
 * equal to the local uid, which must itself be non-zero. Each failed check logs an error and drops
 * the message. When the status is not Logined, the message is dropped without any log.
 */
package am.imsdk.callback;

import am.imsdk.message.user.UserMessage;
import am.imsdk.user.UserMgr;
import am.imsdk.t.DTLog;

import imsdk.data.IMMyself;

import java.util.Observable;
import java.util.Observer;

final class PhotoMessageObserver implements Observer
{
	
	PhotoMessageObserver()
	{
	}

	@Override
	public void update(final Observable aObservable,
			final Object aData)
	{
		if ( !( aData instanceof UserMessage ) )
		{
			DTLog.e("!(data instanceof IMUserMsg)");
		}
		else
		{
			final UserMessage userMsg = ( UserMessage ) aData;
			if ( !userMsg.isReceived() )
			{
				DTLog.e("!userMsg.mIsRecv");
			}
			else if ( userMsg.getUserMsgType() != UserMessage.UserMsgType.Photo )
			{
				DTLog.e("userMsg.mUserMsgType != UserMsgType.Photo");
			}
			else
			{
				if ( IMSessionManager.getLoginStatus2() == IMMyself.LoginStatus.Logined )
				{
					if ( UserMgr.getInstance().getMyUid() == 0L )
					{
						DTLog.e("IMUsersMgr.getInstance().getMySelfUID() == 0");
					}
					else
					{
						if ( userMsg.getToUid() == 0L )
						{
							DTLog.e("userMsg.getToUid() == 0");
						}
						else if ( userMsg.getToUid() != UserMgr.getInstance().getMyUid() )
						{
							DTLog.e("userMsg.getToUid() != IMUsersMgr.getInstance().getMySelfUID() ,userMsg.getToUid()="
									+ userMsg.getToUid());
						}
						else
						{
							// Both listeners get the same arguments, and the bitmap listener is
							// called first.
							if ( IMSessionManager.receiveBitmapListener != null )
							{
								IMSessionManager.receiveBitmapListener.onReceiveBitmapMessage(String.valueOf(userMsg.getMsgId()), userMsg.getFromCustomUserId(),
										userMsg.getServerSendTime());
							}

							if ( IMSessionManager.globalListener != null )
							{
								IMSessionManager.globalListener.onReceiveBitmapMessage(String.valueOf(userMsg.getMsgId()), userMsg.getFromCustomUserId(),
										userMsg.getServerSendTime());
							}
						}
					}
				}
			}

		}
	}

}
