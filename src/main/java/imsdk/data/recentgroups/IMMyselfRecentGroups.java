/*
 * Static access to recent group chats, their messages and unread counts; every method forwards to
 * RecentGroupsManager and returns its result unchanged.
 */
package imsdk.data.recentgroups;

import am.imsdk.callback.RecentGroupsManager;

import imsdk.data.IMSDK;

import java.util.ArrayList;

public final class IMMyselfRecentGroups {

	public static boolean clearUnreadChatMessage() {

		return RecentGroupsManager.clearAllUnreadCounts();
	}

	public static boolean clearUnreadChatMessage(String groupID) {
		
		return RecentGroupsManager.clearUnreadCount(groupID);
	}
	
	/**
	 * Pairs with getGroupChatMessage, which reads one of the same group's messages by index.
	 */
	public static int getChatMessageCount(String groupID) {
		
		return RecentGroupsManager.getGroupMessageCount(groupID);
	}

	/**
	 * The returned IMGroupChatMessage answers 0, an empty string or false from its getters when it
	 * wraps no TeamMsg.
	 */
	public static IMGroupChatMessage getGroupChatMessage(String groupID, int chatMessageIndex) {
		
		return RecentGroupsManager.getRecentGroupMessage(groupID, chatMessageIndex);
	}
	

	public static ArrayList getGroupsList() {
		
		return RecentGroupsManager.getRecentGroups();
	}

	public static String getLastError() {
		
		return RecentGroupsManager.getLastError();
	}

	/**
	 * Only a total is offered here; there is no per-group unread count overload.
	 */
	public static long getUnreadChatMessageCount() {

		return RecentGroupsManager.getTotalUnreadCount();
	}

	public static boolean removeGroup(String groupID) {

		return RecentGroupsManager.deleteRecentGroup(groupID);
	}

	public static void setOnDataChangedListener(IMSDK.OnDataChangedListener onDataChangedListener) {

		RecentGroupsManager.setDataChangedListener(onDataChangedListener);
	}

}
