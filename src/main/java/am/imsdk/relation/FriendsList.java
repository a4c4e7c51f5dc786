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
	private static volatile FriendsList instance = null;
	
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
		synchronized (FriendsList.class) {
			instance = new FriendsList();
		}
	}
	
	public FriendsList() {
		uid = UserMgr.buildDirPath().getMyUid();
		if (uid != 0) {
			loadFromFile();
		}
	}
	
	@Override
	public final String[] getTypeNames() {
		return new String[]{"IFL"};
	}

	@Override
	public final String[] getClassNames() {
		return new String[]{"IMFriendsList"};
	}

	@Override
	public final void release() {
		
	}

	@Override
	public final void fromJson(JSONObject jo) throws JSONException {
		if (jo != null) {
			if (jo.has("mUID")) {
				uid = jo.getLong("mUID");
			}
			
			if (jo.has("mUIDsList")) {
				JSONArray ja = jo.getJSONArray("mUIDsList");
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
	public final String getEncodedId() {
		return DTTool.getEncodedString(uid);
	}

	@Override
	public final String getIdText() {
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
