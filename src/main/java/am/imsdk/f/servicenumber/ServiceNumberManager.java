/*
 * Keeps one process-wide registry of service numbers: a list of ServiceNumberInfo records plus two
 * maps that link each uid to its custom user id and back, persisted through CachedRecord as a
 * single manager file. Server JSON enters through addFromJson, which builds an info, saves it,
 * swaps it into the list with updateInfo and refreshes both maps. Lookups by uid go through
 * getOrCreateInfo, which loads records that aren't in memory from their own files. toJson and
 * fromJson store only the two maps, so the info list is rebuilt from per-uid files as records are
 * requested.
 */
package am.imsdk.f.servicenumber;

import am.imsdk.filecache.CachedRecord;
import am.imsdk.t.DTLog;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceNumberManager extends CachedRecord {
	/** uid => customUserID */
	private HashMap<String, String> customIdByUid = new HashMap<String, String>();
	/** customUserID => uid */
	private HashMap<String, Long> uidByCustomId = new HashMap<String, Long>();
	/** 服务号列表 **/
	private ArrayList<ServiceNumberInfo> infos = new ArrayList<ServiceNumberInfo>();
	/**
	 * volatile so the double-checked getInstance never hands another thread a partly built
	 * instance.
	 */
	private static volatile ServiceNumberManager instance = null;
	
	/**
	 * 服务号单例
	 * @return 服务号单例
	 */
	public static ServiceNumberManager getInstance() {
		if (instance == null) {
			synchronized (ServiceNumberManager.class) {
				if (instance == null) {
					instance = new ServiceNumberManager();
				}
			}
		}
		return instance;
	}
	
	
	/**
	 * 添加服务号
	 * @param jsonObject 服务号的json对象
	 */
	private ServiceNumberInfo addFromJson(JSONObject jsonObject) {
		
		if (jsonObject == null) {
			DTLog.w("jsonObject == null");
			return null;
		}
		
		// 设置服务号资料
		ServiceNumberInfo info = null;
		// If a getter throws partway, the fields set before the failure are kept, and the info is
		// still saved and registered below.
		try {
			info = new ServiceNumberInfo();
			
			if (jsonObject.has("uid")) {
				info.setUid(jsonObject.getLong("uid"));
			}
			
			if (jsonObject.has("snname")) {
				info.setServiceName(jsonObject.getString("snname"));
			}
			
			if (jsonObject.has("cid")) {
				info.setServiceId(jsonObject.getString("cid"));
			}
			
			if (jsonObject.has("fid")) {
				info.setServiceFileId(jsonObject.getString("fid"));
			}
			
			if (jsonObject.has("desc")) {
				info.setServiceDesc(jsonObject.getString("desc"));
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			DTLog.e("jsonObject.get error! jsonObject=" + jsonObject);
		}
		info.saveToFile();
		
		// 添加到列表
		updateInfo(info);
		
		// refresh customID info
		customIdByUid.put(String.valueOf(info.getUid()), info.getServiceId());
		// Both maps are refreshed together when a service id is present, so a lookup in either
		// direction sees the same pair; a duplicate uid or service id overwrites the earlier mapping.
		if (info.getServiceId() != null) {
			uidByCustomId.put(info.getServiceId(), info.getUid());
		}
		
		// save manager to file
		saveToFile();
		
		return info;
	}
	
	/**
	 * Removes one service number from memory and disk: its info file, its list entry and both map
	 * entries; the manager file is not rewritten here, so the map change reaches disk only when a
	 * later saveToFile runs.
	 */
	private void removeByUid(long uid) {
		// 1. delete record from disk and list
		if (0 == uid) {
			DTLog.e("uid == 0");
			return;
		}
		// For a uid not yet listed this loads a fresh info and appends it, only for the loop below
		// to take it out again; it returns null only for a negative uid.
		ServiceNumberInfo info = getOrCreateInfo(uid);

		if (info != null) {
			info.deleteFromDisk();
		}
		
		for (ServiceNumberInfo snInfo : infos) {
			if (snInfo.getUid() == uid) {
				// Breaking right after the removal avoids continuing to iterate a list that was
				// just modified; only the first entry with this uid is removed.
				infos.remove(snInfo);
				break;
			}
		}

		// 2. delete from custom and uid map
		String uidKey = String.valueOf(uid);
		// The custom id must be read before the uid entry is removed, because it is the key into
		// the reverse map.
		String customKey = customIdByUid.get(uidKey);
		if (uidByCustomId.containsKey(customKey)) {
			uidByCustomId.remove(customKey);
		}
		
		if (customIdByUid.containsKey(uidKey)) {
			customIdByUid.remove(uidKey);
		}
	}
	
	/**
	 * 重置服务号
	 */
	private static void resetInstance() {
		// Replaces the singleton with an empty manager; the old maps and list are dropped, not
		// cleared, so anyone holding the old reference keeps seeing them.
		synchronized (ServiceNumberManager.class) {
			instance = new ServiceNumberManager();
		}
	}
	
	/**
	 * 刷新服务号信息
	 * @return 服务号信息
	 */
	private ArrayList<ServiceNumberInfo> refreshInfos() {
		// remove invalid infos
		Map<String, Long> invalidCustomIds = new HashMap<String, Long>();

		Set<String> keySet = uidByCustomId.keySet();
		for (String customId : keySet) {
			ServiceNumberInfo info = getOrCreateInfo(uidByCustomId.get(customId));
			if (info != null) {
				if (!infos.contains(info)) {
					infos.add(info);
				}
			} else {
				invalidCustomIds.put(customId, uidByCustomId.get(customId));
			}
		}
		
		// Removal waits until after the loop because removing from uidByCustomId while iterating
		// its key set would break that iteration.
		if (invalidCustomIds.size() > 0) {
			keySet = invalidCustomIds.keySet();
			for (String customId : keySet) {
				uidByCustomId.remove(customId);
				customIdByUid.remove(invalidCustomIds.get(customId));
			}
		}
		
		return infos;
	}

	/**
	 * 根据流水号获取UID
	 * @param customID 服务号流水号
	 * @return UID，如果未获取到返回0
	 */
	public final long getUid(String customID) {
		long uid = 0;	
		String key;
		
		// no uid mapped for this customID
		if (uidByCustomId.get(customID) != null) {
			// The stored Long is turned into text and parsed back, so a stored 1001 yields 1001;
			// an unmapped id yields 0.
			key = String.valueOf(uidByCustomId.get(customID));
		} else {
			return uid;
		}
		
		if ((key != null) && (key.length() > 0)) {
			uid = Long.parseLong(key);
		}
		
		return uid;
	}
	
	/**
	 * 根据UID获取服务号信息
	 * @param uid 服务号UID
	 * @return 服务号信息
	 */
	public final ServiceNumberInfo getOrCreateInfo(long uid) {
		
		// Zero and negative uids are rejected, so callers get null only in this case; every
		// positive uid yields an info.
		if (uid <= 0) {
			DTLog.e("uid <= 0");
			return null;
		}

		for (ServiceNumberInfo info : infos) {
			if (info.getUid() == uid) {
				return info;
			}
		}
		
		// A uid with no file yet still gets an info with only its uid set, and that info stays in
		// the list from then on.
		ServiceNumberInfo ret = new ServiceNumberInfo();
		ret.setUid(uid);
		ret.loadFromFile();

		// add to list
		infos.add(ret);

		return ret;
	}

	/**
	 * 更新服务号信息
	 * @param info 服务号信息
	 */
	public final void updateInfo(ServiceNumberInfo info) {
		// The new info is always appended, so a replaced record moves to the last position.
		for (ServiceNumberInfo records : infos) {
			if (records.getUid() == info.getUid()) {
				infos.remove(records);
				break;
			}
		}	
		infos.add(info);
	}

	/**
	 * 设置服务号的自定义用户ID
	 * @param customUserID 自定义用户ID
	 * @param uid 服务号UID
	 */
	public final void setCustomUserId(String customUserID, long uid) {
		// Only the in-memory maps change; nothing is written to file here. Both entries for these
		// keys are overwritten, but a reverse entry from an earlier custom id of the same uid
		// remains.
		if ((customUserID == null) || customUserID.length() == 0) {
			DTLog.e("customUserID == null || customUserID.length() == 0");
			return;
		}
		
		if (0 == uid) {
			DTLog.e("uid == 0");
			return;
		}
		
		customIdByUid.put(String.valueOf(uid), customUserID);
		uidByCustomId.put(customUserID, uid);
	}

	/* (non-Javadoc)
	 * @see am.imsdk.filecache.CachedRecord#fromJson(org.json.JSONObject)
	 */
	@Override
	public final void fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject == null) {
			return;
		}
		
		// Entries are merged into the existing maps rather than replacing them; an absent or empty
		// section leaves that map untouched.
		if (jsonObject.has("mMapCustomUserIDs")) {
			JSONObject j = jsonObject.getJSONObject("mMapCustomUserIDs");
			if (j != null && j.length() > 0) {
				Iterator<String> iterator = j.keys();
				while (iterator.hasNext()) {
					String key = iterator.next();
					customIdByUid.put(key, j.getString(key));
				}
			}
		}
		
		if (jsonObject.has("mMapUIDs")) {
			JSONObject j = jsonObject.getJSONObject("mMapUIDs");
			if (j != null && j.length() > 0) {
				Iterator<String> iterator = j.keys();
				while (iterator.hasNext()) {
					String key = iterator.next();
					uidByCustomId.put(key, j.getLong(key));
				}
			}
		}
	}

	/**
	 * 根据UID获取自定义用户ID
	 * @param uid 服务号UID
	 * @return 自定义用户ID
	 */
	public final String getCustomUserId(long uid) {
		// A cached id is returned only while the uid's info still has a non-empty service id;
		// otherwise the result is an empty string even if a mapping exists. When nothing is
		// cached, the info's service id is used and written into both maps, e.g. uid 7 with
		// service id "s7" caches 7 to "s7" and "s7" to 7.
		String key = String.valueOf(uid);
		String customID = customIdByUid.get(key);
		if ((customID == null) || (customID.length() == 0)) {
			ServiceNumberInfo info = getOrCreateInfo(uid);
			if ((info != null) && (!TextUtils.isEmpty(info.getServiceId()))) {
				customID = info.getServiceId();
				customIdByUid.put(key, customID);
				uidByCustomId.put(customID, uid);
			} else {
				customID = "";
			}
		} else {
			ServiceNumberInfo info = getOrCreateInfo(uid);
			if ((info == null) || (TextUtils.isEmpty(info.getServiceId()))) {
				customID = "";
			}
		}
		
		return customID;
	}
	
	@Override
	public final String[] getDirParts() {
		String[] parts = { "ISNI" };
		return parts;
	}

	@Override
	public final String[] getKeyParts() {
		return new String[] { "IMServiceNumberInfo" };
	}

	/**
	 * A fixed name, unlike ServiceNumberInfo whose file name is derived from its uid, so there is
	 * one manager file in the shared "ISNI" directory.
	 */
	@Override
	public final String getFileName() {
		return "ISNM";
	}

	@Override
	public final String getRecordKey() {
		return "IMServiceNumberMgr";
	}

	/* (non-Javadoc)
	 * @see am.imsdk.filecache.CachedRecord#toJson()
	 */
	@Override
	public final String toJson() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		
		JSONObject jsonItem = new JSONObject();
		// Each map becomes a JSON object keyed by its map keys; the uids in mMapUIDs are written
		// as numbers and read back with getLong.
		Set<Map.Entry<String, String>> entries = customIdByUid.entrySet();
		for (Map.Entry<String, String> entry : entries) {
			jsonItem.put(entry.getKey(), entry.getValue());
		}
		jsonObject.put("mMapCustomUserIDs", jsonItem);
		
		jsonItem = new JSONObject();
		Set<Map.Entry<String, Long>> items = uidByCustomId.entrySet();
		for (Map.Entry<String, Long> entry : items) {
			jsonItem.put(entry.getKey(), entry.getValue());
		}
		jsonObject.put("mMapUIDs", jsonItem);
		
		return jsonObject.toString();
	}

	@Override
	public final void onDeleted() {

	}
}
