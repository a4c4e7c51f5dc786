/*
 * Front for the friends list, the blacklist and friend requests. Queries read FriendsList and
 * Blacklist directly. Each action first runs check, which tests login, module readiness and the
 * target ID, and on a failure posts a matching runnable to the app handler. Actions that pass
 * start a task or command whose callbacks report to the caller's listener. Every action returns
 * its start time in seconds at once, and static observers turn relation notifications into calls
 * on the single-slot listeners held here.
 */
package am.imsdk.callback;

import am.dtsocket.core.app.env.DTAppEnv;
import am.imsdk.d.relation.BlacklistTask;
import am.imsdk.d.relation.FriendRequestTask;
import am.imsdk.media.ParamJudge;
import am.imsdk.media.SdkInitManager;
import am.imsdk.message.send.MessageSendTask;
import am.imsdk.message.user.UserMessage;
import am.imsdk.relation.Blacklist;
import am.imsdk.relation.FriendsList;
import am.imsdk.team.FriendAddCmd;
import am.imsdk.team.FriendDeleteCmd;
import am.imsdk.user.UserMgr;
import am.imsdk.t.DTNotificationCenter;

import imsdk.data.IMMyself;
import imsdk.data.IMSDK;
import imsdk.data.relations.IMMyselfRelations;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * IMSDK好友关系模块管理类：好友列表、黑名单与好友请求。
 * 列表数据来自 RelationSyncTask 同步的 FriendsList / Blacklist。
 */
public final class RelationsManager {

	static {
		// Registered when the class loads. The initialized listener and the relations event
		// listener both hear the same event.
		DTNotificationCenter.getInstance().addObserver("RelationsInitialzed", new Observer() {
			@Override
			public void update(Observable observable, Object data) {
				if (initializedListener != null) {
					initializedListener.onInitialized();
				}
				if (relationsEventListener != null) {
					relationsEventListener.onInitialized();
				}
			}
		});
		DTNotificationCenter.getInstance().addObserver("ReceiveFriendRequest", new Observer() {
			@Override
			public void update(Observable observable, Object data) {
				// A payload that is not a UserMessage is ignored, as is the whole event when no
				// listener is set.
				if (data instanceof UserMessage && relationsEventListener != null) {
					UserMessage msg = (UserMessage) data;
					relationsEventListener.onReceiveFriendRequest(msg.getFromCustomUserId(), msg.getContent(),
							msg.getServerSendTime());
				}
			}
		});
		DTNotificationCenter.getInstance().addObserver("BuildFriendshipWithUser", new FriendshipBuiltObserver());
		DTNotificationCenter.getInstance().addObserver("ReceiveAgreeToFriendRequest", new UserMsgAgreeObserver());
		DTNotificationCenter.getInstance().addObserver("ReceiveRejectToFriendRequest", new RejectFriendObserver());
		DTNotificationCenter.getInstance().addObserver("FriendsListUpdated", new FriendsListObserver());
	}

	/**
	 * Shared by all actions and written only on failure, so it can still hold an older message
	 * after a success.
	 */
	static String lastError = "";
	/**
	 * Each listener field holds one listener, and its setter replaces whatever was there.
	 */
	static IMSDK.OnDataChangedListener friendsListener;
	static IMSDK.OnDataChangedListener blacklistListener;
	static IMSDK.OnDataChangedListener friendRequestsListener;
	static IMMyselfRelations.OnRelationsEventListener relationsEventListener;
	static IMMyself.OnInitializedListener initializedListener;

	public static String getLastError() {
		return lastError;
	}

	public static boolean isInitialized() {
		return SdkInitManager.getInstance().isRelationsReady();
	}

	public static ArrayList getFriends() {
		return new ArrayList<String>(FriendsList.getInstance().getCustomUserIdList());
	}

	public static ArrayList getBlacklist() {
		return new ArrayList<String>(Blacklist.getInstance().getCustomUserIdList());
	}

