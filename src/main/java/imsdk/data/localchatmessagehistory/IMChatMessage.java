/*
 * Wraps an internal UserMessage as a read-only chat-history record. Each getter forwards to the
 * wrapped message. If the message is null, the getter logs and returns a default: 0 for numbers,
 * false for isReceivedMessage, null for getFileId, and "" for the text and user-ID getters.
 */
package imsdk.data.localchatmessagehistory;

import am.imsdk.message.user.UserMessage;
import am.imsdk.t.DTLog;

/**
 * 本地聊天记录的 聊天消息类。
 *
 */
public final class IMChatMessage 
{
	/**
	 * 构造函数。
	 * 
	 * @param userMsg 内部的用户消息，不对外公开。
	 */
	public IMChatMessage(UserMessage userMsg)
	{
		// The message is stored as given; a null one is accepted here and handled by each getter.
		mUserMsg = userMsg;
	}
	
	/**
	 * 获取消息发送的时间。
	 * 
	 * @return 消息发送的时间。
	 */
	public final long getClientSendTime()
	{
		long result = 0;
		
		if(mUserMsg == null)
		{
			DTLog.e("mUserMsg == null");
		}
		else
		{
			result = mUserMsg.getClientSendTime();
		}
		
		return result;
	}
	
	/**
	 * 获取消息的文件ID。
	 * 
	 * @return 消息的文件ID。
	 */
	public final String getFileId()
	{
		// The default here is null, unlike the "" that the other string getters return.
		String result = null;
		
		if(mUserMsg == null)
		{
			DTLog.e("mUserMsg == null");
		}
		else
		{
			result = mUserMsg.getFileId();
		}
		
		return result;
	}
	
	/**
	 * 获得发送者 自定义用户ID 。
	 * 
	 * @return 消息的发送者的自定义用户ID。
	 */
	public final String getFromCustomUserID()
	{
		String result = "";
		
		if(mUserMsg == null)
		{
			DTLog.e("mUserMsg == null");
		}
		else
		{
			result = mUserMsg.getFromCustomUserId();
		}
		
		return result;
	}
	
	/**
	 * 获得消息ID。
	 * 
	 * @return 获得消息ID。
	 */
	public final long getMessageId()
	{
		long result = 0;
		
		if(mUserMsg == null)
		{
			DTLog.e("mUserMsg == null");
		}
		else
		{
			result = mUserMsg.getMsgId();
		}
		
		return result;
	}
	
	/**
	 * 服务器接收到消息的时间。
	 * 
	 * @return 获得服务器接收到消息的时间。
	 */
	public final long getServerSendTime()
	{
		long result = 0;
		
		if(mUserMsg == null)
		{
			DTLog.e("mUserMsg == null");
		}
		else
		{
			result = mUserMsg.getServerSendTime();
		}
		
		return result;
	}
	
	/**
	 * 获取当前消息的状态。
	 * 
	 * @return 当前消息的状态。
	 */
	public final int getState()
	{
		int result = 0;
		
		if(mUserMsg == null)
		{
			DTLog.e("mUserMsg == null");
		}
		else
		{
			result = mUserMsg.getStatus();
		}
		
		return result;
	}
	
	/**
	 * 获取文字消息内容，若为附件，则返回相应的提示消息
	 * 
	 * @return 文字消息内容
	 */
	public final String getText()
	{
		String result = "";
		
		if(mUserMsg == null)
		{
			DTLog.e("mUserMsg == null");
		}
		else
		{
			// Audio and photo messages report fixed placeholder text instead of their content;
			// every other type returns the stored content.
			if(mUserMsg.getUserMsgType() == UserMessage.UserMsgType.Audio)
				result = "语音消息";
			else if(mUserMsg.getUserMsgType() == UserMessage.UserMsgType.Photo)
				result = "图片消息";
			else
				result = mUserMsg.getContent();
		}
		
		return result;
	}
	
	/**
	 * 获得接收者 自定义用户ID 。
	 * 
	 * @return 获得接收者 自定义用户ID 。
	 */
	public final String getToCustomUserID()
	{
		String result = "";
		
		if(mUserMsg == null)
		{
			DTLog.e("mUserMsg == null");
		}
		else
		{
			result = mUserMsg.getToCustomUserId();
		}
		
		return result;
	}
	
	/**
	 * 判断消息是否为接收的消息。
	 * 
	 * @return 如果是接收某条消息返回 true ， 否则 false 。
	 */
	public final boolean isReceivedMessage()
	{
		boolean result = false;
		
		if(mUserMsg == null)
		{
			DTLog.e("mUserMsg == null");
		}
		else
		{
			// The direction comes from the wrapped message, and a null message counts as not
			// received.
			result = mUserMsg.isReceived();
		}
		
		return result;
	}
	
	//////////////////////////////////////////////////////////////
	//数据定义区
	
	public static final int SUCCESS = 0;

	public static final int FAILURE = -1;

	public static final int SENDING_OR_RECVING = 1;
	
	private UserMessage mUserMsg;
	
}
