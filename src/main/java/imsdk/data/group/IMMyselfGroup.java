package imsdk.data.group;

import am.imsdk.callback.GroupManager;

import android.graphics.Bitmap;

import imsdk.data.IMMyself;

import java.util.ArrayList;

/**
 * 群管理 的数据管理类，封装发消息、收消息、建群、删群、加群成员、移除群成员等功能。
 *
 * @功能列表 发普通消息 收普通消息 创建群 删除群 加群成员 移除群成员 退群
 * 
 */
public final class IMMyselfGroup 
{
	/**
	 * 添加一个用户到群中。
	 * 
	 * @param groupId 群的 groupId。
	 * @param customUserId 自定义用户ID。
	 * @param listener 请求的回调监听器。
	 * @return 此请求的debugId。
	 */
	public static long addMember(String groupId, String customUserId, IMMyself.OnActionListener listener)
	{
		// Returns the debugId from GroupManager. Success or failure arrives only through the
		// listener.
		return GroupManager.addGroupMember(customUserId, groupId, listener);
	}
	
	/**
	 * 创建一个新群。
	 * 
	 * @param groupName 默认群名称。
	 * @param listener 请求的回调监听器。
	 * @return 此请求的debugId。
	 */
	public static long createGroup(String groupName, IMMyself.OnActionResultListener listener)
	{
		// Only this call takes an OnActionResultListener. The other group actions take an
		// OnActionListener.
		return GroupManager.createGroup(groupName, listener);
	}
	
	/**
	 * 删除一个群。
	 * 
	 * @param groupId 群的 groupId。
	 * @param listener 请求的回调监听器。
	 * @return 此请求的debugId。
	 */
	public static long deleteGroup(String groupId, IMMyself.OnActionListener listener)
	{
		// Returns the debugId from GroupManager.deleteGroup. The result arrives through the
		// listener.
		return GroupManager.deleteGroup(groupId, listener);
	}
	
	/**
	 * 获取上一次错误。
	 * 
	 * @return 上一次错误。
	 */
	public static String getLastError() 
	{
		// The error text is kept by GroupManager for the whole group module.
		return GroupManager.getErrorMessage();
	}
	
	/**
	 * 获取上一次请求发送 文字消息 请求的 unix time，精确到毫秒。
	 * 
	 * @return 上一次请求发送 文字消息 请求的 unix time 以毫秒为单位。
	 */
	public static long getLastSendTextTimeMillis() 
	{
		// Unix time in milliseconds. The timestamps returned by IMGroupInfo are in seconds.
		return GroupManager.getLastSendTime();
	}
	
	/**
	 * 获取当前登录帐户加入的群的 groupId 列表。
	 * 
	 * @return 当前登录帐户加入的群的 groupId 列表。
	 */
	public static ArrayList getMyGroupsList()
	{
		// A raw ArrayList of groupIds as GroupManager holds them. Element types are not checked
		// here.
		return GroupManager.getJoinedGroupIds();
	}
	
	/**
	 * 获取本人作为群主的群 groupId 列表。
	 * 
	 * @return 本人作为群主的群的 groupId 列表。
	 */
	public static ArrayList getMyOwnGroupIDList() 
	{
		// Owned groups are read separately from joined groups.
		return GroupManager.getOwnedGroupIds();
	}
	
	/**
	 * 判断某个 groupId 的群是否在当前帐户加入的群列表中。
	 * 
	 * @param groupId 某个 groupId。
	 * @return 若此帐号已经是 groupId 的群成员，则返回 true，否则返回 false。
	 */
	public static boolean isGroupInMyList(String groupId) 
	{
		// Checks membership only. Use isMyOwnGroup for ownership.
		return GroupManager.isInGroup(groupId);
	}
	
	/**
	 * 判断数据中心的 群管理 模块是否已经初始化。
	 *<p><div color="red">
	 *注意：未初始化的情况下，无法使用该模块的全部功能，重要的回调也不能触发。
	 *</div>
	 *
	 * @return 若模块已经初始化，则返回 true ，否则返回 false 。
	 */
	public static boolean isInitialized()
	{
		// This is GroupManager's readiness flag. IMGroupInfo's request methods check
		// SdkInitManager.isGroupReady() instead.
		return GroupManager.isGroupModuleReady();
		
	}
	
	/**
	 * 某个 groupId 的群是否自己创建的。
	 * 
	 * @param groupId 某个 groupId。
	 * @return 若此帐号已经是 groupId 的群的创建者，则返回 true，否则返回 false。
	 */
	public static boolean isMyOwnGroup(String groupId)
	{
		// Ownership is decided by GroupManager.isGroupOwner for this groupId.
		return GroupManager.isGroupOwner(groupId);
	}
	
	/**
	 * 退出某个 groupId 的群。
	 * 
	 * @param groupId 群的 groupId。
	 * @param listener 请求的回调监听器。
	 * @return 此请求的debugId。
	 */
	public static long quitGroup(String groupId, IMMyself.OnActionListener listener)
	{
		// Returns the debugId from GroupManager.quitGroup. The result arrives through the
		// listener.
		return GroupManager.quitGroup(groupId, listener);
	}
	
