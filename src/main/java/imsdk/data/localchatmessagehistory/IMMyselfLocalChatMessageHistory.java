/*
 * Static pass-throughs to ChatMessageManager: one reads a stored chat message by position, the
 * other starts the expression file download.
 */
package imsdk.data.localchatmessagehistory;

import am.imsdk.callback.ChatMessageManager;

import imsdk.data.IMMyself;

/**
 * 本地聊天记录。
 *
 */
public final class IMMyselfLocalChatMessageHistory
{
	/**
	 * 获取与某用户的第 index 条聊天消息，0 为最新的一条。
	 * 
	 * @param customUserID 对方的自定义用户ID。
	 * @param index 消息序号。
	 * @return 聊天消息，没有时为 null 。
	 */
	public static IMChatMessage getChatMessage(String customUserID, int index)
	{
		return ChatMessageManager.getChatMessage(customUserID, index);
	}
	
	/**
	 * 下载表情文件，下载的数据交给监听器。
	 * 
	 * @param listener 下载进度与结果的监听器。
	 */
	public static void downloadExpressionFile(IMMyself.OnActionDownloadProgressListener listener)
	{
		// Hands the listener unchanged to ChatMessageManager.downloadDefaultImage.
		ChatMessageManager.downloadDefaultImage(listener);
	}
}
