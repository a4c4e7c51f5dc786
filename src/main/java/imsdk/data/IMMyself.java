package imsdk.data;

import am.imsdk.callback.IMSessionManager;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;

/**
 * IMMyself
 *
 */
public class IMMyself {
	/**
	 * Login states of the current session. The int codes are not consecutive, so ordinal() does
	 * not match getValue(). For example, Logined has ordinal 4 but value 11.
	 */
	static public enum LoginStatus {
		None(0x00), 
		Logining(0x01), 
		Reconnecting(0x02), 
		AutoLogining(0x04), 
		Logined(0x0b);

		private final int value;

		LoginStatus(int value) {
			this.value = value;
		}

		/**
		 * Returns the code given in the constant list. For example, None gives 0, Reconnecting
		 * gives 2 and Logined gives 11 (0x0b).
		 */
		public final int getValue() {
			return this.value;
		}
	}
	/**
	 * This makes the same IMSessionManager.autoLogin call as init(OnAutoLoginListener), so the two
	 * are interchangeable. The boolean comes straight from autoLogin.
	 */
	public static boolean setOnAutoLoginListener(OnAutoLoginListener listener) {
		return IMSessionManager.autoLogin(listener);
	}

	/**
	 * 
	 *@英文描述:Register this user.
	 *@中文描述:注册用户。
	 *@param timeoutSeconds 超时时间
	 *@param listener 监听器
	 *@return Registered the event ID
	 *@return 注册时的事件ID
	 *
	 */
	public static long register(long timeoutSeconds, OnActionListener listener){
		// The returned long is the event ID for this registration, as produced by
		// IMSessionManager.register.
		return IMSessionManager.register(timeoutSeconds, listener);
	}
	
	/**
	 * 
	 *@英文描述:LogOut.
	 *@中文描述:注销登录。
	 *
	 */
	public static void logout(){
		IMSessionManager.logout();
	}
	
	/**
	 * 
	 *@英文描述:Set the listener for login status.
	 *@中文描述:设置登录状态监听器。
	 *@param listener 监听器
	 *
	 */
	public static void setOnLoginStatusChangedListener(OnLoginStatusChangedListener listener){
		IMSessionManager.setLoginStatusListener(listener);
	}
	
	/**
	 * 
	 *@英文描述:Set the listener of network connection status.
	 *@中文描述:设置网络连接状态监听器。
	 *@param listener 监听器
	 *
	 */
	public static void setOnConnectionChangedListener(OnConnectionChangedListener listener){
		 IMSessionManager.setConnectionChangedListener(listener);
	}
	
	/**
	 * 
	 *@英文描述:Get the userAccount of the yourself.
	 *@中文描述:返回登录用户的用户账号数据。
	 *@return CustomerUserId
	 *@return 用户账号数据
	 *
	 */
	public static String getCustomUserID(){
		return IMSessionManager.getUserAccount();
	}
	
	/**
	 * 
	 *@英文描述:Get the time of the last sent text message in milliseconds.
	 *@中文描述:返回最后一次发送文本消息的时间（毫秒）。
	 *@return time in milliseconds
	 *@return 毫秒时间
	 *
	 */
	public static long getLastSendTextTimeMillis(){
		return IMSessionManager.getLastSendTime();
	}
	
	/**
	 * 
	 * @英文描述:Returns the current login State, see public definition imsdk.data.LoginStatus enumeration!
	 * @中文描述:返回当前登录状态，请参见公共定义imsdk.data.LoginStatus枚举！
	 * @return LoginState
	 * @return 登录状态
	 *
	 */
	public static LoginStatus getLoginStatus(){
		return IMSessionManager.getLoginStatus2();	
	}
	
	public static String getAppKey(){
		return IMSessionManager.getAppKey();
	}
	
	/**
	 * 
	 * @英文描述:Returns whether the current Login status is Logined!
	 * @中文描述:返回是否当前的登录状态是已经登录成功！
	 * @return isLoginSuc
	 * @return 是否已经登录成功
	 *
	 */
	public static boolean isLogined(){
		return IMSessionManager.isLogined();
	}
	
