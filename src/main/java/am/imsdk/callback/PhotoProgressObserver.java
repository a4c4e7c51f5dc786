/*
 * Reports receive progress of a photo to the bitmap listener and the global listener. It applies
 * the same checks as the photo-message path: a received Photo UserMessage, the Logined status, and
 * a non-zero local uid equal to the target uid. In addition, the message must carry extra data.
 * Each failed check logs and stops.
 */
package am.imsdk.callback;

import am.imsdk.message.user.UserMessage;
import am.imsdk.user.UserMgr;
import am.imsdk.t.DTLog;

import imsdk.data.IMMyself;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;

final class PhotoProgressObserver implements Observer
{
	
	PhotoProgressObserver()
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
				if ( IMSessionManager.getLoginStatus2() == IMMyself . LoginStatus.Logined )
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
						else if ( userMsg.getToUid() != UserMgr.getInstance( ).getMyUid() )
						{
							DTLog.e("userMsg.getToUid() != IMUsersMgr.getInstance().getMySelfUID() , userMsg.getToUid()="
									+ userMsg.getToUid());
						}
						else if ( userMsg.getExtraData() == null )
						{
							DTLog.e("userMsg.mExtraData == null");
						}
						else
						{
							// If the "progress" key is missing or cannot be read as a double,
							// progress stays 0.0 and the listeners are still called. For example,
							// {"progress":"x"} throws, the stack trace is printed, and 0.0 is
							// reported.
							double progress = 0.0;
							try
							{
								if ( userMsg.getExtraData().has("progress") )
								{
									progress = userMsg . getExtraData( ).getDouble("progress");
								}
							}
							catch ( JSONException e )
							{
								e.printStackTrace();
							}

							// The value is passed on as stored, without the division by 100 that
							// the send progress listeners apply.
							if ( IMSessionManager.receiveBitmapListener != null )
							{
								IMSessionManager.receiveBitmapListener.onReceiveBitmapProgress(progress, String.valueOf(userMsg.getMsgId()), userMsg
										.getFromCustomUserId(), userMsg.getServerSendTime());
							}

							if ( IMSessionManager.globalListener != null )
							{
								IMSessionManager.globalListener.onReceiveBitmapProgress(progress, String.valueOf(userMsg.getMsgId()), userMsg.getFromCustomUserId(),
										userMsg.getServerSendTime());
							}
						}
					}
				}
			}
		}
	}

}
