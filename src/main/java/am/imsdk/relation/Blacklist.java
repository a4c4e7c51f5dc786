/*
 * Holds the logged-in user's blacklist as one shared instance, saved under the IB directory with
 * key IMBlacklist. The constructor reads the uid from UserMgr and restores saved data through
 * loadFromFile only when that uid is non-zero. toJson writes mUID, mUIDsList and
 * mCustomUserIDsList, and fromJson reads the same keys back into uid and the inherited uidList and
 * customUserIdList.
 */
package am.imsdk.relation;

import am.imsdk.media.BaseTeamInfo;
import am.imsdk.user.UserMgr;
import am.imsdk.t.DTTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地黑名单数据
 *
 */
public final class Blacklist extends BaseTeamInfo {
	/**
	 * Volatile so the unlocked first check in getInstance never sees a half-built object.
	 */
	private static volatile Blacklist instance = null;

	/** 此列表所属用户的UID */
	private long uid;
	
	public static Blacklist getInstance() {
        if (instance == null) {
        	synchronized (Blacklist.class) {
        		if (instance == null) {
        			instance = new Blacklist();
				}
			}
        }
        return instance;
    }
	
	/**
	 * 重置对象
	 */
	public static void resetInstance() {
		// Replaces the instance rather than clearing it, so the new one reads whatever uid UserMgr
		// reports now.
		synchronized (Blacklist.class) {
			instance = new Blacklist();
		}
	}
	
	public Blacklist() {
		uid = UserMgr.getInstance().getMyUid();
		if (uid != 0) {
			loadFromFile();
		}
	}
	
	@Override
	public String[] getDirParts() {
		return new String[]{"IB"};
	}

	@Override
	public String[] getKeyParts() {
		return new String[]{"IMBlacklist"};
	}

	@Override
	public void onDeleted() {
		
	}

	@Override
	public void fromJson(JSONObject jo) throws JSONException {
		if (jo != null) {
			if (jo.has("mUID")) {
				uid = jo.getLong("mUID");
			}
			
			if (jo.has("mUIDsList")) {
				JSONArray ja = jo.getJSONArray("mUIDsList");
				// An empty array keeps the current entries; only a non-empty one replaces them.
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
	public String getFileName() {
		return DTTool.getEncodedString(uid);
	}

	@Override
	public String getRecordKey() {
		// Decimal text of the uid, e.g. 1024 gives "1024".
		return "" + uid;
	}

	@Override
	public String toJson() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("mUID", uid);
		jo.put("mUIDsList", new JSONArray(uidList));
		jo.put("mCustomUserIDsList", new JSONArray(customUserIdList));
		
		return jo.toString();
	}
}