	/**
	 * 
	 * @英文描述:Login,
	 * @中文描述:登录，
	 *
	 */
	public static long login(){
		// Defaults are no forced login, a 10 second timeout and no listener. The caller gets no
		// success or failure callback, only the returned long.
		return login(false, 10, null);
	}
	
	/**
	 * 
	 *@英文描述:Login with callback,forceLogin=false.
	 *@中文描述:带返回值的登录，forceLogin=false。
	 *@param timeoutSeconds The amount of timesout
	 *@param timeoutSeconds 超时秒数
	 *@param listener Connection to the callback listener
	 *@param listener 连接返回时回调的监听器
	 *@return  current status
	 *@return  当前状态
	 */
	public static long login(long timeoutSeconds, IMMyself.OnActionListener listener){
		// Same as the three-argument form with forceLogin fixed to false.
		return login(false, timeoutSeconds, listener);
	}
	
	/**
	 * 
	 *@英文描述:Login with callback.
	 *@中文描述:带返回值的登录。
	 *@param forceLogin force login
	 *@param forceLogin 是否强制登录
	 *@param timeoutSeconds The amount of timesout
	 *@param timeoutSeconds 超时秒数
	 *@param listener Connection to the callback listener
	 *@param listener 连接返回时回调的监听器
	 *@return  current status
	 *@return  当前状态
	 *
	 */
	public static long login(boolean forceLogin, long timeoutSeconds, IMMyself.OnActionListener listener){
		// Every login overload in this class ends here. The first argument is always 0 and the
		// last is always true; only forceLogin, the timeout and the listener vary.
		return IMSessionManager.login(0, forceLogin, timeoutSeconds, listener, true);
	}
	
	/**
	 * 
	 *@英文描述:CS Login.
	 *@中文描述:CS登录。
	 *@param timeoutSeconds The amount of timesout.
	 *@param timeoutSeconds 超时秒数。
	 *@param listener Connection to the callback listener
	 *@param listener 连接返回时回调的监听器 
	 *@return  current status
	 *@return  当前返回状态
	 *
	 */
	public static long loginCS(long timeoutSeconds, IMMyself.OnActionListener listener){
		// Goes through loginWithCache instead of login, so there is no forceLogin choice on this
		// path.
		return IMSessionManager.loginWithCache(timeoutSeconds, listener);
	}
	
	/**
	 * 
	 *@英文描述:Set the CustomerUserId.
	 *@中文描述:设置CustomerUserId。
	 *@param CustomerUserId Need to set the CustomerUserId
	 *@param CustomerUserId 需要设置的CustomerUserId
	 *@return  It is set successfully?
	 *@return  是否设置成功
	 *
	 */
	public static boolean setCustomUserID(String CustomerUserId){
		// The result is IMSessionManager's answer, and false means the account was not accepted.
		// Set it before any login overload, which takes no account of its own.
		return IMSessionManager.setUserAccount(CustomerUserId);
	}
	
	/**
	 * 
	 *@英文描述:Set Password.
	 *@中文描述:设置密码。
	 *@param pswd password
	 *@param pswd 密码字符串
	 *@return  It is set successfully?
	 *@return  是否设置成功
	 */
	public static boolean setPassword(String pswd){
		// Like setCustomUserID, the password is handed to IMSessionManager before login, and false
		// means it was not accepted.
		return IMSessionManager.setPassword(pswd);
	}
	
	/**
	 * 
	 * @英文描述:Init
	 * @中文描述:初始化
	 * @param context app Context
	 * @param context 需要app的Context
	 * @param appKey app key
	 * @param appKey 应用的appKey
	 * @param listener Connection to the callback listener
	 * @param listener 连接返回时回调的监听器
	 * @return  result
	 * @return  结果
	 */
	public static boolean init(Context context, String appKey, OnAutoLoginListener listener) {
		// This is the only overload that passes a context and app key. The listener goes to
		// IMSessionManager.init together with them.
		boolean result = IMSessionManager.init(context, appKey, listener);
		return result;
	}
	/**
	 * Takes no context or app key. It only calls autoLogin, exactly as setOnAutoLoginListener
	 * does.
	 */
	public static boolean init(OnAutoLoginListener listener) {
		boolean result = IMSessionManager.autoLogin(listener);
		return result;
	}
	