	/**
	 * 从 groupId 的群中移除成员。
	 * 
	 * @param groupId 群的 groupId。
	 * @param customUserId 自定义用户ID。
	 * @param listener 请求的回调监听器。
	 * @return 此请求的debugId。
	 */
	public static long removeMember(String groupId, String customUserId, IMMyself.OnActionListener listener)
	{
		// The member to remove is named by custom user ID, not by internal UID.
		return GroupManager.removeGroupMember(customUserId, groupId, listener);
	}
	
	/**
	 * 发送语音消息到 groupId 的群。
	 * 
	 * @param voiceData 语音数据。
	 * @param groupId 群的 groupId。
	 * @param millisecond 语音时长，以毫秒为单位。
	 * @param fileDisplayText 文字提示显示。
	 * @param sequence 语音消息编号。
	 * @param listener 请求的回调监听器。
	 */
	public static void sendAudio(byte[] voiceData, String groupId, long millisecond, String fileDisplayText, long sequence, IMMyself.OnActionProgressListener listener)
	{
		// Unlike sendBitmap, no debugId is returned. Progress and the result come only through the
		// listener. The duration is in milliseconds. The audio is sent in GroupManager's default
		// format (AMR_NB); GroupManager.sendAudio takes no display text.
		GroupManager.sendAudio(voiceData, null, millisecond, groupId, sequence, listener);
	}
	
	/**
	 * 发送图片消息到 groupId 的群。
	 * 
	 * @param bitmap 图片。
	 * @param groupId 群的 groupId。
	 * @param sequence 图片消息编号。
	 * @param listener 请求的回调监听器。
	 * @return 此请求的debugId。
	 */
	public static long sendBitmap(Bitmap bitmap, String groupId, long sequence, IMMyself.OnActionProgressListener listener)
	{
		// The sequence number is passed to GroupManager unchanged, together with the bitmap.
		return GroupManager.sendBitmap(bitmap, groupId, sequence, listener);
	}
	
	/**
	 * 发送文字消息到 groupId 的群。
	 * 
	 * @param groupId 群的 groupId。
	 * @param text 文字消息内容。
	 * @param listener 请求的回调监听器。
	 * @return 此请求的debugId。
	 */
	public static long sendText(String groupId, String text, IMMyself.OnActionListener listener)
	{
		// Note the parameter order: groupId comes before text. Returns the debugId from
		// GroupManager.sendText.
		return GroupManager.sendText(text, groupId, listener);
	}
	
	/**
	 * 设置 群操作 的监听器。
	 * 
	 * @param listener 监听器需要实现 OnGroupActionsListener 接口。
	 */
	public static void setOnGroupActionsListener(OnGroupActionsListener listener)
	{
		// Stored by GroupManager. Group action results are reported through it.
		GroupManager.setOnGroupActionsListener(listener);
	}
	
	/**
	 * 设置 群事件 的监听器。
	 * 
	 * @param listener 监听器需要实现 OnGroupEventsListener 接口。
	 */
	public static void setOnGroupEventsListener(OnGroupEventsListener listener)
	{
		// Stored by GroupManager. Group events such as member or name updates are reported through
		// it.
		GroupManager.setOnGroupEventsListener(listener);
	}
	
	/**
	 * 设置 群消息 的监听器。
	 * 
	 * @param listener 监听器需要实现 OnGroupMessageListener 接口。
	 */
	public static void setOnGroupMessageListener(OnGroupMessageListener listener)
	{
		// Stored by GroupManager. Incoming group messages are delivered through it.
		GroupManager.setOnGroupMessageListener(listener);
	}
	
	/**
	 * 设置“数据中心的 群 模块”的 初始化监听器。
	 *
	 * @param listener 要设置的监听器。
	 */
	public static void setOnInitializedListener(IMMyself.OnInitializedListener listener) 
	{
		// The initialization callback for the group module is held by GroupManager.
		GroupManager.setOnInitializedListener(listener);
	}
	
	/**
	 * 开始录音。
	 * 
	 * @param groupId 群的 groupId。
	 * @return 是否成功开始录音。
	 */
	public static boolean startRecording(String groupId)
	{
		// The boolean only reports whether recording started. No listener is involved.
		return GroupManager.isGroupValid(groupId);
	}
	
	/**
	 * 停止录音。
	 * 
	 * @param listener 请求的回调监听器。
	 * @return 此请求的debugId。
	 */
	public static long stopRecording(boolean stopRecv, long lastChatTimeLimit, IMMyself.OnActionListener listener) 
	{
		// stopRecording takes no groupId. stopRecv and lastChatTimeLimit are passed to
		// GroupManager unchanged.
		return GroupManager.setGroupNotify(stopRecv, lastChatTimeLimit, listener);
	}
	
	///// <span style="color:#FF0000">群 事件监听器接口</span>
	/**
	 * 群事件监听器接口。
	 */
	public interface OnGroupEventsListener 
	{
		/**
		 * 初始化完成
		 */
		public void onInitialized();
		/**
		 * 成功加入一个新群。
		 * 
		 * @param groupId 加入的群的 groupId。
		 * @param serverChatTimeLimit 服务器时间（精确到毫秒）。
		 */
		public void onAddedToGroup(String groupId, long serverChatTimeLimit);
		
