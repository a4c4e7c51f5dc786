/*
 * Static front end for the IM client session. It checks arguments, holds the current account and
 * password in static fields, and turns login, registration, password change and message sends into
 * LoginAction, ChangePasswordAction or MessageSendTask objects whose done and fail listeners
 * report back to the caller. Outgoing and locally recorded messages follow the same order: create
 * a UserMessage, save it, add it to the peer's UserMsgHistory, save that, then post a notification
 * named by the history's path. The static initializer registers DTNotificationCenter observers for
 * login status, incoming text and photos, system text, login conflicts and audio send results
 * before any method runs. init must be called first, because it binds the Android context,
 * connects SocketManager, wipes local data when the app key or data version changes and may start
 * an automatic login.
 */
package am.imsdk.callback;

import am.dtsocket.core.app.env.DTAppEnv;
import am.imsdk.address.AddressConfig;
import app.jsonconfig.HttpRequest;
import am.dtsocket.core.DTSocket.DTSocketStatus;
import am.imsdk.action.ChangePasswordAction;
import am.imsdk.login.LoginAction;
import am.imsdk.login.LoginAction.LoginType;
import am.imsdk.message.send.MessageSendTask;
import am.imsdk.media.AppSettings;
import am.imsdk.media.AudioRecorderManager;
import am.imsdk.media.ParamJudge;
import am.imsdk.media.SdkInitManager;
import am.imsdk.audio2.Audio;
import am.imsdk.audio2.AudioManager;
import am.imsdk.image.cache.ImageCache;
import am.imsdk.image.cache.ImagePhoto;
import am.imsdk.history.HistoryManager;
import am.imsdk.history.PrivateRecentContacts;
import am.imsdk.history.UserMsgHistory;
import am.imsdk.message.user.UserMessage;
import am.imsdk.message.user.UserMessage.UserMsgType;
import am.imsdk.message.user.UserMessageManager;
import am.imsdk.user.UserMgr;
import am.imsdk.socket.SocketManager;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import imsdk.data.IMMyself;
import imsdk.data.IMMyself.IMMyselfListener;
import imsdk.data.IMMyself.LoginStatus;
import imsdk.data.IMMyself.OnActionListener;
import imsdk.data.IMMyself.OnActionProgressListener;
import imsdk.data.IMMyself.OnAutoLoginListener;
import imsdk.data.IMMyself.OnConnectionChangedListener;
import imsdk.data.IMMyself.OnLoginStatusChangedListener;
import imsdk.data.IMMyself.OnReceiveBitmapListener;
import imsdk.data.IMMyself.OnReceiveTextListener;