	/**
	 * 
	 *@英文描述:Set the message listener.
	 *@中文描述:设置消息监听器。
	 *@param listener 自己定义的监听器
	 * 
	 */
	public static void setListener(IMMyself.IMMyselfListener listener) {
		IMSessionManager.setGlobalListener(listener);
	}
	
	/**
	 * 
	 *@英文描述:Set accepts the text message listener
	 *@中文描述:设置接收文本消息监听器
	 *@param listener 监听器
	 * 
	 */
	public static void setOnReceiveTextListener(OnReceiveTextListener listener) {
		IMSessionManager.setReceiveTextListener(listener);
	}
	
	/**
	 * 
	 *@英文描述:Set receiving bitmap message listener
	 *@中文描述:设置接收图片消息监听器
	 *@param listener 监听器
	 *
	 */
	public static void setOnReceiveBitmapListener(OnReceiveBitmapListener listener) {
		IMSessionManager.setReceiveBitmapListener(listener);
	}
	
	/**
	 * 
	 *@英文描述:Sends message to the user.CustomerUserId is the account of user to send to.
	 *@中文描述:发送文本消息给CustomerUserId字段指定的用户。CustomerUserId为要发送给的用户的用户账号。
	 *@param msg Send message
	 *@param msg 发送的消息
	 *@param CustomerUserId The user to send to
	 *@param CustomerUserId 要发送给的用户
	 *@return  The ID used in the asynchronous callback
	 *@return  异步回调使用的ID
	 *
	 */
	public static long sendText(String msg, String CustomerUserId){
		// The short form calls IMSessionManager.sendText, not sendTextMessage. It has no timeout
		// and no listener, so the outcome is only visible through the returned ID.
		return IMSessionManager.sendText(msg, CustomerUserId);
	}
	
	/**
	 * 
	 *@英文描述:Sends message to the user.CustomerUserId is the account of user to send to.
	 *@中文描述:发送文本消息给CustomerUserId字段指定的用户。CustomerUserId为要发送给的用户的用户账号。
	 *@param text Send message
	 *@param text 发送的消息
	 *@param CustomerUserId The user to send to
	 *@param CustomerUserId 要发送给的用户
	 *@param timeoutSeconds The amount of timesout
	 *@param timeoutSeconds 超时秒数
	 *@param listener Connection to the callback listener
	 *@param listener 连接返回时回调的监听器
	 *@return  The ID used in the asynchronous callback
	 *@return  异步回调使用的ID
	 *
	 */
	public static long sendText(String text, String CustomerUserId, long timeoutSeconds, IMMyself.OnActionListener listener){
		// The returned ID is the one the asynchronous callback refers to. The result itself
		// arrives through the listener.
		return IMSessionManager.sendTextMessage(text, CustomerUserId, timeoutSeconds, listener);
	}
	
	/**
	 * 
	 *@英文描述:Sends image message to the user.
	 *@中文描述:发送图片消息给CustomerUserId字段指定的用户。
	 *@param bitmap The pictures to send
	 *@param bitmap 要发送的图片
	 *@param CustomerUserId The user to send to
	 *@param CustomerUserId 要发送给的用户
	 *@param timeoutSeconds The amount of timesout
	 *@param timeoutSeconds 超时秒数
	 *@param listener Connection to the callback listener
	 *@param listener 连接返回时回调的监听器
	 *
	 */
	public static void sendBitmap(Bitmap bitmap, String CustomerUserId, long timeoutSeconds, OnActionProgressListener listener){
		// Returns nothing, so progress, success and failure are only reported through the
		// listener.
		IMSessionManager.sendBitmap(bitmap, CustomerUserId, timeoutSeconds, listener);
	}
	
