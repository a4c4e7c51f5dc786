/*
 * Keeps, as one persisted singleton, the two-way binding between developer-side custom user IDs
 * and numeric uids, plus an in-memory list of loaded CustomerServiceInfo records. customUserIDs
 * maps the uid in decimal to its custom ID, and uids maps the custom ID back to the uid. parseInfo
 * is the main entry: it fills an info from server JSON, saves it, binds the pair and then saves
 * this manager. Both maps go to the single file "ICSM" in the same directory part as the info
 * files.
 */
package am.imsdk.customerservice;

import am.imsdk.t.DTLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import am.imsdk.filecache.CachedRecord;

public class CustomerServiceMgr extends CachedRecord
{
	private HashMap customUserIDs = new HashMap();
	private HashMap uids = new HashMap();
	private ArrayList infos = new ArrayList();

	public final void removeUID(long uid)
	{
		if (uid == 0) {
			DTLog.e("uid == 0");
			return;
		}

		// getInfo adds the record to infos on a miss, so for a positive uid the contains check
		// holds and the record's file is deleted.
		CustomerServiceInfo info = getInfo(uid);
		if (info != null) {
			if (infos.contains(info)) {
				infos.remove(info);
				info.deleteFromDisk();
			}
		}

		String strUID = String.valueOf(uid);
		// The custom ID is looked up before either entry is removed, because it is the key needed
		// to clear the reverse map.
		String customUserID = (String)customUserIDs.get(strUID);
		if (uids.containsKey(customUserID))
			uids.remove(customUserID);
		if (customUserIDs.containsKey(strUID))
			customUserIDs.remove(strUID);
	}

	public final long getUID(String customUserID)
	{
		long uid = 0L;
		if (uids.get(customUserID) != null) {
			// Going through String.valueOf and parseLong accepts the stored value whatever its
			// boxed type; an unbound custom ID returns 0.
			String strUID = String.valueOf(uids.get(customUserID));
			if ((strUID != null) && (strUID.length() > 0)) {
				uid = Long.parseLong(strUID);
			}
		}
		return uid;
	}

	public final long getUid(String customUserID)
	{
		return getUID(customUserID);
	}

	/**
	 * @param customUserID 开发者维护的用户ID
	 * @param uid 本系统维护的用户ID
	 */
	// 双向绑定
	public final void bindUID(String customUserID, long uid)
	{
		if ((customUserID == null) || (customUserID.length() == 0)) {
			DTLog.e("customUserID == null || customUserID.length() == 0");
			return;
		}
		if (uid == 0) {
			DTLog.e("uid == 0");
			return;
		}
		// When the uid is already bound, the existing custom ID is kept and the customUserID
		// argument is not written; only the reverse entry is set.
		String key = new StringBuilder(String.valueOf(uid)).toString();
		String value = (String)customUserIDs.get(key);
		if (value != null) {
			// Rejects a binding whose custom ID equals the uid's own decimal text, e.g. uid 7 with
			// custom ID "7".
			if (value.equals(key)){
				DTLog.e("value.equals(key) , value=" + value + " key=" + key);
				return;
			}

			customUserIDs.put(key, value);

			long tempUID = Long.parseLong(String.valueOf(uids.get(value)));

			if ((tempUID != 0L) && (tempUID != uid)) {
				DTLog.e("tempUID != uid");
				return;
			}
			uids.put(value, Long.valueOf(uid));
		} else {
			customUserIDs.put(key, customUserID);
			uids.put(customUserID, Long.valueOf(uid));
		}
	}

	public final CustomerServiceInfo getInfo(long uid)
	{
		if (uid <= 0L) {
			DTLog.e("uid <= 0");
			return null;
		}
		// Linear search over the loaded records. On a miss, a new record is loaded from disk and
		// appended, so any positive uid yields a non-null result.
		for (int i = 0; i < infos.size(); i++) {
			CustomerServiceInfo info = (CustomerServiceInfo)infos
					.get(i);
			if (info.getUID() == uid) {
				return info;
			}
		}

		CustomerServiceInfo info = new CustomerServiceInfo();
		info.setUID(uid);

		info.loadFromFile();

		infos.add(info);

		return info;
	}

