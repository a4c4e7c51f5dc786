/*
 * Holds the logged-in user's friends list as one shared instance, saved under the IFL directory
 * with key IMFriendsList. Construction takes the uid from UserMgr and calls loadFromFile only for
 * a non-zero uid, so with no user logged in the lists start as inherited. Serialization mirrors
 * fromJson: mUID, mUIDsList and mCustomUserIDsList round-trip into uid, uidList and
 * customUserIdList. addFriend turns a custom user ID into a uid via UserMgr before adding it.
 */
package am.imsdk.relation;

import am.imsdk.media.BaseTeamInfo;
import am.imsdk.user.UserMgr;
import am.imsdk.t.DTTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地好友数据
 *
 */
public class FriendsList extends BaseTeamInfo {
	/**
	 * Volatile so the unlocked first check in getInstance never sees a half-built object.
	 */
	private static volatile FriendsList instance = null;

	/** 此列表所属用户的UID */
	private long uid;
	
	public static FriendsList getInstance() {
        if (instance == null) {
        	synchronized (FriendsList.class) {
        		if (instance == null) {
        			instance = new FriendsList();
				}
			}
        }
        return instance;
    }
	
	/**
	 * 重置对象
	 */
	public static void resetInstance() {
		// Swaps in a fresh object under the class lock; callers still holding the old reference
		// keep seeing its lists.
		synchronized (FriendsList.class) {
			instance = new FriendsList();
		}
	}
	
	public FriendsList() {
		uid = UserMgr.getInstance().getMyUid();
		if (uid != 0) {
			loadFromFile();
		}
	}
	
	/**
	 * Adds the friend by the uid its custom user id maps to; false when no uid is known for it or it
	 * is already listed.
	 */
	public final boolean addFriend(String customUserID) {
		return addUid(UserMgr.getInstance().getUidByCustomUserID(customUserID));
	}

	@Override
	public final String[] getDirParts() {
		return new String[]{"IFL"};
	}

	@Override
	public final String[] getKeyParts() {
		return new String[]{"IMFriendsList"};
	}

	@Override
	public final void onDeleted() {
		
	}

	@Override
	public final void fromJson(JSONObject jo) throws JSONException {
		if (jo != null) {
			if (jo.has("mUID")) {
				uid = jo.getLong("mUID");
			}
			
			if (jo.has("mUIDsList")) {
				JSONArray ja = jo.getJSONArray("mUIDsList");
				// A missing key or an empty array leaves uidList as it was; otherwise the stored
				// array replaces it entirely, e.g. [5, 9] yields exactly 5 and 9.
				if (ja != null && ja.length() > 0) {
					uidList.clear();
					for (int i = 0; i < ja.length(); i++) {
						uidList.add(ja.getLong(i));
					}
				}
			}
			
			if (jo.has("mCustomUserIDsList")) {
				JSONArray ja = jo.getJSONArray("mCustomUserIDsList");
				if (ja != null && ja.length() > 0) {
					customUserIdList.clear();
					for (int i = 0; i < ja.length(); i++) {
						customUserIdList.add(ja.getString(i));
					}
				}
			}
		}
	}
	
	@Override
	public final String getFileName() {
		return DTTool.getEncodedString(uid);
	}

	@Override
	public final String getRecordKey() {
		return "" + uid;
	}

	@Override
	public final String toJson() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("mUID", uid);
		jo.put("mUIDsList", new JSONArray(uidList));
		jo.put("mCustomUserIDsList", new JSONArray(customUserIdList));
		
		return jo.toString();
	}
}
