/*
 * Static access to the user's friends list, blacklist and friend requests, forwarding each call to
 * RelationsManager. Reads such as getFriendsList, isMyFriend and isMyBlacklistUser return the
 * manager's answer directly, while actions that change relations return a long from the manager
 * and report completion through an IMMyself.OnActionListener. Listeners for data changes,
 * initialization and incoming relation events are handed to the manager through the set methods.
 */
package imsdk.data.relations;

import am.imsdk.callback.RelationsManager;

import imsdk.data.IMMyself;
import imsdk.data.IMSDK;

import java.util.ArrayList;

/**
 * <p>
 * 自己的人际关系数据访问接口
 * </p>
 */
public final class IMMyselfRelations {
	
	/**
	 * Receives relation events registered through setOnRelationsEventListener: requests,
	 * agreements, rejections and new friendships each carry the other user's custom ID and a
	 * timestamp, and requests and rejections also carry the message text.
	 */
	public static interface OnRelationsEventListener {
		
		void onBuildFriendshipWithUser(String customUserID, long timestamp);

        void onInitialized();
		
		void onReceiveAgreeToFriendRequest(String customUserID, long timestamp);
		
		void onReceiveFriendRequest(String customUserID, String message, long timestamp);

		void onReceiveRejectToFriendRequest(String customUserID, String message, long timestamp);
	}
	
	public static long agreeToFriendRequest(String customUserID, long timeoutSeconds, final IMMyself.OnActionListener onActionListener) {
		
		return RelationsManager.acceptFriendRequest(customUserID, onActionListener);
	}

	public static ArrayList getBlacklist() {
		
		return RelationsManager.getBlacklist();
	}

	public static ArrayList getFriendsList() {
		
		return RelationsManager.getFriends();
	}
	
	public static String getLastError() {
		
		return RelationsManager.getLastError();
	}
	
	/**
	 * Together with setOnInitializedListener this lets callers either check readiness up front or
	 * be told when it is reached.
	 */
	public static boolean isInitialized() {
		
		return RelationsManager.isInitialized();
	}
	
	public static boolean isMyBlacklistUser(String customUserID) {
		
		return RelationsManager.isInBlacklist(customUserID);
	}
	
	public static boolean isMyFriend(String customUserID) {
		
		return RelationsManager.isFriend(customUserID);
	}
	
	/**
	 * The blacklist and friend-removal actions pass the timeout in seconds through together with
	 * the user ID and listener.
	 */
	public static long moveUserToBlacklist(String customUserID, long timeoutSeconds, final IMMyself.OnActionListener onActionListener) {
		
		return RelationsManager.moveToBlacklist(customUserID, timeoutSeconds, onActionListener);
	}
	
	public static long rejectToFriendRequest(String customUserID, String message, long timeoutSeconds, final IMMyself.OnActionListener onActionListener) {
		
		return RelationsManager.sendRejectFriendRequest(customUserID, message, timeoutSeconds, onActionListener);
	}
	
	public static long removeUserFromBlacklist(String customUserID, long timeoutSeconds, final IMMyself.OnActionListener onActionListener) {
		
		return RelationsManager.removeFromBlacklist(customUserID, timeoutSeconds, onActionListener);
	}
	
	public static long removeUserFromFriendsList(String customUserID, long timeoutSeconds, final IMMyself.OnActionListener onActionListener) {
		
		return RelationsManager.removeFriend(customUserID, timeoutSeconds, onActionListener);
	}
	
	public static long sendFriendRequest(String customUserID, String message, long timeoutSeconds, final IMMyself.OnActionListener onActionListener) {
		
		return RelationsManager.sendFriendRequest(customUserID, message, timeoutSeconds, onActionListener);
	}

	/**
	 * The three data-change listeners are separate registrations, one for the blacklist, one for
	 * the friends list and one general, each going to its own RelationsManager setter.
	 */
	public static void setOnBlacklistDataChangedListener(IMSDK.OnDataChangedListener onDataChangedListener) {
		
		RelationsManager.setBlacklistListener(onDataChangedListener);
	}
	
	public static void setOnDataChangedListener(IMSDK.OnDataChangedListener onDataChangedListener) {
		
		RelationsManager.setDataChangedListener(onDataChangedListener);
	}
	
	public static void setOnFriendsListDataChangedListener(IMSDK.OnDataChangedListener onDataChangedListener) {
		
		RelationsManager.setFriendsListListener(onDataChangedListener);
	}
	
	public static void setOnInitializedListener(IMMyself.OnInitializedListener onInitializedListener) {
		
		RelationsManager.setInitializedListener(onInitializedListener);
	}
	
	public static void setOnRelationsEventListener(OnRelationsEventListener onRelationsEventListener) {
		
		RelationsManager.setRelationsEventListener(onRelationsEventListener);
	}

}
