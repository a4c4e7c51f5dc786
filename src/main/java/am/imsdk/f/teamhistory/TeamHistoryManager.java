/*
 * Caches one chat history and one custom history per team id, in two lists, and creates and loads
 * a history from file the first time a team is asked for. Each lookup compares every cached entry
 * it passes with the current user's uid and returns null on a mismatch. `resetChatHistory` drops
 * the cached chat history of a team and loads a new one from file. The instance is a lazily
 * created singleton, and `resetInstance` replaces it with empty caches.
 */
package am.imsdk.f.teamhistory;

import am.imsdk.user.UserMgr;
import am.imsdk.t.DTLog;

import java.util.ArrayList;
import java.util.Iterator;

public final class TeamHistoryManager {
	private ArrayList chatHistories;
	private ArrayList customHistories;
	private static volatile TeamHistoryManager instance;
	
	private TeamHistoryManager() {
		this.chatHistories = new ArrayList();
		this.customHistories = new ArrayList();
	}
	
	private TeamChatMsgHistory getChatHistory(String team_id) {
		// A non-numeric string throws NumberFormatException from `Long.parseLong`.
		return getChatHistory(Long.parseLong(team_id));
	}
	
	public static TeamHistoryManager getInstance() {
		if (instance == null) {
			synchronized (TeamHistoryManager.class) {
				if (instance == null) {
					instance = new TeamHistoryManager();
				}
			}
		}
		return instance;
	}
	
	public static void resetInstance() {
		synchronized (TeamHistoryManager.class) {
			instance = new TeamHistoryManager();
		}
	}
	
	private TeamCustomMsgHistory getCustomHistory(long team_id) {
		Iterator iterator = this.customHistories.iterator();
		
		while (iterator.hasNext()) {
			TeamCustomMsgHistory history = (TeamCustomMsgHistory)iterator.next();
			// The uid check runs on every entry visited before the match. A single entry from
			// another user makes lookups return null until `resetInstance` clears the caches.
			if (history.getUid() != UserMgr.getInstance().getMyUid()) {
				DTLog.e("history.mUID != IMUsersMgr.getInstance().getMySelfUID(), history.mUID=" + history.getUid() + " " + "IMUsersMgr.getInstance().getMySelfUID()=" + UserMgr.getInstance().getMyUid());
				
				return null;
			}
			
			if (history.getTeamId() == team_id) {
				return history;
			}
		}
		
		// The constructor sets the uid, and the team id is set before `loadFromFile` because both
		// feed the directory and key.
		TeamCustomMsgHistory history = new TeamCustomMsgHistory();
		history.setTeamId(team_id);
		history.loadFromFile();
		this.customHistories.add(history);
		
		return history;
	}
	
	public TeamChatMsgHistory getChatHistory(long team_id) {
		Iterator iterator = this.chatHistories.iterator();

		while (iterator.hasNext()) {
			TeamChatMsgHistory history = (TeamChatMsgHistory)iterator.next();
			
			if (history.getUid() != UserMgr.getInstance().getMyUid()) {
				DTLog.e("history.mUID != IMUsersMgr.getInstance().getMySelfUID()," + "history.mUID=" + history.getUid() + " IMUsersMgr.getInstance().getMySelfUID()=" + UserMgr.getInstance().getMyUid());
				
				return null;
			}
			
			if (history.getTeamId() == team_id) {
				return history;
			}
		}
		
		TeamChatMsgHistory history = new TeamChatMsgHistory();
		history.setTeamId(team_id);
		history.loadFromFile();
		this.chatHistories.add(history);
		
		return history;
	}
	
	public TeamChatMsgHistory resetChatHistory(long team_id) {
		Iterator iterator = this.chatHistories.iterator();
		
		while (iterator.hasNext()) {
			TeamChatMsgHistory history = (TeamChatMsgHistory)iterator.next();
			
			if (history.getUid() != UserMgr.getInstance().getMyUid()) {
				DTLog.e("history.mUID != IMUsersMgr.getInstance().getMySelfUID()," + "history.mUID=" + history.getUid() + " IMUsersMgr.getInstance().getMySelfUID()=" + UserMgr.getInstance().getMyUid());
				
				return null;
			}
			
			if (history.getTeamId() == team_id) {
				// Breaking right after `remove` stops the iterator from being used on the modified
				// list, which would throw ConcurrentModificationException.
				this.chatHistories.remove(history);
				break;
			}
		}
		
		// The new object holds only what `loadFromFile` reads. Changes kept only in the dropped
		// object's memory are not carried over.
		TeamChatMsgHistory history = new TeamChatMsgHistory();
		history.setTeamId(team_id);
		history.loadFromFile();
		this.chatHistories.add(history);
		
		return history;
	}
}
