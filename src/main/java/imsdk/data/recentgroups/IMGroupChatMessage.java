package imsdk.data.recentgroups;

import am.imsdk.team2.TeamMsg;
import am.imsdk.t.DTLog;

/**
 * Read-only wrapper over one TeamMsg. Every getter tolerates a null TeamMsg: it logs and returns
 * 0, "" or false instead of throwing.
 */
public final class IMGroupChatMessage {
	
	/**
	 * Status codes as returned by getStatus.
	 */
	public static final int FAILURE = -1;
	
	public static final int SENDING_OR_RECVING = 1;
	
	public static final int SUCCESS = 0;
	
	private TeamMsg mTeamMsg;
	
	public IMGroupChatMessage(TeamMsg teamMsg) {
		
		mTeamMsg = teamMsg;
	}

	/**
	 * <p>
	 * 获得消息的发送客户端时间
	 * </p>
	 * @return 消息的发送时间戳，无消息时为0
	 */
	public final long getClientSendTime() {
		
		if (null == mTeamMsg) {
			
			DTLog.e("mTeamMsg == null");
			
			return 0;
		}

		return mTeamMsg.getClientSendTime();
	}
	
	/**
	 * 获得消息的发送者自定义ID
	 * @return 消息的发送者自定义ID
	 */
	public final String getFromCustomUserID() {
		
		if (null == mTeamMsg) {
			
			DTLog.e("mTeamMsg == null");
			
			return "";
		}

		return mTeamMsg.getFromCustomUserId();
	}
	
	/**
	 * 获得消息所在的群聊ID
	 */
	public final String getGroupID() {
				
		if (null == mTeamMsg) {
			
			DTLog.e("mTeamMsg == null");
			
			return "";
		}

		// getTeamId is turned into text with String.valueOf. A null TeamMsg gives "" instead, so
		// an empty result means no message is wrapped.
		return String.valueOf(mTeamMsg.getTeamId());
	}
	
	/**
	 * 获取消息的服务器时间戳
	 * @return 服务器接收消息的时间
	 */
	public final long getServerSendTime() {
		
		if (null == mTeamMsg) {
			
			DTLog.e("mTeamMsg == null");
			
			return 0;
		}

		return mTeamMsg.getServerSendTime();
	}
	
	/**
	 * 获得消息当前的状态： <br>
	 * {@link #SENDING_OR_RECVING} = 发送中或者接受中 <br>
	 * {@link #FAILURE} = 发送失败 <br>
	 * {@link #SUCCESS} = 发送成功
	 * @return 消息的发送状态
	 */
	public final int getStatus() {
		
		if (null == mTeamMsg) {
			
			DTLog.e("mTeamMsg == null");
			
			return 0;
		}
		
		return mTeamMsg.getSendStatus();
		
	}
	
	/**
	 * 获取消息纯文本内容
	 * @return 消息的文本内容
	 */
	public final String getText() {
		
		if (null == mTeamMsg) {
			
			DTLog.e("mTeamMsg == null");
			
			return "";
		}

		return mTeamMsg.getContent();
	}
	
	/**
	 * 当前消息是否为收到的消息
	 * @return true =是接收的消息，false=是自己发送的消息
	 */
	public final boolean isReceivedMessage() {
		
		if (null == mTeamMsg) {
			
			DTLog.e("mTeamMsg == null");
			
			return false;
		}

		// false here also covers the null case, so it does not prove the message was sent by this
		// user.
		return mTeamMsg.isReceived();
	}
}
