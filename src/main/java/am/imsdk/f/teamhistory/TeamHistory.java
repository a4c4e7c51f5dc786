/*
 * Holds one team's ordered list of message keys together with the uid, team id and unread count,
 * and stores them as JSON through CachedRecord. A key takes one of three forms: "R_<id>", "S_<id>"
 * for a sent message with a server id, or a bare client send time for a sent message without an id
 * yet. New keys go in at index 0. A client-time key is later replaced in place by its "S_" key
 * once the id is known. `getTeamMsg` turns a key back into a TeamMsg through TeamMsgManager, and
 * subclasses supply the storage names, which are null here.
 */
package am.imsdk.f.teamhistory;

import am.imsdk.filecache.CachedRecord;
import am.imsdk.team2.TeamMsg;
import am.imsdk.team2.TeamMsgManager;
import am.imsdk.t.DTLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamHistory extends CachedRecord {
	private long uid;
	private long teamId;
	private long unreadCount;
	private java.util.ArrayList msgKeys;
	
	public TeamHistory() {
		this.msgKeys = new java.util.ArrayList();
	}
	
	/**
	 * Scans from the end and skips prefixed keys, parsing the rest as times. The first key from
	 * the end that matches is rewritten in place. For example, ["S_9", "500"] with time 500 and id
	 * 42 becomes ["S_9", "S_42"]; with no match, "S_42" is put at index 0.
	 */
	private void replaceClientKey(long client_send_time, long msg_id) {
		for (int i = this.msgKeys.size() - 1; i >= 0; i--) {
			String msg_key = (String)this.msgKeys.get(i);
			
			if (msg_key.startsWith("R_") || msg_key.startsWith("S_")) continue;
			
			long cst = Long.parseLong(msg_key);
			if (cst == client_send_time) {
				this.msgKeys.remove(i);
				this.msgKeys.add(i, "S_" + msg_id);
				return;
			}
		}
		
		this.msgKeys.add(0, "S_" + msg_id);
	}
	
	public final TeamMsg getTeamMsg(int idx) {
		TeamMsg msg = null;
		
		// Only the upper bound is checked here. An id or time of 0 also yields null.
		if (idx >= this.msgKeys.size()) {
			DTLog.e("index >= mAryTeamMsgKeys.size()");
			return msg;
		}
		
		String msg_key = String.valueOf(this.msgKeys.get(idx));
		
		if (msg_key.startsWith("R_")) {
			// `substring(2)` strips the two-character prefix before parsing the id.
			long msg_id = Long.parseLong(msg_key.substring(2));
			
			if (msg_id == 0) {
				DTLog.e("msgID == 0");
				return msg;
			}
			
			msg = TeamMsgManager.getInstance().createRecvMsg(this.teamId, msg_id);
		} else if (msg_key.startsWith("S_")) {
			long msg_id = Long.parseLong(msg_key.substring(2));
			
			if (msg_id == 0) {
				DTLog.e("msgID == 0");
				return msg;
			}
			
			msg = TeamMsgManager.getInstance().loadMsg(this.teamId, msg_id);
		} else {
			long client_send_time = Long.parseLong(msg_key);
			
			if (client_send_time == 0) {
				DTLog.e("clientSendTime == 0");
				return msg;
			}
			
			msg = TeamMsgManager.getInstance().createSendMsg(this.teamId, client_send_time);
		}
		
		return msg;
	}
	
	public final String getNewMsgNotificationKey() {
		// A team id of 0 means unset, and "" is returned instead of a key.
		if (this.teamId == 0L) {
			DTLog.e("mTeamID == 0");
			return "";
		}
		
		return "newTeamMsgNotificationKey:" + this.teamId;
	}
	
	public final void addRecallKey(long recalled_msg_id) {
		this.msgKeys.add(0, "R_" + recalled_msg_id);
	}
	
	public final void updateMsgKey(TeamMsg msg) {
		if (msg.getClientSendTime() == 0L) {
			DTLog.e("teamMsg.mClientSendTime == 0");
			return;
		}
		
		// Works like `replaceClientKey`, but takes the time and id from the message. A message
		// with no id leaves the keys unchanged.
		if (msg.getMsgId() != 0L) {
			for (int i = this.msgKeys.size() - 1; i >= 0; i--) {
				String msg_key = (String)this.msgKeys.get(i);
				
				if (msg_key.startsWith("R_") || msg_key.startsWith("S_")) continue;
				
				long client_send_time = Long.parseLong(msg_key);
				if (client_send_time == msg.getClientSendTime()) {
					this.msgKeys.remove(i);
					this.msgKeys.add(i, "S_" + msg.getMsgId());
					return;
				}
			}
			
			this.msgKeys.add(0, "S_" + msg.getMsgId());
		} else {
			DTLog.e("teamMsg.mMsgID == 0");
		}
	}
	
	@Override
	public String[] getDirParts() {
		// The base class supplies no storage names. Subclasses return the directory, key and file
		// name.
		return null;
	}
	
	public final void setUid(long u) {
		this.uid = u;
	}
	
	@Override
	public String[] getKeyParts() {
		return null;
	}
	
	@Override
	public String getFileName() {
		return null;
	}
	
	public final void setTeamId(long i) {
		this.teamId = i;
	}
	
	@Override
	public String getRecordKey() {
		return null;
	}
	
	public final void setUnreadCount(long c) {
		this.unreadCount = c;
	}
	
	@Override
	public final String toJson() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		
		JSONArray aryTeamMsg = new JSONArray(this.msgKeys);
		jsonObject.put("mUID", this.uid);
		jsonObject.put("mTeamID", this.teamId);
		jsonObject.put("mUnreadMessageCount", this.unreadCount);
		jsonObject.put("mAryTeamMsgKeys", aryTeamMsg);
		
		return jsonObject.toString();
	}
	
	@Override
	public final void fromJson(JSONObject jsonobject) throws JSONException {
		if (jsonobject == null) return;
		
		if (jsonobject.has("mUID")) {
			this.uid = jsonobject.getLong("mUID");
		}
		
		if (jsonobject.has("mTeamID")) {
			this.teamId = jsonobject.getLong("mTeamID");
		}
		
		if (jsonobject.has("mUnreadMessageCount")) {
			this.unreadCount = jsonobject.getLong("mUnreadMessageCount");
		}
		
		if (!jsonobject.has("mAryTeamMsgKeys")) return;
		
		JSONArray aryMsgKeys = jsonobject.getJSONArray("mAryTeamMsgKeys");
		
		// An absent or empty array keeps the keys already in memory.
		if (aryMsgKeys == null || aryMsgKeys.length() <= 0) return;
		
		this.msgKeys.clear();
		
		for (int i = 0; i < aryMsgKeys.length(); i++) {
			this.msgKeys.add(aryMsgKeys.getString(i));
		}
	}
	
	public final int indexOfMsg(TeamMsg msg) {
		// The key form is chosen the same way keys are written: "R_" plus the id for a received
		// message, "S_" plus the id for a sent one with an id, otherwise the bare client send
		// time. The result is -1 when the key is absent.
		return msg.isReceived() ? this.msgKeys.indexOf("R_" + msg.getMsgId()) : msg.getMsgId() != 0L ? this.msgKeys.indexOf("S_" + msg.getMsgId()) : this.msgKeys.indexOf("" + msg.getClientSendTime());
	}
	
	public final void addClientSendTimeKey(long client_send_time) {
		this.msgKeys.add(0, "" + client_send_time);
	}
	
	@Override
	public final void onDeleted() {
		
	}
	
	public final int getKeyCount() {
		return this.msgKeys.size();
	}
	
	public final long getUid() {
		return this.uid;
	}
	
	public final long getTeamId() {
		return this.teamId;
	}
	
	public final long getUnreadCount() {
		return this.unreadCount;
	}
	
	/**
	 * Returns the live list, so edits made through it change this history directly.
	 */
	public final java.util.ArrayList getMsgKeys() {
		return this.msgKeys;
	}
}