import java.util.Observer;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public final  class IMSessionManager {
	
	/**
	 * Current account, read by login and register through getUserAccount, which turns null into an
	 * empty string; written by setUserAccount, setAccountInternal, init and autoLogin.
	 */
	private static String userAccount = "";
	/**
	 * Current password, copied into each LoginAction; written by setPassword, init and autoLogin,
	 * so init and autoLogin replace whatever setPassword stored before.
	 */
	private static String password = "";
	/**
	 * Only one listener of each kind is held; each setter call replaces the previous one, and null
	 * is accepted. Package-private, so other classes in this package can read them directly.
	 */
	static OnConnectionChangedListener connectionChangedListener;
	static IMMyselfListener globalListener;
	static OnReceiveBitmapListener receiveBitmapListener;
	static OnReceiveTextListener receiveTextListener;
	static OnLoginStatusChangedListener loginStatusListener;
	private static Observer observer;
	/**
	 * Time of the last send in milliseconds, but always written as a seconds id times 1000, so it
	 * holds whole seconds. Zero means nothing has been sent yet, which lets the rate checks skip
	 * the first send. The send and save methods share it for throttling and for keeping returned
	 * ids distinct.
	 */
	private static long lastSendTime = 0;
	static{
		// Runs once, when the class is first used, so every observer below is registered before
		// any login or send in this class can run.
		SdkInitManager.getInstance();
		//登录状态的通知中心
		//注册登陆状态更新的观察者
		DTNotificationCenter.getInstance().addObserver(
				"IMLoginStatusUpdated", new LoginStatusObserver());
		// 处理收到的文字消息
		DTNotificationCenter.getInstance().addObserver("IMReceiveText",
				new UserTextMessageObserver());
		// 处理收到的系统消息
		DTNotificationCenter.getInstance().addObserver("IMReceiveSystemText",
				new SystemMessageObserver());
		//在其他地方登陆的通知中心
		DTNotificationCenter.getInstance().addObserver("LoginConflict",
				new DisconnectObserver());
		// 注册录音发送完毕的观察者
		DTNotificationCenter.getInstance().addObserver("StopRecordingThenSendAudio",
				new AudioMessageSuccessObserver());
		//注册录音发送失败时的观察者
		DTNotificationCenter.getInstance().addObserver("StopRecordingThenSendAudioFailed",
				new AudioMessageFailureObserver());

		//图片消息监听
		DTNotificationCenter.getInstance().addObserver(
				"IMReceiveBitmapMessage", new PhotoMessageObserver());
		//图片进度监听
		DTNotificationCenter.getInstance().addObserver(
				"IMReceiveBitmapProgress", new PhotoProgressObserver());
		//准备接收图片通知
		DTNotificationCenter.getInstance().addObserver(
				"IMReceiveBitmap", new ReceivedPhotoObserver());
	}
	
	/**
	 * 登录或一键登录
	 * @param loginMode 登录模式
	 * @param isOneKeyLogin 是否一键登录
	 * @param timeoutSeconds <b>登录超时</b>
	 * @param actionListener 操作完成的回调监听 
	 * @param isAutoRecordLoginInfo 是否缓存登录信息
	 * @return uniqueId: action的系统自动分配的唯一标识
	 */
	public static long login(int loginMode, final boolean isOneKeyLogin, final long timeoutSeconds
			, final OnActionListener actionListener, boolean isAutoRecordLoginInfo){
		 // The id is the current time in whole seconds, so two logins in the same second return
		 // the same id. It is returned even when validation fails, and the real result arrives
		 // only through the listener.
		 long uniqueId = System.currentTimeMillis() / 1000;
		// A plain login needs an account and password set beforehand with setUserAccount and
		// setPassword; the failure text is whatever ParamJudge recorded for the failed check.
		if(!isOneKeyLogin){
			if( ! ParamJudge.isValidAccount(getUserAccount())){
				if(actionListener != null){
					actionListener.onFailure(ParamJudge.getErrorMessage());
				}
				return uniqueId;
			}
			if( ! ParamJudge.isValidPassword(password)){
				if(actionListener != null){
					actionListener.onFailure(ParamJudge.getErrorMessage());
				}
				return uniqueId;
			}
		}
		else{
			// One-key login takes the last stored account from AppSettings instead of the caller's
			// fields; both branches leave the password empty and differ only in the account they
			// set.
			String lastLoginCustomUserId = AppSettings.buildDirPath().getLastLoginCustomUserId();
			String lastLoginPassword = AppSettings.buildDirPath().getLastLoginPassword();
			if( ! TextUtils.isEmpty(lastLoginPassword) && lastLoginPassword.equals("")){
				setUserAccount(lastLoginCustomUserId);
				setPassword("");
			}
			else{
				setUserAccount((String)null);
				setPassword("");
			}
		}
		// Checked after the credentials; getAppKey turns a missing key into an empty string, so
		// length 0 means init has not stored a key.
		if(getAppKey().length() == 0){
			if(actionListener != null){
				actionListener.onFailure("appKey is null");
			}
			return uniqueId;
		}
		//移除之前的登录观察者
		removeLoginObservers();
		// Earlier login observers are removed first so observers left by a previous attempt are
		// not still registered during this one.
		final LoginAction action = new LoginAction();
		if(isOneKeyLogin){
			action.loginType = LoginType.OneKeyLogin;
		}
		else{
			action.loginType = LoginType.PureLogin;
		}
		action.cacheLogin = isAutoRecordLoginInfo;
		action.timeoutSeconds = timeoutSeconds;
		// The account sent comes from IMMyself.getCustomUserID(), not directly from the
		// userAccount field.
		action.customUserId = IMMyself.getCustomUserID();
		action.password = password;
		action.appKey = AppSettings.buildDirPath().getAppKey();
		action.loginMode = loginMode;
		// Success and failure are delivered asynchronously through these wrappers, which forward
		// to the caller's listener.
		action.doneEndListener = new ActionDoneSuccessCallbackAlt3(actionListener);
		action.failEndListener = new ActionFailedEndCallback(actionListener);
		action.start();
		return uniqueId;
	}
	/**
	 * 创建新用户
	 * @param actionListener 操作完成的回调监听
	 * @param timeoutSeconds <b>注册超时</b>
	 * @return uniqueId: action的系统自动分配的唯一标识
	 */
	public static long register(
			long timeoutSeconds, final OnActionListener actionListener){
		// Same id scheme and the same account and password checks as a plain login, but always
		// applied, because registration has no one-key path.
		long uniqueId = System.currentTimeMillis() / 1000;
		//信息合法性验证
		if( ! ParamJudge.isValidAccount(getUserAccount())){
			if(actionListener != null){
				actionListener.onFailure(ParamJudge.getErrorMessage());
			}
			return uniqueId;
		}
		if( ! ParamJudge.isValidPassword(password)){
			if(actionListener != null){
				actionListener.onFailure(ParamJudge.getErrorMessage());
			}
			return uniqueId;
		}

		//必须设置appkey
		if(getAppKey().length() == 0){
			if(actionListener != null){
				// A missing app key is reported with an empty failure message here, unlike login.
				actionListener.onFailure("");
			}
			return uniqueId;
		}
		//移除之前的登录观察者
		removeLoginObservers();
		//包装注册action
		final LoginAction action = new LoginAction();
		// loginMode and cacheLogin are left unset, so whatever defaults LoginAction has apply to
		// registration.
		action.loginType = LoginType.PureRegister;
		action.timeoutSeconds = timeoutSeconds;
		action.customUserId = IMMyself.getCustomUserID();
		action.password = password;
		action.appKey = AppSettings.buildDirPath().getAppKey();
		action.doneEndListener = new ActionDoneSuccessCallbackAlt4(actionListener);
		action.failEndListener = new ActionFailedEndCallback(actionListener);
		action.start();
		return uniqueId;
	}
	/**
	 * 记录发给对方的消息。只在本地有文件修改
	 * @param msgType 被记录的消息的类型
	 * @param content 被记录的消息的内容
	 * @param toCustomUserID 被记录的消息发送的目标用户
	 * @return uniqueId 被记录的消息的唯一ID
	 */
	public static long saveSentMessage(UserMsgType msgType
			, String content, String toCustomUserID){
		// Ids must not repeat. If lastSendTime is at or past this second, the id becomes one past
		// it. Example: lastSendTime 100000 and current second 100 give 100000 >= 100000, so the id
		// is 101 and lastSendTime becomes 101000. Many calls in one second push ids ahead of the
		// clock.
		long uniqueId = System.currentTimeMillis() / 1000;
		if(lastSendTime >= uniqueId * 1000){
			uniqueId = lastSendTime / 1000 + 1;//避免uniqueId重复
		}
		lastSendTime = uniqueId * 1000;
		// createSendMessage may return null; then nothing is stored, and the id is still returned.
		UserMessage userMessage = UserMessageManager.getInstance().createSendMessage(toCustomUserID, uniqueId);
		if(userMessage == null){
			DTLog.e("userMsg == null");
			return uniqueId;
		}
		userMessage.setToCustomUserId(toCustomUserID);
		userMessage.setContent(content);
		userMessage.setUserMsgType(msgType);
		// The message is saved before the history entry is added, so the history never points at
		// an unsaved message.
		userMessage.saveToFile();

		UserMsgHistory userMsgHistory = HistoryManager.getInstance().getHistory(toCustomUserID);
		if(userMsgHistory == null){
			DTLog.e("history == null");
			return uniqueId;
		}
		// Sent messages are entered in the history by their client send time.
		userMsgHistory.addSendMessage(userMessage.getClientSendTime());
		userMsgHistory.saveToFile();

		// The notification name is the history's path, so only observers of this conversation are
		// woken.
		DTNotificationCenter.getInstance().postNotification(userMsgHistory.buildDirPath());
		return uniqueId;
	}
	/**
	 * 记录对方发来的消息。只在本地有文件修改
	 * @param msgType 被记录的消息的类型
	 * @param content 被记录的消息的内容
	 * @param toCustomUserID 被记录的消息的发送者
	 * @return uniqueId 被记录的消息的唯一ID
	 */
	public static long saveOutgoingMessage(UserMsgType msgType
			, String content, String toCustomUserID){
		// Uses the same increment-past-lastSendTime id rule as saveSentMessage, so ids from both
		// methods never collide.
		long uniqueId = System.currentTimeMillis() / 1000;
		if(lastSendTime >= uniqueId * 1000){
			uniqueId = lastSendTime / 1000 + 1;//避免uniqueId重复
		}
		lastSendTime = uniqueId * 1000;
		UserMessage userMessage = UserMessageManager.getInstance().createSendMessage(toCustomUserID, uniqueId);
		if(userMessage == null){
			DTLog.e("userMsg == null");
			return uniqueId;
		}

		// Records a message from the peer to the local user, so it is marked received and its
		// sender and receiver are swapped relative to a sent message.
		userMessage.setReceived(true);
		// The received message's id is the current milliseconds times 1000, for example 1500 ms
		// gives 1500000. The history below enters received messages by this id, not by send time.
		userMessage.setMsgId(System.currentTimeMillis() * 1000);
		// Server and client send times are both set to the same whole-seconds value, because there
		// was no real transfer.
		userMessage.setServerSendTime(System.currentTimeMillis() / 1000);
		userMessage.setClientSendTime(userMessage.getServerSendTime());
		userMessage.setFromCustomUserId(toCustomUserID);
		userMessage.setToCustomUserId(IMMyself.getCustomUserID());
		userMessage.setContent(content);
		userMessage.setStatus(0);
		userMessage.setUserMsgType(msgType);
		userMessage.saveToFile();

		// The history is looked up under the sender id that was just set on the message, which is
		// the peer's id.
		UserMsgHistory userMsgHistory = HistoryManager.getInstance().getHistory(userMessage.getFromCustomUserId());
		userMsgHistory.addReceivedMessage(userMessage.getMsgId());
		userMsgHistory.saveToFile();

		DTNotificationCenter.getInstance().postNotification(userMsgHistory.buildDirPath());
		return uniqueId;
	}
	
	/**
	 * 1 创建userMessage
	 * 2 创建messageSendTask发送
	 * @param contentStr 待发送的文本消息
	 * @param customUserId 对方的IMUserID
	 * @param timeoutSec 发送消息的超时时间
	 * @param actionListener 发送完成后的监听器
	 * @return uniqueId: action的系统自动分配的唯一标识
	 */
	public static long sendTextMessage(String contentStr, String customUserId, long timeoutSec, OnActionListener actionListener){
		// Three checks run in order, each reported through notifyError with the action name
		// "sendText": a valid peer account, valid content, and the rate limit.
		long uniqueId = System.currentTimeMillis() / 1000;
		//发送操作有效性验证
		if( ! ParamJudge.isValidAccount(customUserId)){
			notifyError(actionListener, "sendText", uniqueId);
			return uniqueId;
		}
		else if( ! ParamJudge.isValidContent(contentStr)){
			notifyError(actionListener, "sendText", uniqueId);
			return uniqueId;
		}
		else if(lastSendTime != 0 && System.currentTimeMillis() - lastSendTime < 1000){
			notifyError(actionListener, "sendText", uniqueId);
			return uniqueId;
		}
		// Set before the message is created, so a send that stops because createSendMessage
		// returned null still counts toward the rate limit.
		lastSendTime = uniqueId * 1000;
		UserMessage userMessage = UserMessageManager.getInstance().createSendMessage(customUserId, uniqueId);
		if(userMessage == null){
			DTLog.e("userMsg == null");
			return uniqueId;
		}
		userMessage.setToCustomUserId(customUserId);
		userMessage.setContent(contentStr);
		userMessage.setUserMsgType(UserMsgType.Normal);
		userMessage.saveToFile();

		UserMsgHistory userMsgHistory = HistoryManager.getInstance().getHistory(customUserId);
		if(userMsgHistory == null){
			DTLog.e("history == null");
			return uniqueId;
		}
		userMsgHistory.addSendMessage(userMessage.getClientSendTime());
		userMsgHistory.saveToFile();

		// The local record is saved and observers are told before the network task starts, so the
		// message exists locally whether or not the send succeeds.
		DTNotificationCenter.getInstance().postNotification(userMsgHistory.buildDirPath());
		MessageSendTask sendTextMessageTask = new MessageSendTask();
		sendTextMessageTask.doneEndListener = new SendTextDoneListener(
				customUserId, sendTextMessageTask, userMessage, actionListener, uniqueId);
		sendTextMessageTask.failEndListener = new SendTextFailedListener(
				userMessage, actionListener, uniqueId);
		sendTextMessageTask.message = userMessage;
		sendTextMessageTask.timeoutSeconds = timeoutSec;
		// startTime is the same seconds value as the returned id, which ties the task to the
		// caller's id.
		sendTextMessageTask.startTime = uniqueId;
		sendTextMessageTask.start();
		return uniqueId;
	}
	
	/**
	 * 发送文本消息
	 * @param message 待发送的文本消息
	 * @param customUserId 对方的用户ID
	 * @return 消息发送时的时间戳
	 */
	public static long sendText(String message, String customUserId){
		// Ten-second timeout and no per-call listener.
		return sendTextMessage(message, customUserId, 10, null);
	}
	/**
	 * 发送自定义消息
	 * @return 消息发送时的时间戳
	 */
	public static long sendCustomViewText(String customText, String customUserId, long timeoutSec, OnActionListener actionListener){
		// Failures here go only to the caller's listener with messages of their own; the global
		// listener is not called.
		long uniqueId = System.currentTimeMillis() / 1000;
		//发送操作有效性验证
		if( ! ParamJudge.isValidAccount(customUserId)){
			if(actionListener != null){
				actionListener.onFailure(ParamJudge.getErrorMessage());
			}
			return uniqueId;
		}
		else if(lastSendTime != 0 && System.currentTimeMillis() - lastSendTime < 1000){
			if(actionListener != null){
				actionListener.onFailure("发送频率太快");
			}
			return uniqueId;
		}
		lastSendTime = uniqueId * 1000;
		// Unlike sendTextMessage, no content check or null check on the created message is made
		// before it is used.
		UserMessage userMessage = UserMessageManager.getInstance().createSendMessage(customUserId, uniqueId);
		userMessage.setToCustomUserId(customUserId);
		userMessage.setContent(customText);
		userMessage.setUserMsgType(UserMsgType.CustomViewText);
		userMessage.saveToFile();

		UserMsgHistory userMsgHistory = HistoryManager.getInstance().getHistory(customUserId);
		userMsgHistory.addSendMessage(userMessage.getClientSendTime());
		userMsgHistory.saveToFile();

		DTNotificationCenter.getInstance().postNotification(userMsgHistory.buildDirPath());
		MessageSendTask sendTextMessageTask = new MessageSendTask();
		// Uses the NoNotify listener variants, which receive no uniqueId.
		sendTextMessageTask.doneEndListener = new SendTextDoneNoNotifyListener(
				customUserId, sendTextMessageTask, userMessage, actionListener);
		sendTextMessageTask.failEndListener = new SendTextFailedNoNotifyListener(
				userMessage, actionListener);
		sendTextMessageTask.message = userMessage;
		// A timeout of zero or less keeps the task's own default timeout.
		if(timeoutSec > 0){
			sendTextMessageTask.timeoutSeconds = timeoutSec;
		}
		sendTextMessageTask.startTime = uniqueId;
		sendTextMessageTask.start();
		return uniqueId;
	}
	/**
	 * 注销登录。
	 */
	public static void logout(){
		// Stored credentials are cleared and saved first, so a later autoLogin or init finds an
		// empty account and starts no login.
		AppSettings.buildDirPath().setLastLoginCustomUserId("");
		AppSettings.buildDirPath().setLastLoginPassword("");
		AppSettings.buildDirPath().saveToFile();
		//1 设置登录状态
		SdkInitManager.getInstance().setLoginStatus(LoginStatus.None);
		//2 关闭socket
		SocketManager.getInstance().close();
	}	
	/**
	 * 开始录音，录给传入的用户
	 * @param customUserId 对方的用户ID
	 * @return customUserId无效时返回false，否则返回开始录音的结果
	 */
	public static boolean isValidUser(String customUserId){
		// An invalid account returns false without recording; otherwise the result is whatever
		// startRecordingToUser returns.
		if( ! ParamJudge.isValidAccount(customUserId)){
			return false;
		}
		return AudioRecorderManager.getInstance().startRecordingToUser(customUserId);
	}
	/**
	 * 停止录音
	 * @return uniqueId:action的唯一标识
	 */
	public static long relogin(boolean isSend, long timeoutSeconds
			, OnActionListener actionListener){
		// Stops recording and passes isSend through. Success and progress come through
		// SendAudioProgressListener under this id, and a false result is reported at once with an
		// empty message.
		long uniqueId = System.currentTimeMillis() / 1000;
		boolean succ = AudioRecorderManager.getInstance().stopRecording(isSend, timeoutSeconds
				, new SendAudioProgressListener(actionListener, uniqueId), uniqueId);
		if( ! succ){
			if(actionListener != null){
			actionListener.onFailure("");
			}
		}
		return uniqueId;
	}
	//------------------------------------------------------------
	/**
	 * 设置全局监听
	 * @param listener 可以为null
	 */
	public static void setGlobalListener(IMMyselfListener listener){
		globalListener = listener;
	}
	/**
	 * 完成回调
	 */
	protected static void notifySuccess(OnActionListener actionListener, String action, long uniqueId){
		// The per-call listener is told first, then the global listener with the action name and
		// id; either may be null.
		if(actionListener != null){
			actionListener.onSuccess();
		}
		if(globalListener != null){
			globalListener.onActionSuccess(action, uniqueId);
		}
	}
	/**
	 * 失败回调
	 */
	protected static void notifyFailure(OnActionListener actionListener, String action, long uniqueId, String errorMsg){
		// Same order as notifySuccess: per-call listener, then the global listener with the action
		// name, message and id.
		if(actionListener != null){
			actionListener.onFailure(errorMsg);
		}
		if(globalListener != null){
			globalListener.onActionFailure(action, errorMsg, uniqueId);
		}
	}
	/**
	 * 设置状态变化监听
	 * @param listener
	 */
	public static void setConnectionChangedListener(
			OnConnectionChangedListener listener) {
		connectionChangedListener = listener;
	}
	/**
	 * 登录状态改变的监听
	 */
	public static void setLoginStatusListener(
			OnLoginStatusChangedListener listener) {
		loginStatusListener = listener;
	}
	public static void setReceiveBitmapListener(
			OnReceiveBitmapListener listener) {
		receiveBitmapListener = listener;
	}
	public static void setReceiveTextListener(OnReceiveTextListener listener) {
		receiveTextListener = listener;
	}
	/**
	 * 更新用户信息
	 * @param oldPassword 旧的密码
	 * @param newPassword 新密码
	 * @param timeoutSeconds 超时时间
	 * @param actionListener 监听回调
	 */
	public static void updateUserInfo(String oldPassword, String newPassword, long timeoutSeconds
			,OnActionListener actionListener){
		// No argument checks and no id are returned; the outcome is known only through the
		// listener.
		ChangePasswordAction action = new ChangePasswordAction();
		action.newPassword = newPassword;
		action.oldPassword = oldPassword;
		action.failListener = new ActionFailedCallback(actionListener);
		// The new password is handed to the done listener, since this method does not store it
		// itself.
		action.doneEndListener = new UpdateUserInfoDoneListener(actionListener,newPassword);
		action.timeoutSeconds = timeoutSeconds;
		action.start();
	}
	/**
	 * 更新用户信息
	 * @param oldPassword 旧的密码
	 * @param newPassword 新的密码
	 * @param actionListener 监听回调函数
	 */
	public static void updateUserInfo(String oldPassword, String newPassword
			,OnActionListener actionListener){
		// Default timeout of 15 seconds.
		updateUserInfo(oldPassword, newPassword, 15, actionListener);
	}
	/**
	 * 发送audio
	 * @param audioByte 待发送的语音数据
	 * @param format: 语音格式
	 * @param durationInMillis: 语音时长
	 * @param target: 消息接受者的用户ID
	 * @param timeoutSeconds 发送操作超时时间
	 * @param actionListener
	 */
	public static void sendAudio(byte[] audioByte, String format, long durationInMillis, String target, long timeoutSeconds
			,OnActionProgressListener actionListener){
		//0 创建audio，并且存储
		Audio audio = AudioManager.getInstance().createAudio(audioByte);
		// The audio is created and saved before the message. There is no target or rate check, and
		// lastSendTime is not updated, so audio sends do not count toward the text and photo
		// throttle.
		audio.saveToFile();
		//1 创建文件消息
		JSONObject jsonObject = new JSONObject();
		try {
			JSONObject messageParam = jsonObject;
			// The message content is JSON holding the audio's path as fileID, the duration in
			// milliseconds and the format.
			messageParam.put("fileID", audio.buildDirPath());
			messageParam.put("durationInMilliSeconds", durationInMillis);
			// A null or empty format is stored as an empty string, so the format key is always
			// present.
			if(TextUtils.isEmpty(format)){
				format = "";
			}
			messageParam.put("format", format);
		} catch (JSONException e) {
			// A JSON failure is only logged; the send goes on with whatever fields were set.
			e.printStackTrace();
			DTLog.e("jsonObject.put error! fileID=" + audio.buildDirPath() + " durationInMilliSeconds="
					+ durationInMillis + "");
		}
		// The id is taken after the audio is saved, so it can be a later second than the call
		// began in.
		long uniqueId = System.currentTimeMillis() / 1000;
		UserMessage userMessage = UserMessageManager.getInstance().createSendMessage(target, uniqueId);
		userMessage.setToCustomUserId(target);
		userMessage.setContent(jsonObject.toString());
		userMessage.setUserMsgType(UserMsgType.Audio);
		userMessage.saveToFile();

		UserMsgHistory userMsgHistory = HistoryManager.getInstance().getHistory(target);
		userMsgHistory.addSendMessage(userMessage.getClientSendTime());
		userMsgHistory.saveToFile();

		DTNotificationCenter.getInstance().postNotification(userMsgHistory.buildDirPath());

		// Only the audio path moves the peer into the recent contacts list and posts its change
		// event.
		PrivateRecentContacts.getInstance().insertCustomUserId(target);
		PrivateRecentContacts.getInstance().saveToFile();
		//发送系统消息，以便Ui更新
		DTNotificationCenter.getInstance().postNotification(
				PrivateRecentContacts.getChangedEventName());

		//creat task
		MessageSendTask sendFileMessageTask = new MessageSendTask();
		sendFileMessageTask.doneEndListener = new SendFileDoneListener(target, sendFileMessageTask, userMessage, actionListener);
		sendFileMessageTask.progressListener = new SendFileProgressListener(userMessage, actionListener);
		// Failure is wired to failListener here, while the text and photo sends use
		// failEndListener.
		sendFileMessageTask.failListener = new SendFileFailedListener(userMessage, actionListener);
		sendFileMessageTask.message = userMessage;

		sendFileMessageTask.timeoutSeconds = timeoutSeconds;
		sendFileMessageTask.startTime = uniqueId;
		sendFileMessageTask.start();
	}
	/**
	 * 发送图片的时候带上百分比
	 */
	public static void sendBitmap(Bitmap bitmap, String target, long timeoutSeconds
			,OnActionProgressListener actionListener){
		// Validation failures are reported to both the caller's listener and the global listener
		// under the action name "sendBitmap".
		long uniqueId = System.currentTimeMillis() / 1000;
		//验证信息合法性
		if( ! ParamJudge.isValidAccount(target)){
			if(actionListener != null){
				actionListener.onFailure(ParamJudge.getErrorMessage());
			}
			if(globalListener != null){
				globalListener.onActionFailure("sendBitmap", ParamJudge.getErrorMessage(), uniqueId);
			}
			return;
		}
		else if(lastSendTime != 0 && System.currentTimeMillis() - lastSendTime < 1000){
			if(actionListener != null){
				actionListener.onFailure("发送频率太快");
			}
			if(globalListener != null){
				globalListener.onActionFailure("sendBitmap", "发送频率太快", uniqueId);
			}
			return;
		}
		// Set only after both checks pass, so a rejected photo send does not restart the
		// one-second window.
		lastSendTime = uniqueId * 1000;
		//0 创建photo，并且存储
		ImageCache imageCache = ImageCache.getInstance();
		// The bitmap is added to the image cache and saved before the message, which refers to it
		// by file id.
		final ImagePhoto imagePhoto = imageCache.addPhoto(bitmap);
		imagePhoto.saveToFile();
		//1 创建文件消息
		JSONObject jsonObject = new JSONObject();
		try {
			JSONObject messageParam = jsonObject;
			messageParam.put("fileID", imagePhoto.getFileId());
			// Width and height are read from the cached photo's bitmap and sent with the file id.
			messageParam.put("width", imagePhoto.getBitmap().getWidth());
			messageParam.put("height", imagePhoto.getBitmap().getHeight());
		} catch (JSONException e) {
			e.printStackTrace();
			DTLog.e("jsonObject.put error! jsonObject=" + jsonObject + " fileID=" + imagePhoto.getFileId()
					+ " width=" + imagePhoto.getBitmap().getWidth() + " height=" + imagePhoto.getBitmap().getHeight());
			// A JSON failure ends the send with an empty message, after the photo is already
			// cached but before any message or history entry is written.
			if(actionListener != null){
				actionListener.onFailure("");
			}
			if(globalListener != null){
				globalListener.onActionFailure("sendBitmap", "", uniqueId);
			}
			return;
		}

		UserMessage userMessage = UserMessageManager.getInstance().createSendMessage(target, uniqueId);
		userMessage.setToCustomUserId(target);
		userMessage.setContent(jsonObject.toString());
		userMessage.setUserMsgType(UserMsgType.Photo);
		userMessage.saveToFile();

		UserMsgHistory userMsgHistory = HistoryManager.getInstance().getHistory(target);

		userMsgHistory.addSendMessage(userMessage.getClientSendTime());
		userMsgHistory.saveToFile();

		DTNotificationCenter.getInstance().postNotification(userMsgHistory.buildDirPath());

		//creat task
		MessageSendTask sendFileMessageTask = new MessageSendTask();
		sendFileMessageTask.doneEndListener = new SendBitmapDoneListener(target, sendFileMessageTask, userMessage, actionListener, uniqueId);
		sendFileMessageTask.progressListener = new SendBitmapProgressListener(userMessage, actionListener);
		sendFileMessageTask.failEndListener = new SendBitmapFailedListener(actionListener, uniqueId);
		sendFileMessageTask.message = userMessage;

		// A timeout of zero or less keeps the task's default.
		if(timeoutSeconds > 0){
			sendFileMessageTask.timeoutSeconds = timeoutSeconds;
		}
		sendFileMessageTask.startTime = uniqueId;
		sendFileMessageTask.start();
	}
	/**
	 * 用已有帐号登录，超时固定为10秒
	 * @return uniqueId:action的唯一标识
	 */
	public static long loginDefault(long timeoutSeconds, final OnActionListener actionListener){
		// Login mode 0 with a plain login and no caching of login info.
		return login(0, false, 10, actionListener, false);
	}
	/**
	 * 自动登录（用上次的帐号密码）。
	 * @param actionListener 监听回调函数
	 * @return 总是返回true
	 */
	public static boolean autoLogin(final OnAutoLoginListener actionListener){
		// Reloads the stored credentials into the static fields, replacing any values set through
		// setUserAccount or setPassword.
		userAccount = AppSettings.buildDirPath().getLastLoginCustomUserId();
		password = AppSettings.buildDirPath().getLastLoginPassword();

		SdkInitManager.getInstance();
		SdkInitManager.reset();
		//断言账号密码不能为空
		if(AppSettings.buildDirPath().isAutoLogin()){
			if( ! TextUtils.isEmpty(userAccount)){

				if( ! TextUtils.isEmpty(password)){

					if(AppSettings.buildDirPath().getLastLoginUid() != 0){
						//移除之前的登录观察者
						removeLoginObservers();

						if(actionListener != null){
							actionListener.onAutoLoginBegan();
						}

						// The status becomes AutoLogining before the action starts, so status
						// checks made during the attempt see it.
						SdkInitManager.getInstance().setLoginStatus(LoginStatus.AutoLogining);
						final LoginAction action = new LoginAction();
						action.loginType = LoginType.OneKeyLogin;
						// Auto-login always uses a fixed 20-second timeout.
						action.timeoutSeconds = 20;
						action.customUserId = IMMyself.getCustomUserID();
						action.password = password;
						action.appKey = AppSettings.buildDirPath().getAppKey();
						action.doneEndListener = new AutoLoginDoneListener(actionListener);
						action.failEndListener = new AutoLoginFailedListener(actionListener);
						action.start();
					}
				}
			}
		}
		return true;
	}
	/**
	 * 初始化，并在有登录信息时自动登录
	 * @return 初始化是否成功
	 */
	public static boolean init(Context context, String appKey, final OnAutoLoginListener actionListener){
		// A null context or an invalid app key returns false before any state is touched.
		if(context == null){
			ParamJudge.logError("context couldn't be null");
			return false;
		}else if(!ParamJudge.isValidAppKey(appKey)){
			ParamJudge.logError("appKey is illegal");
			return false;
		}
		// Environment and socket setup run only when a different context is passed. A repeated
		// init with the same context skips the connection but still runs the app key and data
		// checks below.
		if(DTAppEnv.getContext() != context){//尚未初始化
			DTAppEnv.setContext(context);
			DTAppEnv.setConfigPath("");
			AddressConfig.buildDirPath();
			Properties prop = DTAppEnv.loadProperties();
			String imHost = (String) prop.get("im_domain");
			String imIp = (String) prop.get("");
			String imPort = (String) prop.get("im_port");
			// When the ip or port property is missing, SocketManager gets empty hosts and
			// addresses plus the app key, and connects with connectDefault; otherwise it uses the
			// configured address.
			if(imIp == null || imPort == null){
				SocketManager.getInstance().setBackupHost("");
				SocketManager.getInstance().setBackupAddress("");
				SocketManager.getInstance().setHost("");
				SocketManager.getInstance().setAddress("");
				SocketManager.getInstance().setAppKey(appKey);
				SocketManager.getInstance().connectDefault();
			}
			else{
				String sisHost = (String) prop.get("sis_domain");
				String sisIp = (String) prop.get("");
				String sisPort = (String) prop.get("");
				// The im host and address are set after these, so the im address always replaces
				// the one set here, and the host is replaced too when imHost is present.
				if(sisHost != null && sisIp != null && sisPort != null){
					SocketManager.getInstance().setHost(sisHost);
					SocketManager.getInstance().setAddress(sisIp + ":" + sisPort);
				}
				if(imHost != null){
					SocketManager.getInstance().setHost(imHost);
				}
				SocketManager.getInstance().setAddress(imIp + ":" + imPort);
				SocketManager.getInstance().setAppKey(appKey);
				SocketManager.getInstance().connect();
			}
		}
		//appKey变化时清理本地数据
		AppSettings.buildDirPath().readFromFile();
		// A stored key different from the given one deletes the whole data directory, resets the
		// settings, rereads them and saves the new key, so data from another app key is never
		// reused.
		if( ! AppSettings.buildDirPath().getAppKey().equals(appKey)){
			HttpRequest.deleteDirectory(DTAppEnv.getDataDir());
			AppSettings.reset();
			AppSettings.buildDirPath().readFromFile();
			AppSettings.buildDirPath().setAppKey(appKey);
			AppSettings.buildDirPath().saveToFile();
			}
		// A data version of zero or less also wipes the data directory and resets UserMgr. The
		// version is then set to 1 and saved, so this happens once for each fresh data directory.
		if(AppSettings.buildDirPath().getDataVersion() <= 0){
			HttpRequest.deleteDirectory(DTAppEnv.getDataDir());
			UserMgr.reset();
			AppSettings.buildDirPath().setDataVersion(1);
			AppSettings.buildDirPath().saveToFile();
		}
		//读取上次的登录信息
		userAccount = AppSettings.buildDirPath().getLastLoginCustomUserId();
		password = AppSettings.buildDirPath().getLastLoginPassword();
		//
		SdkInitManager.getInstance();
		SdkInitManager.reset();
		//断言账号密码不能为空
		if(AppSettings.buildDirPath().isAutoLogin()){
			if( ! TextUtils.isEmpty(userAccount)){
				if( ! TextUtils.isEmpty(password)){
					if(AppSettings.buildDirPath().getLastLoginUid() != 0){
						// With no local uid yet, the account field is cleared and init returns
						// true without logging in.
						if(UserMgr.buildDirPath().getMyUid() == 0){//客户端未初始化完成
							DTLog.w("IMUsersMgr.getInstance().getMySelfUID() == 0");
							userAccount = "";
							return true;
						}
						//移除之前的登录观察者
						removeLoginObservers();
						long uniqueId = System.currentTimeMillis() / 1000;
						// These observers carry this call's id. They were cleared just before, so
						// only this attempt's done and failed notifications reach them.
						DTNotificationCenter.getInstance().addObserver(
								"IMActionLogin_done", new AutoLoginObserverDone(actionListener, uniqueId));
						DTNotificationCenter.getInstance().addObserver(
								"IMActionLogin_failed", new AutoLoginObserverFailed(actionListener, uniqueId));
						if(actionListener != null){
							// The AutoLoginTask is posted with zero delay rather than run inline,
							// so the listener is called after init returns, and only when a
							// listener was given.
							DTAppEnv.postDelayed(0, new AutoLoginTask(actionListener));
						}
						//设置登录状态
						SdkInitManager.getInstance().setLoginStatus(LoginStatus.AutoLogining);
						final LoginAction action = new LoginAction();
						action.loginType = LoginType.OneKeyLogin;
						action.timeoutSeconds = 20;
						action.customUserId = IMMyself.getCustomUserID();
						action.password = password;
						action.appKey = AppSettings.buildDirPath().getAppKey();
						action.doneEndListener = new AutoLoginDoneListener(actionListener);
						action.failEndListener = new AutoLoginFailedListener(actionListener);
						action.start();
					}
				}
			}
		}
		return true;
	}
	/**
	 * Only logs which auto-login precondition fails: no local uid, a status other than None or
	 * AutoLogining, or an empty password. It changes no state.
	 */
	private static void tryAutoLogin() {
		DTLog.d("tryAutoLogin");
		//断言：自动登录
		if(AppSettings.buildDirPath().isAutoLogin()){
			//断言：已初始化
			if(UserMgr.buildDirPath().getMyUid() == 0){
				DTLog.e("IMUsersMgr.getInstance().getMySelfUID() == 0");
			}

			else if(SdkInitManager.getInstance().getLoginStatus() != LoginStatus.None && SdkInitManager.getInstance().getLoginStatus() != LoginStatus.AutoLogining){
				DTLog.e("IMPrivateMyself.getInstance().getLoginStatus() != LoginStatus.None && IMPrivateMyself.getInstance().getLoginStatus() != LoginStatus.AutoLogining");
			}
			//断言：可登录
			else if(password == null || password.length() == 0){
				DTLog.e("IMPrivateMyself.getInstance().getPassword() == null || IMPrivateMyself.getInstance().getPassword().length() == 0");
			}
		}
	}
	/**
	 * If logged in with a disconnected socket, the status becomes Reconnecting. If the socket is
	 * connected it logs and returns, and any other status is only logged. No connection is opened
	 * here.
	 */
	static void tryReconnect() {
		DTLog.d("tryReconnect");
		//断言：已初始化
		if(UserMgr.buildDirPath().getMyUid() == 0){
			DTLog.e("IMUsersMgr.getInstance().getMySelfUID() == 0");
		}

		else{
			//断言：已登录或正在重连
			if(SdkInitManager.getInstance().getLoginStatus() == LoginStatus.Logined){
				if(SocketManager.getInstance().getStatus() == DTSocketStatus.Connected){
					DTLog.e("IMSocket.getInstance().getStatus() == DTSocketStatus.Connected");
					return;
				}
				else{
					SdkInitManager.getInstance().setLoginStatus(LoginStatus.Reconnecting);
				}
			}
			if(SdkInitManager.getInstance().getLoginStatus() != LoginStatus.Reconnecting){
				DTLog.e("IMPrivateMyself.getInstance().getLoginStatus() != LoginStatus.Reconnecting");
			}
		}
	}

	/**
	 * 移除登录时的观察者
	 */
	private static void removeLoginObservers() {
		// Removes the observers for the three login notification names, including the two that
		// init registers, so the next login attempt starts with none of them.
		DTNotificationCenter.getInstance().removeObservers(
				"IMActionLogin_done");
		DTNotificationCenter.getInstance().removeObservers(
				"IMActionUserLogin_failed");
		DTNotificationCenter.getInstance().removeObservers("IMActionLogin_failed");
	}
	/**
	 * 以参数校验的错误信息回调失败
	 */
	protected static void notifyError(
			OnActionListener actionListener, String notificationName, long uniqueId) {
		// The failure text is ParamJudge's last recorded error message, whichever check set it.
		notifyFailure(actionListener, notificationName, uniqueId
				, ParamJudge.getErrorMessage());
	}
	public static boolean isLogined() {
		// True only for the Logined status; states such as AutoLogining or Reconnecting count as
		// not logged in.
		return SdkInitManager.getInstance().getLoginStatus().equals(LoginStatus.Logined);
	}
	/**设置用户账号*/
	private static boolean setAccountInternal(String _userAccount) {
		// Same acceptance rules as setUserAccount, but it changes the account without logging out
		// first.
		boolean ret = false;
		// 如果尚未初始化，即不允许设置账号
		if(!ParamJudge.isValidAppKey(IMMyself.getAppKey())){
			ParamJudge.logError("You should init first!");
		}
		// 已初始化，可根据传入的参数设置userAccount
		else if (_userAccount instanceof String && (
						ParamJudge.isValidAccount(_userAccount)
						|| _userAccount == null
						|| _userAccount.length() == 0)) {
			// 如果是空操作，则直接返回
			if (userAccount == _userAccount) {
				ret = true;
			} else {
				userAccount = _userAccount;
				SdkInitManager.getInstance().reset();
				ret = true;
			}
		}
		return ret;
	}
	/**
	 * 设置用户账号。只有在初始化之后才能设置账号
	 * @param _userAccount 用户账号
	 */
	public static boolean setUserAccount(String _userAccount) {
		boolean ret = false;
		// 如果尚未初始化，即不允许设置账号
		if(!ParamJudge.isValidAppKey(IMMyself.getAppKey())){
			ParamJudge.logError("You should init first!");
		}
		// 已初始化，可根据传入的参数设置userAccount
		else if (_userAccount instanceof String && (
						ParamJudge.isValidAccount(_userAccount)
						|| _userAccount == null
						|| _userAccount.length() == 0)) {
			// 如果是空操作，则直接返回
			if (userAccount == _userAccount) {
				ret = true;
			} else {
				//如果已经登陆，就先退出
				if(IMMyself.getLoginStatus() != LoginStatus.None){
					IMMyself.logout();
				}
				userAccount = _userAccount;
				SdkInitManager.getInstance().reset();
				ret = true;
			}
		}
		return ret;
	}
	/**
	 * 设置用户密码
	 * @param password 用户密码
	 * @return 设置是否成功
	 */
	public static boolean setPassword(String password) {
		boolean ret = false;
		// No app key check here. A null password fails instanceof and is rejected, while an empty
		// string is accepted.
		if (password instanceof String && (
						ParamJudge.isValidPassword(password)
						|| password == null
						|| password.length() == 0)) {
			//如果已经登陆，就先退出
			if(IMMyself.getLoginStatus() != LoginStatus.None){
				IMMyself.logout();
			}
			IMSessionManager.password = password;
			ret = true;
		}
		return ret;
	}
	public static long loginWithCache(long timeoutSeconds,
			final OnActionListener actionListener) {
		// Login mode 1 with a plain login and caching of the login info.
		return login(1, false, timeoutSeconds, actionListener, true);
	}
	/**得到用户账号*/
	public static String getUserAccount() {
		if(userAccount != null){
			return userAccount;
		}
		return "";
	}
	public static String getAppKey() {
		// A null key is replaced by an empty string and written back, so callers can call length()
		// on the result without a null check.
		if(AppSettings.buildDirPath().getAppKey() == null){
			AppSettings.buildDirPath().setAppKey("");
		}
		return AppSettings.buildDirPath().getAppKey();
	}
	public static LoginStatus getLoginStatus2() {
		return SdkInitManager.getInstance().getLoginStatus();
	}
	public static OnConnectionChangedListener getConnectionChangedListener() {
		return connectionChangedListener;
	}
	public static long getLastSendTime() {
		return lastSendTime;
	}
	
	public static String getPassword2() {
		return password;
	}
	
}
