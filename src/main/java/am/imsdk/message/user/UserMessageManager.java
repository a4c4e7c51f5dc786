/*
 * Process-wide cache of UserMessage objects for the logged-in user, reached through getInstance.
 * Each create or get method first checks that the uid read at construction is non-zero (and, in
 * all but createSendMessage, still equals the current login) and validates its ids. It then
 * returns the cached message for its key, or builds one, fills it from disk or from the packet,
 * and caches it. Once a send has a server msgId, confirmSentMessage moves the message from the
 * sending map to the sent map, so the caller must set the msgId first.
 */
package am.imsdk.message.user;

import am.imsdk.media.ParamJudge;
import am.imsdk.message.base.MessageCache;
import am.imsdk.customerservice.CustomerServiceMgr;
import am.imsdk.f.servicenumber.ServiceNumberManager;
import am.imsdk.user.UserMgr;
import am.imsdk.t.DTLog;

import imsdk.data.IMMyself;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Caches user messages in three maps: sending keyed by recipient_clientSendTime, sent by recipient_msgID,
 * received by sender_msgID.
 */
public final class UserMessageManager extends MessageCache
{
	/**
	 * 单例
	 */
	private static volatile UserMessageManager instance;

	/**
	 * 用户消息管理对象实例
	 * 
	 * @return
	 */
	public static UserMessageManager getInstance()
	{
		// The volatile field plus the second null check inside the lock keep two threads from each
		// creating a manager.
		if (instance == null)
		{
			synchronized (UserMessageManager.class)
			{
				if (instance == null)
				{
					instance = new UserMessageManager();
				}
			}
		}
		return instance;
	}
	
	public static void resetInstance()
	{
		synchronized (UserMessageManager.class)
		{
			// Replaces the singleton outright, dropping every cached message and reading my uid
			// again in the new constructor. Callers still holding the old instance keep using it.
			instance = new UserMessageManager();
		}
	}

	/**
	 * 创建发送消息
	 * 
	 * @param customUserID
	 * @param clientSendTime
	 * @return
	 */
	public final UserMessage createSendMessage(String customUserID, long clientSendTime)
	{
		// A cache built while no one was logged in stays unusable until resetInstance.
		if (uid == 0)
		{
			DTLog.e("mUID == 0");
			return null;
		}
		
		if (UserMgr.getInstance().getMyUid() == 0)
		{
			DTLog.e("IMUsersMgr.getInstance().getMySelfUID() == 0");
			return null;
		}
		
		if (!ParamJudge.isCustomUserIDLegal(customUserID))
		{
			DTLog.e("!IMParamJudge.isCustomUserIDLegal(toCustomUserID),toCustomUserID="
					+ customUserID);
			return null;
		}

		// The key joins recipient and client send time, so each recipient gets its own entry.
		String userKey = new StringBuilder(String.valueOf(customUserID)).append("_")
				.append(clientSendTime).toString();


		// A second call with the same recipient and client time returns the cached object, for
		// example under key "bob_1000".
		UserMessage userMessage = (UserMessage) sendingMessages.get(userKey);
		if (userMessage != null)
		{
			return userMessage;
		}

		userMessage = new UserMessage();
		userMessage.setFromCustomUserId(IMMyself.getCustomUserID());
		userMessage.setToCustomUserId(customUserID);
		userMessage.setClientSendTime(clientSendTime);
		// From, to and client time are set first because the file location depends on them. With
		// received false and msgId 0, the folder is the recipient's and the name is the client
		// send time.
		userMessage.loadFromFile();

		sendingMessages.put(userKey, userMessage);

		return userMessage;
	}