	public static boolean isFriend(String customUserID) {
		return FriendsList.getInstance().containsCustomUserId(customUserID);
	}

	public static boolean isInBlacklist(String customUserID) {
		return Blacklist.getInstance().containsCustomUserId(customUserID);
	}

	public static void setFriendsListListener(IMSDK.OnDataChangedListener listener) {
		friendsListener = listener;
	}

	public static void setBlacklistListener(IMSDK.OnDataChangedListener listener) {
		blacklistListener = listener;
	}

	public static void setDataChangedListener(IMSDK.OnDataChangedListener listener) {
		friendRequestsListener = listener;
	}

	public static void setInitializedListener(IMMyself.OnInitializedListener listener) {
		initializedListener = listener;
	}

	public static void setRelationsEventListener(IMMyselfRelations.OnRelationsEventListener listener) {
		relationsEventListener = listener;
	}

	/**
	 * 检查登录、模块初始化与对方ID；不通过时记下 lastError 并把失败投递给监听。
	 */
	private static boolean check(String customUserID, IMMyself.OnActionListener listener,
			Runnable notLogged, Runnable notInitialized, Runnable illegalId) {
		// Only the first failing test counts: when logged out, the initialization and ID tests
		// never run.
		Runnable failure = null;
		if (!SdkInitManager.getInstance().isLoggedIn()) {
			lastError = "Not logged in";
			failure = notLogged;
		} else if (!isInitialized()) {
			lastError = "relations module not initialized yet.";
			failure = notInitialized;
		} else if (!ParamJudge.isValidCustomUserId(customUserID)) {
			lastError = ParamJudge.getLastError();
			failure = illegalId;
		}
		if (failure != null && listener != null) {
			// The failure runnable is posted rather than called, so the listener hears of it only
			// later, on the handler. Nothing is posted for a null listener.
			DTAppEnv.getHandler().post(failure);
		}
		// Returns true only when every test passed, and callers start their work only then.
		return failure == null;
	}

	public static long sendFriendRequest(String customUserID, String message, long timeoutSeconds,
			IMMyself.OnActionListener listener) {
		// Seconds, truncated from milliseconds, so 12345 ms gives 12. The value is returned even
		// when check fails.
		long actionTime = System.currentTimeMillis() / 1000;
		// Each action passes three runnables of its own, one per test. For example, when the user
		// is logged out, lastError becomes "Not logged in", SendFriendRequestNotLoggedInTask is
		// posted, and no message is sent.
		if (check(customUserID, listener, new SendFriendRequestNotLoggedInTask(listener),
				new SendFriendRequestNotInitializedTask(listener), new ListenerFailRunnableA(listener))) {
			sendRelationMessage(UserMessage.UserMsgType.IMSDKFriendRequest, customUserID, message, timeoutSeconds,
					actionTime, listener);
		}
		return actionTime;
	}

	public static long sendRejectFriendRequest(String customUserID, String message, long timeoutSeconds,
			IMMyself.OnActionListener listener) {
		long actionTime = System.currentTimeMillis() / 1000;
		if (check(customUserID, listener, new ListenerFailRunnableB(listener), new ListenerFailRunnableC(listener),
				new ListenerFailRunnableD(listener))) {
			sendRelationMessage(UserMessage.UserMsgType.IMSDKRejectToFriendRequest, customUserID, message,
					timeoutSeconds, actionTime, listener);
		}
		return actionTime;
	}

	private static void sendRelationMessage(UserMessage.UserMsgType type, String customUserID, String message,
			long timeoutSeconds, long actionTime, IMMyself.OnActionListener listener) {
		UserMessage msg = new UserMessage();
		msg.setUserMsgType(type);
		msg.setToCustomUserId(customUserID);
		msg.setFromCustomUserId(IMMyself.getCustomUserID());
		// A null message is sent as an empty string.
		msg.setContent(message == null ? "" : message);
		// The client send time equals the value the public method returns, so a caller can match
		// the two.
		msg.setClientSendTime(actionTime);
		MessageSendTask task = new MessageSendTask();
		task.message = msg;
		task.timeoutSeconds = timeoutSeconds;
		task.failListener = new ActionFailedCallback(listener);
		task.doneEndListener = new ActionDoneSuccessCallback(listener);
		task.start();
	}