	/**
	 * 
	 *@英文描述:Sends audio messages to the user.
	 *@中文描述:发送语音消息给CustomerUserId字段指定的用户。
	 *@param bytes The audio data
	 *@param bytes 语音数据
	 *@param CustomerUserId The user to send to
	 *@param CustomerUserId 要发送给的用户
	 *@param timeoutSeconds The amount of timesout
	 *@param timeoutSeconds 超时秒数
	 *@param msgText The text of the message
	 *@param msgText 消息的文字部分
	 *@param audioTime The length of the audio
	 *@param audioTime 语音的时长
	 *@param listener Connection to the callback listener
	 *@param listener 连接返回时回调的监听器
	 *
	 */
	public static void sendAudio(byte[] bytes, String CustomerUserId, long timeoutSeconds, String msgText, long audioTime, OnActionProgressListener listener){
		// IMSessionManager.sendAudio takes the text part in its format slot and the audio length
		// before the target user.
		IMSessionManager.sendAudio(bytes, msgText, audioTime, CustomerUserId, timeoutSeconds, listener);
	}
	
	/**
	 * 
	 *@英文描述:Start recording audio.
	 *@中文描述:开始录音。
	 *@param id user_id
	 *@param id user_id
	 *@return  started
	 *@return  是否开始
	 *
	 */
	public static boolean startRecording(String id) {
		return IMSessionManager.isValidUser(id);
	}
	
	/**
	 * 
	 *@英文描述:Stop recording audio.
	 *@中文描述:停止录音。
	 *@param timeoutSeconds The amount of timesout
	 *@param timeoutSeconds 超时秒数
	 *@param listener Connection to the callback listener
	 *@param listener 连接返回时回调的监听器
	 *
	 */
	public static long stopRecording(boolean autoLogin, long timeoutSeconds, IMMyself.OnActionListener listener) {
		// The autoLogin flag, the timeout and the listener are passed through unchanged to
		// IMSessionManager.relogin.
		return IMSessionManager.relogin(autoLogin, timeoutSeconds, listener);
	}
	
	/**
	 * 
	 *@英文描述:Modify password.
	 *@中文描述:修改密码。
	 *@param timeoutSeconds The amount of timesout
	 *@param timeoutSeconds 超时秒数
	 *@param listener Connection to the callback listener
	 *@param listener 连接返回时回调的监听器
	 *
	 */
	public static void modifyPassword(String newPassword, String confirmedNewPassword, long timeoutSeconds, OnActionListener listener){
		// The old password is the one this session logged in with.
		IMSessionManager.updateUserInfo(getPassword(), newPassword, timeoutSeconds, listener);
	}
	
	/**
	 * With no timeout argument, the timeout is left to the two-value updateUserInfo overload.
	 */
	public static void modifyPassword(String newPassword, String confirmedNewPassword, OnActionListener listener){
		IMSessionManager.updateUserInfo(getPassword(), newPassword, listener);
	}
	
	/**
	 * 
	 *@英文描述:Get password,gets the password of client.
	 *@中文描述:得到客户端的密码。
	 *@return  Client password
	 *@return  客户端密码
	 *
	 */
	public static String getPassword(){
		return IMSessionManager.getPassword2();
	}
	
	/**
	 * 
	 *@英文描述:Login to custom listeners.
	 *@中文描述:自定义监听器 。
	 *
	 */
	public static interface IMMyselfListener {
		/**
		 * 
		 *@英文描述:Operation failure
		 *@中文描述:操作失败
		 *@param error_msg Error message
		 *@param error_msg 错误信息
		 *@param opname Operation types
		 *@param opname 操作类型
		 *@param seq Serial number
		 *@param seq 序号
		 *
		 */
		void onActionFailure(String error_msg, String opname, long seq);
		
		/**
		 * 
		 *@英文描述:Successful operation
		 *@中文描述:操作成功
		 *@param opname Operation types
		 *@param opname 操作类型
		 *@param seq Serial number
		 *@param seq 序号
		 *
		 */
		void onActionSuccess(String opname, long seq);
		
