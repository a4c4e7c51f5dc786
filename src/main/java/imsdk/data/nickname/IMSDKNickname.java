/*
 * Static nickname access that forwards every call to NicknameManager; the overloads without a user
 * ID fill in IMMyself.getCustomUserID(), so they act on the current IMMyself user, and
 * getLastError reads the manager's last error text.
 */
package imsdk.data.nickname;

import am.imsdk.callback.NicknameManager;

import imsdk.data.IMMyself;

public final class IMSDKNickname {
	
	/**
	 * commit goes to setNickname with an OnActionListener, while both request overloads go to
	 * setNicknameWithResult with an OnActionResultListener.
	 */
	public static void commit(String customUserID, long timeoutSeconds, final IMMyself.OnActionListener onActionListener) {
		
		NicknameManager.setNickname(customUserID, timeoutSeconds, onActionListener);
	}
	
	public static String get() {
		
		return NicknameManager.getNickname(IMMyself.getCustomUserID());
	}
	
	public static String get(String customUserID) {
		
		return NicknameManager.getNickname(customUserID);
	}
	
	public static String getLastError() {
		
		return NicknameManager.getLastError();
	}
	
	/**
	 * Reports NicknameManager.isLoggedIn() as the initialized state.
	 */
	public static boolean isInitialized() {
		
		return NicknameManager.isLoggedIn();
	}
	
	public static void request(long timeoutSeconds, final IMMyself.OnActionResultListener onActionResultListener) {
		
		NicknameManager.setNicknameWithResult(IMMyself.getCustomUserID(), timeoutSeconds, onActionResultListener);
	}
	
	public static void request(String customUserID, long timeoutSeconds, final IMMyself.OnActionResultListener onActionResultListener) {
		
		NicknameManager.setNicknameWithResult(customUserID, timeoutSeconds, onActionResultListener);
	}
	
	public static void setOnInitializedListener(IMMyself.OnInitializedListener onInitializedListener) {
		
		NicknameManager.setInitializedListener(onInitializedListener);
	}

}
