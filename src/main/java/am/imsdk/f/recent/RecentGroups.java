/*
 * Keeps an ordered list of group id strings for the current user and stores it through
 * CachedRecord, with the record's directory and key built from the user's uid. The constructor
 * takes the uid from UserMgr and loads the saved list only when that uid is positive.
 * `getInstance` and `resetInstance` share one instance, and `resetInstance` swaps in a freshly
 * loaded one. The public mutators return true only when the list actually changed. `toJson` and
 * `fromJson` read and write the uid and the list under "mUID" and "mGroupIDsList".
 */
package am.imsdk.f.recent;

import am.imsdk.media.ParamJudge;
import am.imsdk.filecache.CachedRecord;
import am.imsdk.user.UserMgr;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTTool;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RecentGroups extends CachedRecord {
	private long uid;
	private static volatile RecentGroups instance;
	/**
	 * Order matters: `insertGroupId` puts new ids at index 0, and every add path skips ids already
	 * present, so the list holds no duplicates unless `fromJson` reads them in.
	 */
	private ArrayList groupIds;
	
	public RecentGroups() {
		this.groupIds = new ArrayList();
		// With no user (uid <= 0) the uid stays 0 and nothing is loaded, so the instance starts
		// with an empty list.
		if (UserMgr.getInstance().getMyUid() <= 0) {
			return;
		}
		
		this.uid = UserMgr.getInstance().getMyUid();
		// The uid is assigned before `loadFromFile`, since `getDirParts` and `getKeyParts` are
		// built from it.
		loadFromFile();
	}
	
	public static RecentGroups getInstance() {
		// Double-checked locking: the volatile field makes a fully built instance visible to other
		// threads that skip the lock.
		if (instance == null) {
			synchronized (RecentGroups.class) {
				if (instance == null) {
					instance = new RecentGroups();
				}
			}
		}
		return instance;
	}
	
	/**
	 * An out-of-range index is logged and yields "" rather than throwing.
	 */
	private String getGroupId(int idx) {
		if (idx < 0) {
			DTLog.e("index < 0");
			return "";
		}
		
		if (idx >= this.groupIds.size()) {
			DTLog.e("index >= mGroupIDsList.size()");
			return "";
		}
		
		return (String)this.groupIds.get(idx);
	}
	
	private void setUid(long uid) {
		// A different uid drops the list, because the stored ids belonged to the previous user.
		if (this.uid != uid) {
			this.uid = uid;
			this.groupIds.clear();
		}
	}
	
	private boolean addGroupIds(ArrayList group_ids) {
		boolean has_update = false;
		
		if (group_ids.size() == 0) {
			return has_update;
		}
		
		Iterator i$ = group_ids.iterator();
		
		while (i$.hasNext()) {
			String group_id = (String)i$.next();
			
			// Only new ids are appended, in input order. For example, the list [a] with input [a,
			// b] becomes [a, b] and returns true.
			if (!this.groupIds.contains(group_id)) {
				this.groupIds.add(group_id);
				has_update = true;
			}
		}
		
		return has_update;
	}
	
	private boolean setGroupIds(ArrayList group_ids) {
		boolean has_update = false;
		
		if (group_ids.size() == 0 && this.groupIds.size() == 0) {
			return has_update;
		}
		
		// When the sizes are equal, the lists are compared position by position, and an equal list
		// returns false without changes. For example, [a, b] against [a, c] differs at index 1 and
		// is replaced. Ids past the first difference are not checked for legality.
		if (this.groupIds.size() == group_ids.size()) {
			for (int i = 0; i < group_ids.size(); i++) {
				if (!ParamJudge.isGroupIDLegal((String)group_ids.get(i))) {
					DTLog.e("!IMParamJudge.isGroupIDLegal(aryGroupIDs.get(i))," + "aryGroupIDs.get(i)=" + group_ids.get(i));
					return has_update;
				}
				
				if (!((String)group_ids.get(i)).equals(this.groupIds.get(i))) {
					has_update = true;
					break;
				}
			}
			
			if (!has_update) {
				return has_update;
			}
		}
		
		this.groupIds.clear();
		Iterator i$ = group_ids.iterator();
		
		while (i$.hasNext()) {
			String group_id = (String)i$.next();
			
			// A duplicate in the input stops the copy and returns false, leaving only the ids
			// copied before it.
			if (this.groupIds.contains(group_id)) {
				DTLog.e("mGroupIDsList.contains(groupID) groupID=" + group_id);
				return false;
			}
			
			this.groupIds.add(group_id);
		}
		
		has_update = true;
		
		return has_update;
	}
	
	private boolean appendGroupId(String group_id) {
		boolean has_update = false;
		
		if (!ParamJudge.isGroupIDLegal(group_id)) {
			DTLog.e("!IMParamJudge.isGroupIDLegal(groupID),groupID=" + group_id);
			return has_update;
		}
		
		// Unlike `insertGroupId`, this adds at the end of the list.
		if (group_id.length() == 0) {
			DTLog.e("groupID.length() == 0");
			return has_update;
		}
		
		if (this.groupIds.contains(group_id)) {
			return has_update;
		}
		
		this.groupIds.add(group_id);
		
		has_update = true;
		
		return has_update;
	}
	
	public static void resetInstance() {
		synchronized (RecentGroups.class) {
			// The new instance re-reads the uid from UserMgr and reloads from file, and the old
			// instance is discarded.
			instance = new RecentGroups();
		}
	}
	
	private boolean clearGroupIds() {
		boolean has_update = false;
		
		if (this.groupIds.size() == 0) {
			return has_update;
		}
		
		this.groupIds.clear();
		
		has_update = true;
		
		return has_update;
	}
	
	public ArrayList getGroupIds() {
		// Returns the live list, so changes made through it alter this record directly.
		return this.groupIds;
	}
	
	private long getUid() {
		return this.uid;
	}
	
	public boolean insertGroupId(String group_id) {
		boolean has_update = false;
		
		if (!ParamJudge.isGroupIDLegal(group_id)) {
			DTLog.e("!IMParamJudge.isGroupIDLegal(groupID),groupID=" + group_id);
			return has_update;
		}
		
		if (this.groupIds.contains(group_id)) {
			return has_update;
		}
		
		// Index 0 keeps the newest inserted id first.
		this.groupIds.add(0, group_id);
		
		has_update = true;
		
		return has_update;
	}
	
	public boolean removeGroupId(String group_id) {
		boolean has_update = false;
		
		if (!ParamJudge.isGroupIDLegal(group_id)) {
			DTLog.e("!IMParamJudge.isGroupIDLegal(groupID),groupID=" + group_id);
			return has_update;
		}
		
		if (this.groupIds.contains(group_id)) {
			this.groupIds.remove(group_id);
			has_update = true;
		}
		
		return has_update;
	}
	
	@Override
	public String getFileName() {
		return "IRG";
	}
	
	@Override
	public String[] getDirParts() {
		// The directory uses the encoded uid, while the key uses the plain decimal uid.
		return new String[] { "ITM", DTTool.getEncodedString(uid) };
	}
	
	@Override
	public String[] getKeyParts() {
		return new String[] { "IMTeamMsg", "" + this.uid };
	}
	
	@Override
	public String getRecordKey() {
		return "IMRecentGroups";
	}
	
	public boolean containsGroupId(String group_id) {
		boolean success = false;
		
		if (!ParamJudge.isGroupIDLegal(group_id)) {
			DTLog.e("!IMParamJudge.isGroupIDLegal(groupID),groupID=" + group_id);
			return success;
		}
		
		if (this.groupIds.contains(group_id)) {
			success = true;
		} else {
			success = false;
		}
		
		return success;
	}
	
	@Override
	public String toJson() throws JSONException {
		JSONObject data = new JSONObject();
		JSONArray grp_ary = new JSONArray(this.groupIds);
		
		data.put("mUID", this.uid);
		data.put("mGroupIDsList", grp_ary);
		
		return data.toString();
	}
	
	@Override
	public void fromJson(JSONObject jon) throws JSONException {
		if (jon == null) {
			return;
		}
		
		if (jon.has("mUID")) {
			this.uid = jon.getLong("mUID");
		}
		
		if (jon.has("mGroupIDsList")) {
			JSONArray grp_ary = jon.getJSONArray("mGroupIDsList");
			
			// An absent or empty array leaves the current list untouched instead of clearing it.
			if (grp_ary != null && grp_ary.length() > 0) {
				this.groupIds.clear();
				for (int i = 0; i < grp_ary.length(); ++i) {
					this.groupIds.add(grp_ary.getString(i));
				}
			}
		}
	}
	
	@Override
	public void onDeleted() {
		
	}
}