		/**
		 * 
		 *@英文描述:Network disconnection
		 *@中文描述:网络断开
		 *@param isActive Whether active
		 *@param isActive 是否主动
		 *
		 */
		void onDisconnected(boolean isActive);
		
		/**
		 * 
		 *@英文描述:Received bitmaps
		 *@中文描述:收到位图
		 *@param bitmap Image message
		 *@param bitmap 图像信息
		 *@param filename The file name
		 *@param filename 文件名
		 *@param CustomerUserId On behalf of the account
		 *@param CustomerUserId 代表的账号
		 *@param seq Serial number
		 *@param seq 序号
		 *
		 */
		void onReceiveBitmap(Bitmap bitmap, String filename, String CustomerUserId, long seq);
		
		/**
		 * 
		 *@英文描述:Receives bitmap callback
		 *@中文描述:接收位图回调
		 *@param CustomerUserId CustomerUserId Who sent the notice?
		 *@param CustomerUserId  谁发送的通知？
		 *@param strFileId What is bitmap file ID?
		 *@param strFileId  该是位图文件ID?
		 *@param msg_id What is bitmap logo ID?
		 *@param msg_id  该是位图标识ID？
		 *
		 */
		void onReceiveBitmapMessage(String CustomerUserId, String strFileId, long msg_id);
		
		/**
		 * 
		 *@英文描述:Receive the progress of bitmaps
		 *@中文描述:接收位图的进展情况
		 *@param progress Current progress
		 *@param progress 当前进展
		 *@param CustomerUserId CustomerUserId Who sent the notice?
		 *@param CustomerUserId 谁发送的通知？
		 *@param strFileId What is bitmap file ID?
		 *@param strFileId 该是位图文件ID？
		 *@param msg_id What is bitmap logo ID?
		 *@param msg_id 该是位图标识ID？
		 *
		 */
		void onReceiveBitmapProgress(double progress, String CustomerUserId, String strFileId, long msg_id);
		
		/**
		 * 
		 *@英文描述:Server sends text messages
		 *@中文描述:接收系统文本消息
		 *@param text Text that is sent
		 *@param text 被发送的文本
		 *@param msg_id What text ID?
		 *@param msg_id 该是文本ID？
		 *
		 */
		void onReceiveSystemText(String text, long msg_id);
		
		/**
		 * 
		 *@英文描述:Receives text messages
		 *@中文描述:接收文本消息
		 *@param CustomerUserId Who sent the message
		 *@param CustomerUserId 谁发送的消息
		 *@param text Text that is sent
		 *@param text 被发送的文本
		 *@param msg_id What text ID?
		 *@param msg_id 该是文本ID？
		 */
		void onReceiveText(String CustomerUserId, String text, long msg_id);
		
		/**
		 * 
		 *@英文描述:Reconnection
		 *@中文描述:重新连接
		 *
		 */
		void onReconnected();
	} 
	/**
	 * Passed to IMSDKCustomerService.setOnInitializedListener.
	 */
	public static interface OnInitializedListener{
		void onInitialized();
	}
	/**
	 * Taken by both init overloads and by setOnAutoLoginListener. onAutoLoginFailure carries the
	 * same isActive flag style as onDisconnected.
	 */
	public static interface OnAutoLoginListener{
		void onAutoLoginBegan();
		void onAutoLoginSuccess();
		void onAutoLoginFailure(boolean isActive);
	}
	/**
	 * Same two connection callbacks as IMMyselfListener, as a standalone interface.
	 */
	public static interface OnConnectionChangedListener{
		void onDisconnected(boolean isActive);
		void onReconnected();
	}
	/**
	 * Receives both the previous and the new LoginStatus, so a listener can react to specific
	 * transitions.
	 */
	public static interface OnLoginStatusChangedListener{
		void onLoginStatusChanged(LoginStatus oldStatus, LoginStatus newStatus);	
	}
	/**
	 * Same text callbacks and argument order as in IMMyselfListener.
	 */
	public static interface OnReceiveTextListener{
		void onReceiveText(String CustomerUserId, String text, long msg_id);
		void onReceiveSystemText(String text, long msg_id);
	}
	/**
	 * Same bitmap callbacks as IMMyselfListener, but here the trailing long is named timeStamp
	 * rather than msg_id.
	 */
	public static interface OnReceiveBitmapListener{
		/**
		 * 
		 * @英文描述:Receives bitmap callback
		 * @中文描述:接收位图回调
		 * @param CustomerUserId CustomerUserId Who sent the message
		 * @param CustomerUserId 谁发送的消息
		 * @param strFileId The file name
		 * @param strFileId 文件名
		 * @param timeStamp The timestamp of the serial number
		 * @param timeStamp 序列号的时间戳
		 *
		 */
		void onReceiveBitmapMessage(String CustomerUserId, String strFileId, long timeStamp);
		
