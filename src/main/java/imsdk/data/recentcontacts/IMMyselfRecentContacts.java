/*
 * Static access to the recent-contacts list and its unread counts; each call forwards to
 * RecentContactsManager and returns its value, and getLastError gives the manager's last error
 * text.
 */
package imsdk.data.recentcontacts;

import am.imsdk.callback.RecentContactsManager;

import imsdk.data.IMSDK;

import java.util.ArrayList;

public final class IMMyselfRecentContacts {
	
	/**
	 * The no-argument overload clears unread counts for every contact, the other clears only the
	 * given user's.
	 */
	public static boolean clearUnreadChatMessage() {
		
		return RecentContactsManager.clearAllUnreadCounts();
	}
	
	public static boolean clearUnreadChatMessage(String customUserID) {
		
		return RecentContactsManager.clearUnreadCount(customUserID);
	}
	
	public static String getLastError() {
		
		return RecentContactsManager.getLastError();
	}
	
	public static long getUnreadChatMessageCount() {

		return RecentContactsManager.getTotalUnreadCount();
	}
	
	public static long getUnreadChatMessageCount(String customUserID) {
		
		return RecentContactsManager.getUnreadCount(customUserID);
	}
	
	/**
	 * Looks a contact up by list index rather than by user ID.
	 */
	public static String getUser(int listIndex) {
		
		return RecentContactsManager.getRecentContact(listIndex);
	}

	@SuppressWarnings("rawtypes")
	public static ArrayList getUsersList() {
		
		return RecentContactsManager.getRecentContacts();
	}

	public static boolean removeUser(String customUserID) {
		
		return RecentContactsManager.deleteRecentContact(customUserID);
	}
	
	public static void setOnDataChangedListener(IMSDK.OnDataChangedListener onDataChangedListener) {
		
		RecentContactsManager.setDataChangedListener(onDataChangedListener);
	}

}