	/**
	 * 创建接收消息
	 * 
	 * @param jsonObject
	 * @return
	 */
	public final UserMessage createReceivedMessage(JSONObject jsonObject)
	{
		if (uid == 0)
		{
			DTLog.e("mUID == 0");
			return null;
		}

		if (uid != UserMgr.getInstance().getMyUid())
		{
			DTLog.e(new StringBuilder("mUID != IMUsersMgr.getInstance().getMySelfUID()").append(",mUID=")
					.append(uid)
					.append("IMUsersMgr.getInstance().getMySelfUID()")
					.append(UserMgr.getInstance().getMyUid()).toString());
			return null;
		}

		if (jsonObject == null)
		{
			DTLog.e("jsonObject == null");
			return null;
		}

		if (!(jsonObject instanceof JSONObject))
		{
			DTLog.e("!(jsonObject instanceof JSONObject)");
			return null;
		}
		
		// 获取发送消息源uid值
		long fromUID;
		// 获取通信包id
		long msgID;

		// Only fromuid and msgid are read here, which is enough to build the cache key;
		// initWithRecvJson parses the full packet later.
		try
		{
			// 获取发送消息源uid值
			fromUID = jsonObject.getLong("fromuid");
			// 获取通信包id
			msgID = jsonObject.getLong("msgid");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			DTLog.e(new StringBuilder().append("jsonObject get error! jsonObject=").append(jsonObject)
					.toString());
			return null;
		}

		if (fromUID == 0)
		{
			DTLog.e("fromUID == 0");
			return null;
		}

		if (msgID == 0)
		{
			DTLog.e("msgID == 0");
			return null;
		}

		String customUserID;

		// uid低4位表示用户类型
		if ((fromUID & 0xfL) == 6L)
		{
			// Same low-four-bit routing as UserMessage.initWithRecvJson, so the key uses the same
			// sender id that method will set.
			customUserID = CustomerServiceMgr.getInstance().getCustomUserID(fromUID);
		}
		else if ((fromUID & 0xfL) == 8L)
		{
			customUserID = ServiceNumberManager.getInstance().getCustomUserId(fromUID);
		}
		else
		{
			customUserID = UserMgr.getInstance().getCustomUserID(fromUID);
		}

		if (!ParamJudge.isCustomUserIDLegal(customUserID))
		{
			DTLog.e("!IMParamJudge.isCustomUserIDLegal(customUserID),customUserID="
					+ customUserID);
			return null;
		}


		String userKey = new StringBuilder(String.valueOf(customUserID)).append("_")
				.append(msgID).toString();

		// A repeated delivery with the same sender and msgid returns the existing object without
		// reparsing the packet.
		UserMessage userMessage = (UserMessage) receivedMessages.get(userKey);
		if (userMessage != null)
		{
			return userMessage;
		}

		userMessage = new UserMessage();
		// Filled only from the packet; unlike the get methods, this does not call loadFromFile.
		userMessage.initWithRecvJson(jsonObject);

		receivedMessages.put(userKey, userMessage);

		return userMessage;
	}

	/**
	 * 确认正在发送的消息
	 * 
	 * @param userMsg
	 */
	public final void confirmSentMessage(UserMessage userMsg)
	{
		if (uid == 0)
		{
			DTLog.e("mUID == 0");
			return;
		}

		if (uid != UserMgr.getInstance().getMyUid())
		{
			DTLog.e(new StringBuilder("mUID != IMUsersMgr.getInstance().getMySelfUID(),mUID=")
					.append(uid)
					.append(" IMUsersMgr.getInstance().getMySelfUID()=")
					.append(UserMgr.getInstance().getMyUid()).toString());
			return;
		}

		if (userMsg == null)
		{
			DTLog.e("userMsg == null");
			return;
		}

		if (userMsg.isReceived())
		{
			DTLog.e("userMsg.mIsRecv is true");
			return;
		}

		// Both the client time and the msgId are required, since each forms one of the two keys
		// built below.
		if (userMsg.getClientSendTime() == 0)
		{
			DTLog.e("userMsg.mClientSendTime == 0");
			return;
		}

		if (userMsg.getMsgId() == 0)
		{
			DTLog.e("userMsg.mMsgID == 0");
			return;
		}

		if (!ParamJudge.isCustomUserIDLegal(userMsg.getToCustomUserId()))
		{
			DTLog.e(new StringBuilder("!IMParamJudge.isCustomUserIDLegal(userMsg.mToCustomUserID),userMsg.mToCustomUserID=")
					.append(userMsg.getToCustomUserId()).toString());
			return;
		}

		// For example, recipient "bob", client time 1000 and msgId 42 moves the message from
		// "bob_1000" to "bob_42". If it was never in the sending map, the remove does nothing.
		String sendingMsgKey = new StringBuilder(String.valueOf(userMsg.getToCustomUserId()))
				.append("_").append(userMsg.getClientSendTime()).toString();

		String sentMsgKey = new StringBuilder(String.valueOf(userMsg.getToCustomUserId())).append("_").append(userMsg.getMsgId()).toString();

		sentMessages.put(sentMsgKey, userMsg);
		sendingMessages.remove(sendingMsgKey);
	}

