/*
 * Keeps one process-wide cache of per-contact message histories, split into regular and custom
 * histories, each found by the opposite party's custom user ID. A lookup scans the matching list.
 * On a miss it builds a new history stamped with the current user's uid from UserMgr, calls
 * loadFromFile, appends it and returns it. Later lookups for the same ID then return that same
 * object. resetHistory forces a fresh object for one contact, and resetInstance drops every cached
 * history at once.
 */
package am.imsdk.history;

import am.imsdk.user.UserMgr;

import java.util.ArrayList;
import java.util.Iterator;

public final class HistoryManager {
    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built manager to other
     * threads.
     */
    private static volatile HistoryManager instance;

    private ArrayList historyList = new ArrayList();
    private ArrayList customHistoryList = new ArrayList();

    private HistoryManager() {

    }

    public static HistoryManager getInstance() {
        if (instance == null) {
            synchronized (HistoryManager.class) {
                if (instance == null) {
                    instance = new HistoryManager();
                }
            }
        }
        return instance;
    }

    /**
     * Replaces the singleton unconditionally; callers still holding the old instance keep that
     * object's cached histories.
     */
    public static void resetInstance() {
        synchronized (HistoryManager.class) {
            instance = new HistoryManager();
        }
    }

    public final UserMsgHistory getHistory(String customUserID) {
        Iterator iterator = historyList.iterator();
        do {
            if (!iterator.hasNext())
                break;
            UserMsgHistory history = (UserMsgHistory) iterator.next();
            if (history.getOppositeCustomUserID().equals(customUserID))
                return history;
        } while (true);
        UserMsgHistory history = new UserMsgHistory();
        history.setUid(UserMgr.getInstance().getMyUid());
        history.setOppositeCustomUserID(customUserID);
        history.loadFromFile();
        historyList.add(history);
        return history;
    }

    /**
     * Removes only the first cached entry for the ID, then builds, loads and caches a new history,
     * so state held only by the old object is dropped.
     */
    public final UserMsgHistory resetHistory(String customUserID) {
        int i = 0;
        do {
            if (i >= historyList.size())
                break;
            UserMsgHistory history = (UserMsgHistory) historyList.get(i);
            if (history.getOppositeCustomUserID().equals(customUserID)) {
                historyList.remove(i);
                break;
            }
            i++;
        } while (true);
        UserMsgHistory history = new UserMsgHistory();
        history.setUid(UserMgr.getInstance().getMyUid());
        history.setOppositeCustomUserID(customUserID);
        history.loadFromFile();
        historyList.add(history);
        return history;
    }

    public final UserCustomMsgHistory getCustomHistory(String customUserID) {
        Iterator iterator = customHistoryList.iterator();
        do {
            if (!iterator.hasNext())
                break;
            UserCustomMsgHistory customMsgHistory = (UserCustomMsgHistory) iterator.next();
            if (customMsgHistory.getOppositeCustomUserID().equals(customUserID))
                return customMsgHistory;
        } while (true);
        UserCustomMsgHistory customMsgHistory = new UserCustomMsgHistory();
        customMsgHistory.setUid(UserMgr.getInstance().getMyUid());
        customMsgHistory.setOppositeCustomUserID(customUserID);
        customMsgHistory.loadFromFile();
        customHistoryList.add(customMsgHistory);
        return customMsgHistory;
    }
}
