/*
 * Serves the recent-contacts list and each contact's unread count. The list lives in
 * PrivateRecentContacts, and the counts live in each contact's UserMsgHistory from HistoryManager.
 * Clearing a count saves that history and posts the list's changed event, which the static
 * observer passes to the single data-changed listener. Every lookup that needs one contact goes
 * through contactHistory, which records lastError for invalid IDs and for IDs that are not recent
 * contacts.
 */
package am.imsdk.callback;

import am.imsdk.history.HistoryManager;
import am.imsdk.history.PrivateRecentContacts;
import am.imsdk.history.UserMsgHistory;
import am.imsdk.media.ParamJudge;
import am.imsdk.t.DTNotificationCenter;

import imsdk.data.IMSDK;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * 最近联系人：PrivateRecentContacts 的列表，以及每个联系人聊天记录里的未读数。
 */
public final class RecentContactsManager {
	private static String lastError = "";
	/**
	 * One listener slot; each setter call replaces the previous listener.
	 */
	static IMSDK.OnDataChangedListener dataChangedListener;

	static {
		DTNotificationCenter.getInstance().addObserver(PrivateRecentContacts.getChangedEventName(), new Observer() {
			@Override
			public void update(Observable observable, Object data) {
				if (dataChangedListener != null) {
					dataChangedListener.onDataChanged();
				}
			}
		});
	}

	public static String getLastError() {
		return lastError;
	}

	public static void setDataChangedListener(IMSDK.OnDataChangedListener listener) {
		dataChangedListener = listener;
	}

	public static ArrayList getRecentContacts() {
		// A copy, so the caller can change the returned list without touching the stored one.
		return new ArrayList<String>(PrivateRecentContacts.getInstance().getCustomUserIdList());
	}

	public static String getRecentContact(int index) {
		// Only negative indices are rejected here; an index past the end goes straight to
		// PrivateRecentContacts.
		if (index < 0) {
			lastError = "Illegal Index";
			return "";
		}
		return PrivateRecentContacts.getInstance().getCustomUserIdAt(index);
	}

	public static boolean deleteRecentContact(String customUserID) {
		if (!ParamJudge.isValidCustomUserId(customUserID)) {
			lastError = ParamJudge.getLastError();
			return false;
		}
		if (!PrivateRecentContacts.getInstance().removeCustomUserId(customUserID)) {
			lastError = "not a recent contact";
			return false;
		}
		return true;
	}

	/**
	 * 联系人的未读消息数；非法ID或不在最近联系人中时为 0，并记下 lastError。
	 */
	public static long getUnreadCount(String customUserID) {
		UserMsgHistory history = contactHistory(customUserID);
		return history == null ? 0 : history.getUnreadCount();
	}

	public static long getTotalUnreadCount() {
		long total = 0;
		for (String customUserID : PrivateRecentContacts.getInstance().getCustomUserIdList()) {
			// Sums every listed contact's count; for example, counts of 2, 0 and 5 give 7.
			total += HistoryManager.getInstance().getHistory(customUserID).getUnreadCount();
		}
		return total;
	}

	public static boolean clearUnreadCount(String customUserID) {
		UserMsgHistory history = contactHistory(customUserID);
		if (history == null) {
			return false;
		}
		clear(history);
		// Posted even when the count was already zero, so listeners fire on every successful call.
		DTNotificationCenter.getInstance().postNotification(PrivateRecentContacts.getChangedEventName());
		return true;
	}

	public static boolean clearAllUnreadCounts() {
		for (String customUserID : PrivateRecentContacts.getInstance().getCustomUserIdList()) {
			clear(HistoryManager.getInstance().getHistory(customUserID));
		}
		// Always returns true and always notifies, even when the list is empty.
		DTNotificationCenter.getInstance().postNotification(PrivateRecentContacts.getChangedEventName());
		return true;
	}

	private static UserMsgHistory contactHistory(String customUserID) {
		if (!ParamJudge.isValidCustomUserId(customUserID)) {
			lastError = ParamJudge.getLastError();
			return null;
		}
		if (!PrivateRecentContacts.getInstance().contains(customUserID)) {
			lastError = "not a recent contact";
			return null;
		}
		return HistoryManager.getInstance().getHistory(customUserID);
	}

	private static void clear(UserMsgHistory history) {
		// Skips the write when there is nothing to clear, so a history file is saved only when its
		// count actually changes.
		if (history.getUnreadCount() != 0) {
			history.setUnreadCount(0);
			history.saveToFile();
		}
	}
}