	/**
	 * 获得消息
	 * 
	 * @param customUserID
	 *            目的客户自定义ID
	 * @param msgID
	 *            消息ID
	 * @return
	 */
	public final UserMessage getSentMessage(String customUserID, long msgID)
	{
		if (uid == 0)
		{
			DTLog.e("mUID == 0");
			return null;
		}

		if (uid != UserMgr.getInstance().getMyUid())
		{
			DTLog.e(new StringBuilder("mUID != IMUsersMgr.getInstance().getMySelfUID(),mUID=")
					.append(uid)
					.append(" IMUsersMgr.getInstance().getMySelfUID()=")
					.append(UserMgr.getInstance().getMyUid()).toString());
			return null;
		}

		if (!ParamJudge.isCustomUserIDLegal(customUserID))
		{
			DTLog.e("!IMParamJudge.isCustomUserIDLegal(toCustomUserID)");
			return null;
		}

		if (msgID == 0)
		{
			DTLog.e("msgID == 0");
			return null;
		}
		String userKey = new StringBuilder(String.valueOf(customUserID)).append("_")
				.append(msgID).toString();

		UserMessage userMessage = (UserMessage) sentMessages.get(userKey);
		if (userMessage != null)
		{
			return userMessage;
		}

		// On a miss the message is rebuilt from disk. With msgId set and received false, it is
		// looked up under the S_ name in the recipient's folder.
		userMessage = new UserMessage();
		userMessage.setFromCustomUserId(IMMyself.getCustomUserID());
		userMessage.setToCustomUserId(customUserID);
		userMessage.setMsgId(msgID);
		userMessage.loadFromFile();

		sentMessages.put(userKey, userMessage);

		return userMessage;
	}

	
	
	/**
	 * 获得消息
	 * 
	 * @param fromCustomUserID
	 *            发送消息的客户自定义ID
	 * @param msgID
	 *            消息ID
	 * @return
	 */
	public final UserMessage getReceivedMessage( String fromCustomUserID, long msgID)
	{
		if (uid == 0)
		{
			DTLog.e("mUID == 0");
			return null;
		}

		if (uid != UserMgr.getInstance().getMyUid())
		{
			DTLog.e(new StringBuilder("mUID != IMUsersMgr.getInstance().getMySelfUID(),mUID=")
					.append(uid)
					.append(" IMUsersMgr.getInstance().getMySelfUID()=")
					.append(UserMgr.getInstance().getMyUid()).toString());
			return null;
		}

		if (!ParamJudge.isCustomUserIDLegal(fromCustomUserID))
		{
			DTLog.e("!IMParamJudge.isCustomUserIDLegal(fromCustomUserID),fromCustomUserID=" + fromCustomUserID);
			return null;
		}

		if (msgID == 0)
		{
			DTLog.e("msgID == 0");
			return null;
		}

		String userKey = new StringBuilder(String.valueOf(fromCustomUserID)).append("_").append(msgID).toString();

		UserMessage userMessage = (UserMessage) receivedMessages.get(userKey);
		if (userMessage != null)
		{
			return userMessage;
		}

		userMessage = new UserMessage();
		userMessage.setFromCustomUserId(fromCustomUserID);
		userMessage.setMsgId(msgID);
		userMessage.setToCustomUserId(IMMyself.getCustomUserID());
		// Received must be set before loadFromFile, because it switches the peer to the sender and
		// the file name to the R_ form.
		userMessage.setReceived(true);
		userMessage.loadFromFile();

		receivedMessages.put(userKey, userMessage);

		return userMessage;
	}
}
