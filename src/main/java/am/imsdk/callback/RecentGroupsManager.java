/*
 * Serves the recent-groups list and, for each group, its chat messages and unread count. Group IDs
 * come from RecentGroups. Histories come from TeamHistoryManager through groupHistory, which
 * validates the ID, parses it as a long and records lastError when anything is missing. Changes
 * post recentGroupsChanged, and the static observer forwards that event, or
 * IMMyRecentGroupsDataChanged, to the single data-changed listener.
 */
package am.imsdk.callback;

import am.imsdk.f.recent.RecentGroups;
import am.imsdk.f.teamhistory.TeamChatMsgHistory;
import am.imsdk.f.teamhistory.TeamHistoryManager;
import am.imsdk.media.ParamJudge;
import am.imsdk.team2.TeamMsg;
import am.imsdk.t.DTNotificationCenter;

import imsdk.data.IMSDK;
import imsdk.data.recentgroups.IMGroupChatMessage;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * 最近群组：RecentGroups 的列表，以及每个群聊天记录里的消息与未读数。
 */
public final class RecentGroupsManager {
	private static String lastError = "";
	/**
	 * One listener slot; each setter call replaces the previous listener.
	 */
	static IMSDK.OnDataChangedListener dataChangedListener;

	static {
		Observer observer = new Observer() {
			@Override
			public void update(Observable observable, Object data) {
				if (dataChangedListener != null) {
					dataChangedListener.onDataChanged();
				}
			}
		};
		// Recent-group changes are posted under both names.
		DTNotificationCenter.getInstance().addObserver("recentGroupsChanged", observer);
		DTNotificationCenter.getInstance().addObserver("IMMyRecentGroupsDataChanged", observer);
	}

	public static String getLastError() {
		return lastError;
	}

	public static void setDataChangedListener(IMSDK.OnDataChangedListener listener) {
		dataChangedListener = listener;
	}

	public static ArrayList getRecentGroups() {
		// Returned as a raw copy; this class casts the IDs to String wherever it reads them.
		return new ArrayList(RecentGroups.getInstance().getGroupIds());
	}

	public static boolean deleteRecentGroup(String groupID) {
		// The list is saved and the change posted only when the ID was actually present.
		if (!RecentGroups.getInstance().removeGroupId(groupID)) {
			lastError = "not a recent group";
			return false;
		}
		RecentGroups.getInstance().saveToFile();
		DTNotificationCenter.getInstance().postNotification("recentGroupsChanged");
		return true;
	}

	public static int getGroupMessageCount(String groupID) {
		TeamChatMsgHistory history = groupHistory(groupID);
		// Also returns 0 when the ID is invalid or the group has no history; lastError then tells
		// which case occurred.
		return history == null ? 0 : history.getKeyCount();
	}

	/**
	 * 群的第 index 条消息（0 为最新）；只有文本消息有 IMGroupChatMessage，其余为 null。
	 */
	public static IMGroupChatMessage getRecentGroupMessage(String groupID, int index) {
		TeamChatMsgHistory history = groupHistory(groupID);
		if (history == null) {
			return null;
		}
		// Bounds are checked against the key count. With 3 messages, indices 0 to 2 are valid and
		// 3 gives "Illegal Index".
		if (index < 0 || index >= history.getKeyCount()) {
			lastError = "Illegal Index";
			return null;
		}
		TeamMsg msg = history.getTeamMsg(index);
		return msg == null ? null : msg.initExtraData();
	}

	public static long getTotalUnreadCount() {
		long total = 0;
		// Groups without a history add nothing to the total, but still leave lastError set.
		for (Object groupID : RecentGroups.getInstance().getGroupIds()) {
			TeamChatMsgHistory history = groupHistory((String) groupID);
			if (history != null) {
				total += history.getUnreadCount();
			}
		}
		return total;
	}

	public static boolean clearUnreadCount(String groupID) {
		TeamChatMsgHistory history = groupHistory(groupID);
		if (history == null) {
			return false;
		}
		clear(history);
		DTNotificationCenter.getInstance().postNotification("recentGroupsChanged");
		return true;
	}

	public static boolean clearAllUnreadCounts() {
		for (Object groupID : RecentGroups.getInstance().getGroupIds()) {
			TeamChatMsgHistory history = groupHistory((String) groupID);
			if (history != null) {
				clear(history);
			}
		}
		DTNotificationCenter.getInstance().postNotification("recentGroupsChanged");
		return true;
	}

	private static TeamChatMsgHistory groupHistory(String groupID) {
		if (!ParamJudge.isValidGroupId(groupID)) {
			lastError = ParamJudge.getLastError();
			return null;
		}
		// Parsed only after ParamJudge has accepted the ID; Long.parseLong throws on a string that
		// is not a number.
		TeamChatMsgHistory history = TeamHistoryManager.getInstance().getChatHistory(Long.parseLong(groupID));
		if (history == null) {
			lastError = "no history for group " + groupID;
		}
		return history;
	}

	private static void clear(TeamChatMsgHistory history) {
		// Writes the file only when there is a count to clear.
		if (history.getUnreadCount() != 0) {
			history.setUnreadCount(0);
			history.saveToFile();
		}
	}
}