	//解析 uid/cid/nickname/email/tel/v/fid
	public final CustomerServiceInfo parseInfo(JSONObject jsonObject)
	{
		if (jsonObject == null) {
			DTLog.e("jsonObject == null");
			return null;
		}

		CustomerServiceInfo result = null;
		try {
			//根据uid获取CustomerServiceInfo
			result = getInfo(jsonObject.getLong("uid"));
			//说明获取对象成功
			if (result != null) {
				// Fields are written and the record saved before binding, so bindUID sees the
				// normalized custom ID and skips an empty one.
				result.setCustomUserID(jsonObject.getString("cid"));
				result.setEmail(jsonObject.getString("email"));
				result.setNickName(jsonObject.getString("nickname"));
				result.setTelephone(jsonObject.getString("tel"));
				result.setVersion(jsonObject.getLong("v"));
				result.setMainPhotoID(jsonObject.getString("fid"));
				result.saveToFile();
				bindUID(result.getCustomUserID(), result.getUID());
				saveToFile();
				return result;
			}

			result = new CustomerServiceInfo();
			result.setUID(jsonObject.getLong("uid"));
			result.setCustomUserID(jsonObject.getString("cid"));
			result.setEmail(jsonObject.getString("email"));
			result.setNickName(jsonObject.getString("nickname"));
			result.setTelephone(jsonObject.getString("tel"));
			result.setVersion(jsonObject.getLong("v"));
			result.setMainPhotoID(jsonObject.getString("fid"));
		} catch (JSONException e) {
			e.printStackTrace();
			DTLog.e("jsonObject.get error! jsonObject=" + jsonObject);
		}
		if (result == null) {
			return null;
		}
		// Checks use the normalized getters: an empty cid, or a uid of 0 or below, discards the
		// record without saving it.
		if (result.getCustomUserID().length() == 0) {
			DTLog.e("result.getCustomUserID().length() == 0");
			return null;
		}
		if (result.getUID() == 0L) {
			DTLog.e("result.getUID() == 0");
			return null;
		}

		result.saveToFile();
		infos.add(result);
		customUserIDs.put(new StringBuilder(String.valueOf(result.getUID())).toString(),
				result.getCustomUserID());
		uids.put(result.getCustomUserID(), Long.valueOf(result.getUID()));

		saveToFile();

		return result;
	}

	public final ArrayList getCustomUserIDs()
	{
		// Returns a new list of every custom ID in the reverse map; changing the list does not
		// change the manager.
		ArrayList userids = new ArrayList();
		for (Iterator localIterator = uids.keySet().iterator(); localIterator.hasNext();) {
			String userid = (String)localIterator.next();
			userids.add(userid);
		}
		return userids;
	}

	public final String getCustomUserID(long uid)
	{
		String key = new StringBuilder(String.valueOf(uid)).toString();
		String customUserID = (String)this.customUserIDs.get(key);
		// On a map miss, falls back to the info record, which getInfo may load from disk. A uid of
		// 0 or below, or a record without a custom ID, gives "".
		if ((customUserID == null) || (customUserID.length() == 0)) {
			CustomerServiceInfo info = getInfo(uid);
			if ((info == null) || (info.getCustomUserID().length() == 0)) {
				return "";
			}
			return info.getCustomUserID();
		}
		return customUserID;
	}

	private static volatile CustomerServiceMgr instance = null;

	/**
	 * Swaps in a new manager that reads its state back from the file, dropping unsaved bindings
	 * and loaded records.
	 */
	private static void resetInstance()
	{
		synchronized(CustomerServiceMgr.class)
		{
			instance =new CustomerServiceMgr();
		}
	}


	public static CustomerServiceMgr getInstance()
	{
		if (instance == null) {
			synchronized (CustomerServiceMgr.class) {
				if (instance == null) {
					instance = new CustomerServiceMgr();
				}
			}
		}
		return instance;
	}

	// CachedRecord

	@Override
	public final String getFileName() {
		return "ICSM";
	}

	@Override
	public final String[] getDirParts() {
		return new String[] { "IPCSI" };
	}

	@Override
	public final String getRecordKey() {
		return "IMCustomerServiceMgr";
	}

	@Override
	public final String[] getKeyParts() {
		return new String[] { "IMPrivateCustomerServiceInfo" };
	}

	@Override
	public final void onDeleted() {
	}

	/**
	 * Field initializers run before this body, so the maps exist before loadFromFile runs.
	 */
	public CustomerServiceMgr() {
		loadFromFile();
	}

	@Override
	public final String toJson() throws JSONException {
		JSONObject jo = new JSONObject();

		JSONObject joCustomIDs = new JSONObject();
		// Keys are already decimal or custom-ID strings, so each map becomes a flat JSON object,
		// and uid values go out as numbers.
		for (Map.Entry entry : (Set<Map.Entry>) customUserIDs.entrySet()) {
			joCustomIDs.put((String)entry.getKey(), entry.getValue());
		}
		jo.put("mMapCustomUserIDs", joCustomIDs);

		JSONObject joUIDs = new JSONObject();
		for (Map.Entry entry : (Set<Map.Entry>) uids.entrySet()) {
			joUIDs.put((String) entry.getKey(), entry.getValue());
		}
		jo.put("mMapUIDs", joUIDs);

		return jo.toString();
	}

	@Override
	public final void fromJson(JSONObject jo) throws JSONException {
		if (jo != null) {
			// Entries are merged into the current maps rather than replacing them. getLong makes
			// every restored uid a Long, the same type bindUID stores.
			if (jo.has("mMapCustomUserIDs")) {
				JSONObject joCustomIDs = jo.getJSONObject("mMapCustomUserIDs");
				if ((joCustomIDs != null) && (joCustomIDs.length() > 0)) {
					Iterator<String> iter = joCustomIDs.keys();
					while (iter.hasNext()) {
						String key = iter.next();
						customUserIDs.put(key, joCustomIDs.getString(key));
					}
				}
			}

			if (jo.has("mMapUIDs")) {
				JSONObject joUIDs = jo.getJSONObject("mMapUIDs");
				if ((joUIDs != null) && (joUIDs.length() > 0)) {
					Iterator<String> iter = joUIDs.keys();
					while(iter.hasNext()) {
						String key = iter.next();
						uids.put(key, joUIDs.getLong(key));
					}
				}
			}
		}
	}
}
