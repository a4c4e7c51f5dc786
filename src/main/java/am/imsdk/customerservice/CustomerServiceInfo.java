/*
 * Caches one customer-service user's profile, keyed by its numeric uid, as a CachedRecord under
 * directory part "IPCSI". Setters and getters turn null or empty strings into "", so callers can
 * read the text fields without null checks. toJson and fromJson carry the fields under
 * "m"-prefixed keys. The file name comes from DTTool.getEncodedString(uid).
 */
package am.imsdk.customerservice;

import am.imsdk.t.DTLog;
import am.imsdk.t.DTTool;

import imsdk.data.customerservice.IMSDKCustomerService;

import org.json.JSONException;
import org.json.JSONObject;

import am.imsdk.filecache.CachedRecord;

public final class CustomerServiceInfo extends CachedRecord {

	private long uid;
	private String customUserID;
	private String nickName;
	private String email;
	private String telephone;
	private String mainPhotoID;
	private long version;



	/**
	 * Returns a new IMSDKCustomerService.IMCustomerServiceInfo built from this record.
	 */
	public final IMSDKCustomerService.IMCustomerServiceInfo buildDirPath() {
		return new IMSDKCustomerService.IMCustomerServiceInfo(this);
	}

	/**
	 * A uid of zero or below is logged and read as 0, so callers can treat 0 as having no uid.
	 */
	public final long getUID() {
		if (uid <= 0) {
			DTLog.e("mUID <= 0");
			return 0;
		}
		return uid;
	}

	public final void setUID(long uid) {
		this.uid = uid;
	}

	public final String getCustomUserID() {
		if ((customUserID == null) || (customUserID.length() == 0)) {
			customUserID = "";
		}
		return customUserID;
	}

	/**
	 * Stores "" for null input, so the getters return "" rather than null.
	 */
	public final void setCustomUserID(String customUserID) {
		this.customUserID = customUserID;
		if ((this.customUserID == null) || (this.customUserID.length() == 0)) {
			this.customUserID = "";
		}
	}

	public final String getNickName() {
		if ((nickName == null) || (nickName.length() == 0)) {
			nickName = "";
		}
		return nickName;
	}

	public final void setNickName(String nickName) {
		this.nickName = nickName;
		if ((this.nickName == null) || (this.nickName.length() == 0)) {
			this.nickName = "";
		}
	}

	public final String getEmail() {
		if ((email == null) || (email.length() == 0)) {
			email = "";
		}
		return email;
	}

	public final void setEmail(String email) {
		this.email = email;
		if ((this.email == null) || (this.email.length() == 0)) {
			this.email = "";
		}
	}

	private String getTelephone() {
		if ((telephone == null) || (telephone.length() == 0)) {
			telephone = "";
		}
		return telephone;
	}

	public final void setTelephone(String telephone) {
		this.telephone = telephone;
		if ((this.telephone == null) || (this.telephone.length() == 0)) {
			this.telephone = "";
		}
	}

	private String getMainPhotoID() {
		if ((mainPhotoID == null) || (mainPhotoID.length() == 0)) {
			mainPhotoID = "";
		}
		return mainPhotoID;
	}

	public final void setMainPhotoID(String mainPhotoID) {
		this.mainPhotoID = mainPhotoID;
		if ((this.mainPhotoID == null) || (this.mainPhotoID.length() == 0)) {
			this.mainPhotoID = "";
		}
	}

	public final long getVersion() {
		return version;
	}

	public final void setVersion(long version) {
		this.version = version;
	}

	// CachedRecord

	@Override
	public final String getFileName() {
		return DTTool.getEncodedString(uid);
	}

	@Override
	public final String[] getDirParts() {
		return new String[] { "IPCSI" };
	}

	@Override
	public final String getRecordKey() {
		// The record key is the uid in decimal, e.g. uid 42 gives "42", the same string form
		// CustomerServiceMgr uses as its map keys.
		return uid + "";
	}

	@Override
	public final String[] getKeyParts() {
		return new String[] { "IMPrivateCustomerServiceInfo" };
	}

	@Override
	public final void onDeleted() {
	}

	@Override
	public final String toJson() throws JSONException {
		// Writes the raw fields, not the getters. A string field that was never set is still null,
		// and JSONObject.put with a null value leaves that key out.
		JSONObject jo = new JSONObject();

		jo.put("mUID", uid);
		jo.put("mCustomUserID", customUserID);
		jo.put("mNickName", nickName);
		jo.put("mEmail", email);
		jo.put("mTelephone", telephone);
		jo.put("mMainPhotoID", mainPhotoID);
		jo.put("mVersion", version);

		return jo.toString();
	}

	@Override
	public final void fromJson(JSONObject jo) throws JSONException {
		if (jo != null) {
			// Each key is read only when it is present, so a partial object overwrites just those
			// fields. A non-numeric mUID or mVersion makes getLong throw JSONException.
			if (jo.has("mUID")) {
				uid = jo.getLong("mUID");
			}
			if (jo.has("mCustomUserID")) {
				customUserID = jo.getString("mCustomUserID");
			}
			if (jo.has("mNickName")) {
				nickName = jo.getString("mNickName");
			}
			if (jo.has("mEmail")) {
				email = jo.getString("mEmail");
			}
			if (jo.has("mTelephone")) {
				telephone = jo.getString("mTelephone");
			}
			if (jo.has("mMainPhotoID")) {
				mainPhotoID = jo.getString("mMainPhotoID");
			}
			if (jo.has("mVersion")) {
				version = jo.getLong("mVersion");
			}
		}
	}
}