		/**
		 * 群的自定义群信息内容有更新时被触发。
		 * 
		 * @param groupId 有群信息更新的群的 groupId。
		 * @param groupCustomInfo 群的自定义群信息。
		 * @param serverChatTimeLimit 服务器时间（精确到毫秒）。
		 */
		public void onCustomGroupInfoUpdated(String groupId, String groupCustomInfo, long serverChatTimeLimit);
		
		/**
		 * 群被删除时触发。 
		 * 
		 * @param groupId 被删除的群的 groupId。
		 * @param removedCustomUserId 删除群的用户的 customUserId。
		 * @param serverChatTimeLimit 服务器时间（精确到毫秒）。
		 */
		public void onGroupDeletedByUser(String groupId, String removedCustomUserId, long serverChatTimeLimit);
		
		/**
		 * 群名称有更新时触发。
		 * 
		 * @param groupId 更新名称的群的 groupId。
		 * @param groupName 已经更新完毕的新群名称。
		 * @param serverChatTimeLimit 服务器时间（精确到毫秒）。
		 */
		public void onGroupNameUpdated(String groupId, String groupName, long serverChatTimeLimit);
		
		/**
		 * 群成员有修改时触发。
		 * 
		 * @param memberArray 群的最新群成员列表。
		 * @param groupId 更新群成员的群的 groupId。
		 * @param serverChatTimeLimit 服务器时间（精确到毫秒）。
		 */
		public void onGroupMemberUpdated(ArrayList memberArray, String groupId, long serverChatTimeLimit);
		
		/**
		 * 被移出群时被触发。
		 * 
		 * @param removedCustomUserId 执行移除的用户的 customUserId。
		 * @param groupId 被移出的群的 groupId。
		 * @param serverChatTimeLimit 服务器时间（精确到毫秒）。
		 */
		public void onRemovedFromGroup(String removedCustomUserId, String groupId, long serverChatTimeLimit);
	}
	
	///// <span style="color:#FF0000">群 操作监听器接口</span>
	/**
	 * 群操作监听器接口。
	 */
	public interface OnGroupActionsListener 
	{
		/**
		 * 群操作失败时触发。
		 * 
		 * @param groupId 有操作失败的群的 groupId。
		 * @param errorMsg 与本次操作失败相关的错误信息。
		 * @param errorCode 本次操作失败有关的错误代码。
		 */
		public void onActionFailure(String groupId, String errorMsg, long errorCode);
		
		/**
		 * 群操作成功时被触发。
		 * 
		 * @param groupId 操作成功的群的 groupId。
		 * @param undeliveredMsgCount 尚未同步到客户端的消息数目。
		 */
		public void onActionSuccess(String groupId, long undeliveredMsgCount);
	}
	
	///// <span style="color:#FF0000">群 消息监听器接口</span>
	/**
	 * 群消息监听器接口。
	 */
	public interface OnGroupMessageListener 
	{
		/**
		 * 接收到群图片时被调用。
		 * 
		 * @param image 收到的图片。
		 * @param adminCustomUserId 发送者的 customUserId。
		 * @param groupId 接收此群图片的群的 groupId。
		 * @param sequence 消息编号。
		 */
		public void onReceiveBitmap(Bitmap image, String adminCustomUserId, String groupId, long sequence);
		
		/**
		 * 接收到图片消息时触发。
		 * 
		 * @param fileId 收到的群图片消息的文件 缓存ID
		 * @param adminCustomUserId 发送者的 customUserId。
		 * @param groupId 接收此群图片的群的 groupId。
		 * @param sequence 消息编号。
		 */
		public void onReceiveBitmapMessage(String fileId, String adminCustomUserId, String groupId , long sequence);
		
		/**
		 * 接收图片文件的进度更新时触发。
		 * 
		 * @param downloadPercentage 下载进度。
		 * @param adminCustomUserId 发送者的 customUserId。
		 * @param groupId 接收图片文件的群的 群id。
		 * @param sequence 消息编号。
		 */
		public void onReceiveBitmapProgress(double downloadPercentage, String adminCustomUserId, String groupId, long sequence);
		
		/**
		 * 收到群自定义消息时触发。
		 * 
		 * @param customMsg 当前登录帐户收到的自定义消息。
		 * @param adminCustomUserId 发送者的 customUserId。
		 * @param groupId 接收此自定义消息的群的  群ID 。
		 * @param sequence 消息编号。
		 */
		public void onReceiveCustomMessage(String customMsg,String adminCustomUserId, String groupId, long sequence);
		
		/**
		 * 接收到 groupId 的文字时被调用。
		 * 
		 * @param text 收到的文字消息。
		 * @param adminCustomUserId 发送者的 customUserId。
		 * @param groupId 接收文字的群的 群ID。
		 * @param sequence 消息编号。
		 */
		public void onReceiveText(String text, String adminCustomUserId, String groupId, long sequence);
	}
}
