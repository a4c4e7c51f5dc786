package imsdk.data.custommessage;

import am.imsdk.action.Action;
import am.imsdk.message.send.MessageSendTask;
import am.imsdk.callback.IMSessionManager;
import am.imsdk.media.ParamJudge;
import am.imsdk.history.HistoryManager;
import am.imsdk.history.UserCustomMsgHistory;
import am.imsdk.message.user.UserMessage;
import am.imsdk.message.user.UserMessageManager;
import am.imsdk.user.UserMgr;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;

import imsdk.data.IMMyself;

import java.util.Observable;
import java.util.Observer;

/**
 *  
 *@英文描述: 自定义消息操作中心
 *@中文描述: 自定义消息操作中心
 */
public final class IMMyselfCustomMessage {

	/**
	 * Only one listener is held. Setting a new one replaces the old one, and null stops delivery.
	 */
	static OnReceiveCustomMessageListener sReceiveCustomMessageListener = null;
	private static long sLastSendCustomMessageTime = 0L;

	static {
		// Registered once, when the class is first loaded. Custom messages reach the listener only
		// after something has touched this class, such as setting the listener.
		DTNotificationCenter.getInstance().addObserver("IMReceiveCustomMessage", new Observer() {
			public void update(Observable arg0, Object arg1) {
				// Checks run in order: payload type, received flag, message type, login state, own
				// UID known, target UID set, target is me. Any failure drops the message.
				if (!(arg1 instanceof UserMessage)) {
					DTLog.e("!(data instanceof IMUserMsg)");
					return;
				}

				UserMessage userMsg = (UserMessage) arg1;
				if (userMsg.isReceived() == false) {
					DTLog.e("!userMsg.mIsRecv");
					return;
				}

				if (userMsg.getUserMsgType() != UserMessage.UserMsgType.Custom && userMsg.getUserMsgType() != UserMessage.UserMsgType.CustomViewText) {
					DTLog.e("userMsg.mUserMsgType != UserMsgType.Custom,userMsg.mUserMsgType=" + userMsg.getUserMsgType());
					return;
				}

				// This check returns without logging, unlike the others.
				if (IMMyself.getLoginStatus() != IMMyself.LoginStatus.Logined) {
					return;
				}

				if (UserMgr.getInstance().getMyUid() == 0) {
					DTLog.e("IMUsersMgr.getInstance().getMySelfUID() == 0");
					return;
				}

				if (userMsg.getToUid() == 0) {
					DTLog.e("userMsg.getToUID() == 0");
					return;
				}

				if (!(userMsg.getToUid() == UserMgr.getInstance().getMyUid())) {
					DTLog.e("userMsg.getToUID() != IMUsersMgr.getInstance().getMySelfUID(),userMsg.getToUID()=" + userMsg.getToUid());
					return;
				}

				if (sReceiveCustomMessageListener != null) {
					// Arguments map to (fromCustomUserId, message, sessionid) in that order.
					sReceiveCustomMessageListener.onReceiveCustomMessage(userMsg.getFromCustomUserId(), userMsg.getContent(), userMsg.getServerSendTime());
				}
			}

		});

	}

	/**
	 * 
	 *@英文描述:Send user custom message.
	 *@中文描述:发送用户自定义消息
	 *@param strText Information contents.
	 *@param strText 消息内容
	 *@param targetAccount Receiving account.
	 *@param targetAccount 接收方的帐号
	 *@return Sending time.
	 *@return 消息发送时间
	 *
	 */
	public static long sendText(String strText, String targetAccount) {
		// A 0 timeout leaves MessageSendTask's own timeout in place, because it is only overridden
		// when positive.
		return sendText(strText, targetAccount, 0L, null);
	}

	/**
	 * 
	 *@英文描述:Send user custom message.
	 *@中文描述:发送用户自定义消息
	 *@param strText Information contents.
	 *@param strText 消息内容
	 *@param targetAccount Receiving account.
	 *@param targetAccount 接收方的帐号
	 *@return Current state. 
	 *@return 当前所处状态
	 *
	 */
	public static long sendText(boolean isCustomUI, String strText, String targetAccount) {
		// When isCustomUI is true the send goes through sendCustomViewText. When false it behaves
		// exactly like the two-argument form.
		if (isCustomUI) {
			return IMSessionManager.sendCustomViewText(strText, targetAccount, 0, null);
		} else {
			return sendText(strText, targetAccount, 0, null);
		}
	}

	/**
	 * 
	 *@英文描述:Send user custom message with callback.
	 *@中文描述:发送支持回调的用户自定义消息
	 *@param strText Information contents.
	 *@param strText 消息内容
	 *@param targetAccount Receiving account.
	 *@param targetAccount 接收方的账号
	 *@param timeoutSeconds Timeout
	 *@param timeoutSeconds 发送超时时长
	 *@param listener Listen feedback.
	 *@param listener 接收回调的监听器
	 *@return Current state. 
	 *@return 当前所处状态
	 *
	 */
	public static long sendText(boolean isCustomUI, String strText, String targetAccount, long timeoutSeconds, IMMyself.OnActionListener listener) {
		if (isCustomUI) {
			return IMSessionManager.sendCustomViewText(strText, targetAccount, timeoutSeconds, listener);
		} else {
			return sendText(strText, targetAccount, timeoutSeconds, listener);
		}
	}

