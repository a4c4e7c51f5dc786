/*
 * One-to-one chat message that persists itself as a CachedRecord. toJson and fromJson map its
 * fields to fixed keys. getDirParts, getFileName, getKeyParts and getRecordKey place it under the
 * logged-in user and the peer, named by client send time until the server assigns a msgId, and
 * then by that id with an S_ or R_ prefix. initWithRecvJson fills an incoming message from a
 * server packet, turning numeric uids into custom user ids according to each uid's low four bits.
 * UserMsgType maps the packet's numeric type codes to enum constants.
 */
package am.imsdk.message.user;

import am.imsdk.message.base.ChatMessageBase;
import am.imsdk.customerservice.CustomerServiceMgr;
import am.imsdk.f.servicenumber.ServiceNumberManager;
import am.imsdk.user.UserMgr;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTTool;

import android.util.SparseArray;

import imsdk.data.localchatmessagehistory.IMChatMessage;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserMessage extends ChatMessageBase
{
	// / <summary>
	// / 发送给的用户的customUserID
	// / </summary>
	private String toCustomUserId = "";
	
	private UserMsgType userMsgType = UserMsgType.Normal; //用户消息类型
	/**
	 * Reset to 0 only by a fully successful initWithRecvJson. It is neither written by toJson nor
	 * read by fromJson.
	 */
	private int status = 0;
	
	/**
	 * Created on the first getChatMessage call and returned on later calls.
	 */
	private IMChatMessage chatMessage;
	// / <summary>
	// / 此条消息是否需要显示时间
	// / </summary>
	private boolean showMsgTime;
	
	private void setChatMessage(IMChatMessage chatMessage) {
		this.chatMessage = chatMessage;
	}
	
	public final boolean isShowMsgTime() {
		return showMsgTime;
	}
	public final void setStatus(int status) {
		this.status = status;
	}
	
	public final void setUserMsgType(UserMsgType userMsgType) {
		this.userMsgType = userMsgType;
	}
	
	@Override
	public final void fromJson(JSONObject jsonObject) throws JSONException 
	{
		// Absent keys leave the current value, so fields the manager set before loading survive if
		// the file omits them.
		if (jsonObject != null)
		{
			if (jsonObject.has("mIsRecv")) {
				setReceived(jsonObject.getBoolean("mIsRecv"));
			}
			if (jsonObject.has("mFromCustomUserID")) {
				setFromCustomUserId(jsonObject.getString("mFromCustomUserID"));
			}
			if (jsonObject.has("mClientSendTime")) {
				setClientSendTime(jsonObject.getLong("mClientSendTime"));
			}
			if (jsonObject.has("mServerSendTime")) {
				setServerSendTime(jsonObject.getLong("mServerSendTime"));
			}
			
			if (jsonObject.has("mContent")) {
				setContent(jsonObject.getString("mContent"));
			}
			if (jsonObject.has("mMsgID")) {
				setMsgId(jsonObject.getLong("mMsgID"));
			}
			if (jsonObject.has("mToCustomUserID")) {
				toCustomUserId = jsonObject.getString("mToCustomUserID");
			}
			if (jsonObject.has("mUserMsgType")) {
				// valueOf expects the enum name that toJson writes. An unknown name throws
				// IllegalArgumentException, not JSONException.
				userMsgType = UserMsgType.valueOf(jsonObject.getString("mUserMsgType"));
			}
			if (jsonObject.has("showMsgTime")) {
				showMsgTime = jsonObject.getBoolean("showMsgTime");
			}
		}
	}

	// / <summary>
	// / 更新接收消息
	// / </summary>
	// / <param name="recvJsonObject">The received json object.</param>
	public final void initWithRecvJson(JSONObject recvJsonObject)
	{
		if (recvJsonObject == null)
		{
			DTLog.e("recvJsonObject == null");
			return;
		}
		String customUserID = "";
		
		try
		{
			// 接收消息
			setReceived(true);
			// These fields are set before the uid checks below. An early return therefore still
			// leaves the message marked received, with its time, content, msgId and type filled
			// in.
			setServerSendTime(recvJsonObject.getLong("sendtime"));
			setContent(recvJsonObject.getString("msgcontent"));
			setMsgId(recvJsonObject.getLong("msgid"));
			// fromValue returns null for an unknown code, which falls back to Unit here.
			UserMsgType recvMsgType = UserMsgType.fromValue(recvJsonObject.getInt("msgtype"));
			userMsgType = recvMsgType != null ? recvMsgType : UserMsgType.Unit;
			// 发送给哪个用户
			long uid = recvJsonObject.getLong("touid");
			
			if (uid == 0)
			{
				DTLog.e("uid == 0");
				return;
			}
			
			customUserID = "";
			
			// uid低4位表示用户类型
			if ((uid & 0xfL) == 6L)
			{
				// For example, touid 22 is 0x16, whose low four bits are 6, so the
				// customer-service manager resolves it. 24 is 0x18 and goes to the service-number
				// manager, and anything else goes to UserMgr.
				customUserID = CustomerServiceMgr.getInstance().getCustomUserID(uid);
			}
			else if ((uid & 0xfL) == 8L)
			{
				customUserID = ServiceNumberManager.getInstance().getCustomUserId(uid);
			}
			else 
			{
				customUserID = UserMgr.getInstance().getCustomUserID(uid);
			}
			
			toCustomUserId = customUserID;
			
			// An unresolved recipient stops here, before fromuid is read, leaving the sender id
			// unchanged.
			if(customUserID.length() == 0)
			{
				DTLog.e(new StringBuilder("mToCustomUserID.length() == 0").append(", uid=").append(uid).toString());
				return;
			}
			
			// 发送方
			uid = recvJsonObject.getLong("fromuid");
			
			if (uid == 0)
			{
				DTLog.e("uid == 0");
				return;
			}
			
			customUserID = "";
			
			if ((uid & 0xfL) == 6L)
			{
				customUserID = CustomerServiceMgr.getInstance().getCustomUserID(uid);
			}
			else if ((uid & 0xfL) == 8L)
			{
				customUserID = ServiceNumberManager.getInstance().getCustomUserId(uid);
			}
			else 
			{
				customUserID = UserMgr.getInstance().getCustomUserID(uid);
			}
			
			// The sender goes through the same low-four-bit routing as the recipient above.
			setFromCustomUserId(customUserID);
			if(getFromCustomUserId().length() == 0)
			{
				DTLog.e(new StringBuilder("mFromCustomUserID.length() == 0").append(", uid=").append(uid).toString());
				return;
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			DTLog.e(new StringBuilder("recvJsonObject.get error! recvJsonObject=").append(recvJsonObject).toString());
			return;
		}
		
		// Every early return above keeps the previous status.
		status = 0;
	}
	
	public final void setShowMsgTime(boolean showMsgTime) {
		this.showMsgTime = showMsgTime;
	}
	
	@Override
	public final String[] getDirParts()
	{
		// The folder is per logged-in user and per peer. Because the peer part comes from
		// getPeerCustomUserId, the received flag and both ids must be set before loading or
		// saving.
		return new String []{"IUM", DTTool.getEncodedString(UserMgr.getInstance().getMyUid()), DTTool.getMD5String(getPeerCustomUserId())};
	}

	@Override
	public final void onDeleted()
	{
	}

	@Override
	public final String getFileName()
	{
		
		// Mirrors getRecordKey. An unsent message is named by its encoded client send time, and
		// once it has a msgId the name switches to S_ plus the encoded id. Received messages use
		// R_, and a received message without a msgId has no name (null).
		if (!isReceived())
		{
			if (getMsgId() == 0)
			{
				return DTTool.getEncodedString(getClientSendTime());
			}
			else
			{
				return new StringBuilder("S_").append(DTTool.getEncodedString(getMsgId())).toString();
			}
		}
		else
		{
			if (getMsgId() == 0)
			{
				return null;
			}
			else
			{
				return new StringBuilder("R_").append(DTTool.getEncodedString(getMsgId())).toString();
			}
		}
	}

	/**
	 * 设置接收此条消息的用户的自定义用户ID
	 * @param toCustomUserID
	 */
	public final void setToCustomUserId(String toCustomUserID) 
	{
		this.toCustomUserId = toCustomUserID;
	}

	@Override
	public final String[] getKeyParts()
	{
		// Unlike getDirParts, the uid and peer id appear here as plain strings, not encoded or
		// hashed.
		return new String[] { "IMUserMsg", new StringBuilder(String.valueOf(UserMgr.getInstance().getMyUid())) .toString(),getPeerCustomUserId()};
	}

	@Override
	public final String getRecordKey()
	{
		
		// Must stay in step with getFileName. The folder (getDirParts) is the peer's, so the client
		// send time alone is enough here; the manager's sending key also holds the recipient.
		if (!isReceived())
		{
			// For example, a sent message with client time 1000 and no msgId gives "1000", after
			// msgId 42 it gives "S_42", and a received msgId 42 gives "R_42".
			if (getMsgId() == 0)
			{
				return new StringBuilder(String.valueOf(getClientSendTime())).toString();
			}
			else
			{
				return new StringBuilder("S_").append(getMsgId()).toString();
			}
		}
		else
		{
			if (getMsgId() == 0)
			{
				return null;
			}
			else
			{
				return new StringBuilder("R_").append(getMsgId()).toString();
			}
		}
	}

	@Override
	public final String toJson() throws JSONException
	{
		JSONObject json = new JSONObject();
		
		// Key names match those read by fromJson. The type is stored by enum name, not by its
		// numeric code.
		json.put("mIsRecv", isReceived());
		json.put("mFromCustomUserID", getFromCustomUserId());
		json.put("mClientSendTime", getClientSendTime());
		json.put("mServerSendTime", getServerSendTime());
		json.put("mContent", getContent());
		json.put("mMsgID", getMsgId());
		json.put("mToCustomUserID", toCustomUserId);
		json.put("mUserMsgType", userMsgType.name());
		json.put("showMsgTime", showMsgTime);
		
		return json.toString();
	}
	
	/**
	 * 用户消息类型
	 * 
	 * 
	 * 	Normal						= 0x00, //普通文字类消息
	 *  Unit						= 0x01, //电子大礼	
	 *	Audio  						= 0x02, //声音
	 *	Photo  						= 0x03, //图片
	 *	NormalFileText				= 0x04, //普通文字文件类消息
	 *  Video						= 0x05, //视频
	 *  File						= 0x06, //文件
	 *  System						= 0x09, //系统消息	
	 *  IMSDKFriendRequest			= 0x0a, //IMSDK后台要求的IMSDK_FRIEND_REQUEST类型。	
	 *  IMSDKAgreeToFriendRequest	= 0x0b, //IMSDK后台要求的IMSDK_AGREE_TO_FRIEND_REQUEST类型。	
	 *  IMSDKRejectToFriendRequest	= 0x0c, //IMSDK后台要求的IMSDK_REJECT_TO_FRIEND_REQUEST类型。	
	 *  IMSDKBlacklist				= 0x0d, //IMSDK后台要求的IMSDK_BLACKLIST类型。	
	 *  IMSDKNotice					= 0x14, //IMSDK后台要求的IMSDK_NOTICE。	
	 *  IMSDKNoticeFileText			= 0x18, //IMSDK后台要求的IMSDK_NOTICE_FILETEXT。	
	 *  IMSDKGroupNoticeBeAdded		= 0x1F, //IMSDK后台要求的IMSDK_GROUP_NOTICE_BEADDED。	
	 *  IMSDKGroupNoticeBeRemoved	= 0x20, //IMSDK后台要求的IMSDK_GROUP_NOTICE_BEREMOVED。	
	 *  Custom						= 0x64, //自定义
	 *  CustomFileText				= 0x68, //自定义文字文件类消息
	 *  CustomViewText				= 0x65, //自定义View文字类消息
	 *  CustomViewFileText			= 0x69  //自定义View文字文件类消息
	 *  
	 */
	public static enum UserMsgType
	{
		Normal(0),
		Unit(1),
		Audio(2),
		Photo(3),
		NormalFileText(4),
		Video(5),
		File(6),
		System(9),
		IMSDKFriendRequest(10),
		IMSDKAgreeToFriendRequest(11),
		IMSDKRejectToFriendRequest(12),
		IMSDKBlacklist(13),
		IMSDKNotice(20),
		IMSDKNoticeFileText(24),
		IMSDKGroupNoticeBeAdded(31),
		IMSDKGroupNoticeBeRemoved(32),
		Custom(100),
		CustomFileText(104),
		CustomViewText(101),
		CustomViewFileText(105),;
		
		/**
		 * Maps the numeric type code carried in server packets to its constant.
		 */
		private static final SparseArray<UserMsgType> valueMap = new SparseArray<>();
		
		private final int value;
		
		private UserMsgType(int value) {
			this.value = value;
		}
		
		public final int getValue() {
			return value;
		}
		/**
		 * 通过int返回枚举值
		 * @param value
		 * @return
		 */
		public static UserMsgType fromValue(int value)
		{
			// Codes that no constant uses, for example 7 or 8, return null after logging, so
			// callers must handle null.
			UserMsgType type = valueMap.get(Integer.valueOf(value));
			if (type == null) {
				DTLog.e("type == null");
			}
			return type;
		}
		
		static {
			// Enum constructors run before the enum's other static initializers, so constants
			// cannot register themselves. The map is instead filled here once all of them exist.
			UserMsgType[] values = UserMsgType.values();
			for (UserMsgType type : values) {
				valueMap.put(type.value, type);
			}
		}
	}

	public final long getToUid()
	{
		// Looks up only in UserMgr, unlike getFromUid, which also tries the customer-service and
		// service-number managers.
		if (toCustomUserId.length() == 0) {
			return 0;
		}
		
		return UserMgr.getInstance().getUidByCustomUserID(toCustomUserId);
	}
	
	@Override
	public final long getFromUid() 
	{
		long uid = 0;
		if (getFromCustomUserId().length() == 0)
		{
			DTLog.e("mFromCustomUserID.length() == 0");
			return uid;
		}
		
		// The first non-zero result wins, tried in order UserMgr, customer service, service
		// number. The result is 0 if none of them knows the id.
		uid = UserMgr.getInstance().getUidByCustomUserID(getFromCustomUserId());
		
		if (uid == 0) {
			uid = CustomerServiceMgr.getInstance().getUID(getFromCustomUserId());
		}
		
		if (uid == 0) {
			uid = ServiceNumberManager.getInstance().getUid(getFromCustomUserId());
		}
		
		return uid;
	}

	public final String getToCustomUserId()
	{
		return toCustomUserId;
	}

	public final UserMsgType getUserMsgType()
	{
		return userMsgType;
	}

	public final int getStatus()
	{
		return status;
	}
	
	/**
	 * 已加锁：消息已有服务器消息ID（已发送或已接收），不能再次发送
	 */
	public final boolean isLocked()
	{
		return getMsgId() != 0;
	}
	
	// 对方的自定义用户ID：接收的消息为发送方，否则为接收方
	public final String getPeerCustomUserId()
	{
		// With no logged-in user (my uid 0) this returns empty even when the ids are set, so the
		// folder and key parts then have no peer.
		if (UserMgr.getInstance().getMyUid() == 0)
		{
			DTLog.w("IMUsersMgr.getInstance().getMySelfUID() == 0");
			return "";
		}
		
		return isReceived() ? getFromCustomUserId() : toCustomUserId;
	}
	

	@Override
	public final String getUniqueKey()
	{
		String key = "";
		
		// Received messages have no unique key and get an empty string.
		if (isReceived())
		{
			DTLog.w(new StringBuilder("mIsRecv is true").toString());
			return key;
		}
		
		// There is no separator, so recipient "bob" with client time 1000 gives "bob1000", whereas
		// the manager uses "bob_1000".
		return new StringBuilder(String.valueOf(toCustomUserId)).append(getClientSendTime()).toString();
	}

	public final IMChatMessage getChatMessage()
	{
		if (chatMessage != null) {
			return chatMessage;
		}
		
		// Built once on the first call; later calls return this same object.
		chatMessage = new IMChatMessage(this);
		return chatMessage;
	}
}