		/**
		 * 
		 * @英文描述:Receives the progress feedback for bitmap
		 * @中文描述:接收位图的进度反馈
		 * @param progress Progress
		 * @param progress 进度
		 * @param CustomerUserId CustomerUserId Who sent the message
		 * @param CustomerUserId 谁发送的消息
		 * @param strFileId The file name
		 * @param strFileId 文件名
		 * @param timeStamp The timestamp of the serial number
		 * @param timeStamp 序列号的时间戳
		 *
		 */
		void onReceiveBitmapProgress(double progress, String CustomerUserId, String strFileId, long timeStamp);
		
		/**
		 * 
		 * @英文描述:Received bitmap
		 * @中文描述:收到位图
		 * @param bitmap The received Bitmap object
		 * @param bitmap 收到的图片对象
		 * @param fileName The file name
		 * @param fileName 文件名
		 * @param CustomerUserId CustomerUserId Who sent the message
		 * @param CustomerUserId 谁发送的消息
		 * @param timeStamp The timestamp of the serial number
		 * @param timeStamp 序列号的时间戳
		 *
		 */
		void onReceiveBitmap(Bitmap bitmap, String fileName, String CustomerUserId, long timeStamp);
	}
	
	public static interface OnBatchCheckCIDExistActionListener{
		public void onFailure(String errorMsg);
		public void onSuccess(List resultList);
	}
	
	public static interface OnCheckCIDExistActionListener{
		public void onFailure(String errorMsg);
		public void onSuccess(String result);
	}
	
	/**
	 * 
	 *@英文描述:This interface is a data-callback
	 *@中文描述:此接口为数据回调类型
	 *
	 */
	public static interface OnActionResultListener{
		/**
		 * Used by IMSDKCustomerService.request. The type of resultObj is decided by the code that
		 * completes the action.
		 */
		public void onSuccess(Object resultObj);
		public void onFailure(String errorMsg);
	}
	
	/**
	 * 
	 *@英文描述:This interface as the default operations return callback interface
	 *@中文描述:此接口为默认的操作类回调接口
	 *
	 */
	public static interface OnActionListener{
		public void onSuccess();
		public void onFailure(String errorMsg);
	}
	
	/**
	 * 
	 *@英文描述:This interface as the default progress operation return callback interface
	 *@中文描述:此接口为默认的带进度操作类回调接口
	 *
	 */
	public static interface OnActionProgressListener{
		/**
		 * Used by sendBitmap and sendAudio. The progress value is a double passed as given.
		 */
		public void onSuccess();
		public void onProgress(double progress);
		public void onFailure(String errorMsg);
	}
	
	/**
	 * 
	 *@英文描述:This interface as the default download progress operation class callback interface
	 *@中文描述:此接口为默认的带进度下载操作类回调接口
	 *
	 */
	public static interface OnActionDownloadProgressListener{
		/**
		 * Unlike OnActionProgressListener, success delivers the downloaded bytes.
		 */
		public void onSuccess(byte[] bytes);
		public void onProgress(double progress);
		public void onFailure(String errorMsg);
	}
	
}