	/**
	 * 
	 *@英文描述:Send user custom message with callback.
	 *@中文描述:发送支持回调的用户自定义消息
	 *@param strText Information contents.
	 *@param strText 消息内容
	 *@param targetAccount Receiving account.
	 *@param targetAccount 接收方的账号
	 *@param timeoutSeconds Timeout
	 *@param timeoutSeconds 发送超时时长
	 *@param listener Listen feedback.
	 *@param listener 接收回调的监听器
	 *@return Sending time.
	 *@return 消息发送时间
	 *
	 */
	public static long sendText(String strText, String targetAccount, long timeoutSeconds, final IMMyself.OnActionListener listener) {
		// Seconds, not milliseconds. For example, 12345678 ms becomes 12345. The same value keys
		// the message, stamps the task and is returned.
		final long startTime = System.currentTimeMillis() / 1000;
		final long action_time = startTime;

		// Validation failures still return action_time. Only the listener learns of the error,
		// whose text also stays readable through IMSDK.getLastError.
		if (!ParamJudge.isCustomUserIDLegal(targetAccount)) {
			if (listener != null) {
				listener.onFailure(ParamJudge.getLastError());
			}
			return action_time;
		}

		if (!ParamJudge.isTextLegal(strText)) {
			if (listener != null) {
				listener.onFailure(ParamJudge.getLastError());
			}
			return action_time;
		}

		// Compared in milliseconds. A send within 1000 ms of sLastSendCustomMessageTime fails, and
		// a stored 0 disables the check.
		if (sLastSendCustomMessageTime != 0 && System.currentTimeMillis() - sLastSendCustomMessageTime < 1000) {
			if (listener != null) {
				listener.onFailure("操作太频繁");
			}
			return action_time;
		}
		sLastSendCustomMessageTime = System.currentTimeMillis();

		final UserMessage userMsg = UserMessageManager.getInstance().createSendMessage(targetAccount, action_time);
		userMsg.setToCustomUserId(targetAccount);
		userMsg.setContent(strText);
		userMsg.setUserMsgType(UserMessage.UserMsgType.Custom);
		// The message is saved and added to history before sending starts, so it appears locally
		// even if the send later fails.
		userMsg.saveToFile();

		final UserCustomMsgHistory history = HistoryManager.getInstance().getCustomHistory(userMsg.getToCustomUserId());
		history.addSendMessage(userMsg.getClientSendTime());
		history.saveToFile();

		final MessageSendTask action = new MessageSendTask();
		action.doneEndListener = new Action.DoneEndListener() {

			public void onActionDoneEnd() {
				// On success the message's key in the custom history becomes its sent key and is
				// saved, and only then is the listener told.
				final UserCustomMsgHistory history = HistoryManager.getInstance().getCustomHistory(userMsg.getToCustomUserId());
				history.updateSentKey(action.message);
				history.saveToFile();
				if (listener != null) {
					listener.onSuccess();
				}
			}

		};

		action.failEndListener = new Action.FailEndListener() {

			// Failure reports the error only. The history entry written before the send remains.
			public void onActionFailedEnd(String error) {
				if (listener != null) {
					listener.onFailure(error);
				}
			}

		};

		action.message = userMsg;
		// Zero or negative values leave the task's default timeout untouched.
		if (timeoutSeconds > 0) {
			action.timeoutSeconds = timeoutSeconds;
		}
		action.startTime = action_time;
		action.start();
		// Returns immediately. The actual outcome comes later through the listener.
		return action_time;
	}

	/**
	 * 
	 *@英文描述:Set customized SDK messages
	 *@中文描述:设置自定义SDK消息
	 *@param text Notice of contents.
	 *@param text 需要提示信息的内容
	 *@param userId  Information released by identification
	 *@param userId  提示信息所属的用户标识号
	 *@return Current state. 
	 *@return 当前所处状态
	 *
	 */
	public static long sendTipsText(String text, String userId) {
		// Recorded as an IMSDKNotice message through IMSessionManager.saveSentMessage.
		return IMSessionManager.saveSentMessage(UserMessage.UserMsgType.IMSDKNotice, text, userId);
	}

	/**
	 * 
	 *@英文描述:Create native chat records
	 *@中文描述:生成也只有本地有的聊天记录
	 *@param text Notice of contents.
	 *@param text 需要提示信息的内容
	 *@param userId  Information released by identification
	 *@param userId  提示信息所属的用户标识号
	 *@return Current state. 
	 *@return 当前所处状态
	 *
	 */
	public static long sendLocalText(String text, String userId) {
		// Stored as a Normal outgoing message through saveOutgoingMessage, with no MessageSendTask
		// involved.
		return IMSessionManager.saveOutgoingMessage(UserMessage.UserMsgType.Normal, text, userId);
	}

	/**
	 * 
	 *@英文描述:To system information to send messages
	 *@中文描述:发送系统提示信消息
	 *@param text Notice of contents.
	 *@param text 需要提示信息的内容
	 *@param userId  Information released by identification
	 *@param userId  提示信息所属的用户标识号
	 *@return Current state. 
	 *@return 当前所处状态
	 *
	 */
	public static long sendSystemTipsText(String text, String userId) {
		// Recorded the same way as sendTipsText, but with the System message type.
		return IMSessionManager.saveSentMessage(UserMessage.UserMsgType.System, text, userId);
	}

	/**
	 * 
	 *@英文描述:Set the custom message listener
	 *@中文描述:设置自定义消息监听器
	 *@param listener Listener
	 *@param listener 监听器
	 *
	 */
	public static void setOnReceiveCustomMessageListener(OnReceiveCustomMessageListener listener) {
		sReceiveCustomMessageListener = listener;
	}

	/**
	 * 
	 *@英文描述:Custom message callback interface
	 *@中文描述:自定义消息回调接口
	 *
	 */
	public static interface OnReceiveCustomMessageListener {
		public abstract void onReceiveCustomMessage(String fromCustomUserId, String message, long sessionid);
	}
}