	/**
	 * 同意好友请求：发出同意消息并把对方加入好友列表（FriendRequestTask）。
	 */
	public static long acceptFriendRequest(String customUserID, IMMyself.OnActionListener listener) {
		long actionTime = System.currentTimeMillis() / 1000;
		if (check(customUserID, listener, new ListenerFailRunnableE(listener), new ListenerFailRunnableF(listener),
				new ListenerFailRunnableG(listener))) {
			// Unlike the message senders, this takes no timeout.
			FriendRequestTask task = new FriendRequestTask();
			task.customUserId = customUserID;
			task.startTime = actionTime;
			task.failListener = new ActionFailedCallback(listener);
			task.doneEndListener = new ActionDoneSuccessCallback(listener);
			task.start();
		}
		return actionTime;
	}

	public static long moveToBlacklist(String customUserID, long timeoutSeconds, IMMyself.OnActionListener listener) {
		long actionTime = System.currentTimeMillis() / 1000;
		if (check(customUserID, listener, new ListenerFailRunnableH(listener), new ListenerFailRunnableI(listener),
				new ListenerFailRunnableJ(listener))) {
			BlacklistTask task = new BlacklistTask();
			task.customUserId = customUserID;
			task.timeoutSeconds = timeoutSeconds;
			task.startTime = actionTime;
			task.failListener = new ActionFailedCallback(listener);
			// Success is reported through ActionDoneDataChangedCallback here, not
			// ActionDoneSuccessCallback.
			task.doneEndListener = new ActionDoneDataChangedCallback(listener);
			task.start();
		}
		return actionTime;
	}

	public static long removeFromBlacklist(String customUserID, long timeoutSeconds,
			IMMyself.OnActionListener listener) {
		long actionTime = System.currentTimeMillis() / 1000;
		if (check(customUserID, listener, new ListenerFailRunnableK(listener), new ListenerFailRunnableL(listener),
				new ListenerFailRunnableM(listener))) {
			FriendDeleteCmd cmd = new FriendDeleteCmd();
			cmd.listType = FriendAddCmd.ListType.BlackList;
			// The target is addressed by uid, looked up from the customUserID at this moment.
			cmd.uid = UserMgr.getInstance().getUidByCustomUserID(customUserID);
			cmd.setTimeoutInterval(timeoutSeconds);
			cmd.failureListener = new RemoveFromBlacklistFailureCallback(listener);
			cmd.recvListener = new RemoveFromBlacklistSuccessCallback(listener);
			// Commands start with sendOrRetry, not start, and report through failureListener and
			// recvListener.
			cmd.sendOrRetry();
		}
		return actionTime;
	}

	public static long removeFriend(String customUserID, long timeoutSeconds, IMMyself.OnActionListener listener) {
		long actionTime = System.currentTimeMillis() / 1000;
		if (check(customUserID, listener, new ListenerFailRunnableN(listener), new ListenerFailRunnableO(listener),
				new ListenerFailRunnableP(listener))) {
			FriendDeleteCmd cmd = new FriendDeleteCmd();
			// The same command as removeFromBlacklist; only the list type and the callbacks
			// differ.
			cmd.listType = FriendAddCmd.ListType.Friends;
			cmd.uid = UserMgr.getInstance().getUidByCustomUserID(customUserID);
			cmd.setTimeoutInterval(timeoutSeconds);
			cmd.failureListener = new CommonFailedCallback(listener);
			cmd.recvListener = new RecvEndCallback(listener);
			cmd.sendOrRetry();
		}
		return actionTime;
	}
}
