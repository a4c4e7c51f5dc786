package am.imsdk.callback;

import am.imsdk.message.user.UserMessage;
import am.imsdk.user.UserMgr;
import am.imsdk.t.DTLog;

import imsdk.data.IMMyself;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;

/**
 * Forwards download progress of a received photo that is addressed to this user.
 */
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
				if ( MyselfCore.getLoginStatus( ) == IMMyself . LoginStatus.Logined )
				{
					if ( UserMgr.getInstance().getMyUid() == 0L )
					{
						DTLog.e("IMUsersMgr.getInstance().getMySelfUID() == 0");
					}
					else
					{
						if ( userMsg.getToUID() == 0L )
						{
							DTLog.e("userMsg.getToUID() == 0");
						}
						else if ( userMsg.getToUID() != UserMgr.getInstance( ).getMyUid() )
						{
							DTLog.e("userMsg.getToUID() != IMUsersMgr.getInstance().getMySelfUID() , userMsg.getToUID()="
									+ userMsg.getToUID());
						}
						else if ( userMsg.getExtraData() == null )
						{
							DTLog.e("userMsg.mExtraData == null");
						}
						else
						{
							// Defaults to 0.0 when the key is absent or unreadable, so listeners
							// still get a call.
							double progress = 0.0;
							try
							{
								if ( userMsg.getExtraData().has("progress") )
								{
									// Passed on as stored, with no percent-to-fraction scaling
									// unlike the send path.
									progress = userMsg . getExtraData( ).getDouble("progress");
								}
							}
							catch ( JSONException e )
							{
								e.printStackTrace();
							}

							if ( MyselfCore.receiveBitmapListener != null )
							{
								MyselfCore.receiveBitmapListener.onReceiveBitmapProgress(progress, String.valueOf(userMsg.getMsgId()), userMsg
										.getFromCustomUserId(), userMsg.getServerSendTime());
							}

							if ( MyselfCore.globalListener != null )
							{
								MyselfCore.globalListener.onReceiveBitmapProgress(progress, String.valueOf(userMsg.getMsgId()), userMsg.getFromCustomUserId(),
										userMsg.getServerSendTime());
							}
						}
					}
				}
			}
		}
	}

}
