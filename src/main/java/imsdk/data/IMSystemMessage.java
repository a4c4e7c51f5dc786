package imsdk.data;

/**
 * 系统消息：服务器发给当前用户的一条文本。
 */
public final class IMSystemMessage {
	/** 消息内容 */
	public String mContent = "";

	/** 服务器发送时间 */
	public long mServerSendTime;
}
