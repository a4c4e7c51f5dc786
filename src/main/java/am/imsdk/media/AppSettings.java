/*
 * Holds app-wide settings and last-login state in one lazily created object, stored and restored
 * as JSON under fixed keys through the CachedRecord overrides. toJson writes every field, and
 * fromJson reads back only the keys that are present, so fields with no key keep their current
 * values. Setters and getters change and read the object in memory only. reset swaps in a fresh
 * default object, which callers reach through getInstance.
 */
package am.imsdk.media;

import am.imsdk.filecache.CachedRecord;

import org.json.JSONException;
import org.json.JSONObject;

public class AppSettings extends CachedRecord
{
	/**
	 * Volatile so that the double-checked locking in getInstance never hands another thread a
	 * half-built object; reset replaces it under the same lock.
	 */
	private static volatile AppSettings instance;
	private long customerServiceVersion;
	private int clientDataVersion;
	private long customerServiceUID;
	private long setupId;
	private String appKey = "";
	private String lastLoginCustomUserId;
	private String lastLoginPassword;
	/**
	 * Stays true unless a stored record carries mAutoLogin as false or setAutoLogin changes it.
	 */
	private boolean autoLogin = true;
	private String oneKeyLoginCustomUserId;
	private String oneKeyLoginPassword;
	private long lastLoginUid;
	private String lastLoginHttptoken;
	
	/**
	 * The first null check skips the lock once the object exists. The second, inside the lock,
	 * stops two racing threads from each creating their own object.
	 */
	public static AppSettings getInstance()
	{
		if (instance == null)
			synchronized (AppSettings.class)
			{
				if (instance == null)
					instance = new AppSettings();
			}
		return instance;
	}

	/**
	 * Builds nothing itself; it returns the same object as getInstance.
	 */
	public static AppSettings buildDirPath()
	{
		return getInstance();
	}

	/**
	 * Callers that already hold the old object keep using it, and the new one has default values
	 * until fromJson is applied to it.
	 */
	public static void reset()
	{
		synchronized (AppSettings.class)
		{
			instance = new AppSettings();
			return;
		}
	}

	@Override
	public final String getRecordKey()
	{
		return "IMAppSettings";
	}

	/**
	 * With no key or directory parts, the record is identified only by getRecordKey and
	 * getFileName.
	 */
	@Override
	public final String[] getKeyParts()
	{
		return null;
	}

	@Override
	public final String getFileName()
	{
		return "IAS";
	}

	@Override
	public final String[] getDirParts()
	{
		return null;
	}

	@Override
	public final void fromJson(JSONObject jsonObject)
			throws JSONException
		{
			// A null object leaves every field unchanged.
			if (jsonObject == null)
				return;

			// Fields are assigned in this order. If getInt, getLong or getBoolean throws
			// JSONException for a value it cannot convert, the fields above it are already updated
			// and the ones below are not.
			if (jsonObject.has("mAppKey"))
				this.appKey = jsonObject.getString("mAppKey");

			if (jsonObject.has("mClientDataVersion"))
				this.clientDataVersion = jsonObject.getInt("mClientDataVersion");

			if (jsonObject.has("mCustomerServiceUID"))
				this.customerServiceUID = jsonObject.getLong("mCustomerServiceUID");

			if (jsonObject.has("mSetupID"))
				this.setupId = jsonObject.getLong("mSetupID");

		    if (jsonObject.has("mLastLoginCustomUserID"))
				this.lastLoginCustomUserId = jsonObject
					.getString("mLastLoginCustomUserID");

			if (jsonObject.has("mLastLoginPassword"))
				this.lastLoginPassword = jsonObject.getString("mLastLoginPassword");

			if (jsonObject.has("mAutoLogin"))
				this.autoLogin = jsonObject.getBoolean("mAutoLogin");

			if (jsonObject.has("mOneKeyLoginCustomUserID"))
				this.oneKeyLoginCustomUserId = jsonObject
					.getString("mOneKeyLoginCustomUserID");

			if (jsonObject.has("mOneKeyLoginPassword"))
				this.oneKeyLoginPassword = jsonObject
					.getString("mOneKeyLoginPassword");

			if (jsonObject.has("mCustomerServiceVersion"))
				this.customerServiceVersion = jsonObject
					.getLong("mCustomerServiceVersion");

			if (jsonObject.has("mLastLoginUid"))
				this.lastLoginUid = jsonObject.getLong("mLastLoginUid");

			if(jsonObject.has("mLastLoginHttptoken"))
				this.lastLoginHttptoken = jsonObject.getString("mLastLoginHttptoken");
		}

	@Override
	public final void onDeleted()
	{
	}

	@Override
	public final String toJson()
		throws JSONException
	{
		// org.json drops a key whose value is put as null, so unset string fields are left out.
		// Reading that record back then keeps whatever value the field already had.
		JSONObject localJSONObject = new JSONObject();
		localJSONObject.put("mAppKey", this.appKey);
		localJSONObject.put("mClientDataVersion", this.clientDataVersion);
		localJSONObject.put("mCustomerServiceUID", this.customerServiceUID);
		localJSONObject.put("mSetupID", this.setupId);
		localJSONObject.put("mLastLoginCustomUserID",
				this.lastLoginCustomUserId);
		localJSONObject.put("mLastLoginPassword", this.lastLoginPassword);
		localJSONObject.put("mAutoLogin", this.autoLogin);
		localJSONObject.put("mOneKeyLoginCustomUserID",
				this.oneKeyLoginCustomUserId);
		localJSONObject.put("mOneKeyLoginPassword", this.oneKeyLoginPassword);
		localJSONObject.put("mCustomerServiceVersion",
				this.customerServiceVersion);
		localJSONObject.put("mLastLoginUid", this.lastLoginUid);
		localJSONObject.put("mLastLoginHttptoken", this.lastLoginHttptoken);
		return localJSONObject.toString();
	}

	private void setAutoLogin(boolean autoLogin)
	{
		this.autoLogin = autoLogin;
	}

	private String getOneKeyLoginCustomUserId()
	{
		return this.oneKeyLoginCustomUserId;
	}

	private String getOneKeyLoginPassword()
	{
		return this.oneKeyLoginPassword;
	}

	public final void setLastLoginUid(long lastLoginUid) {
		this.lastLoginUid = lastLoginUid;
	}
	public final void setLastLoginHttptoken(String lastLoginHttptoken) {
		this.lastLoginHttptoken = lastLoginHttptoken;
	}

	public final void setLastLoginPassword(String lastLoginPassword) {
		this.lastLoginPassword = lastLoginPassword;
	}
	
	public final void setOneKeyLoginPassword(String oneKeyLoginPassword) {
		this.oneKeyLoginPassword = oneKeyLoginPassword;
	}

	public final void setOneKeyLoginCustomUserId(String oneKeyLoginCustomUserId) {
		this.oneKeyLoginCustomUserId = oneKeyLoginCustomUserId;
	}

	public final void setLastLoginCustomUserId(String lastLoginCustomUserId) {
		this.lastLoginCustomUserId = lastLoginCustomUserId;
	}
	public final void setSetupId(long setupId) {
		this.setupId = setupId;
	}
	public final void setCustomerServiceUid(long customerServiceUID)
	{
		this.customerServiceUID = customerServiceUID;
	}

	public final long getLastLoginUid() {
		return this.lastLoginUid;
	}

	public final String getLastLoginHttptoken() {
		return this.lastLoginHttptoken;
	}

	public final String getLastLoginPassword() {
		return this.lastLoginPassword;
	}


	/**
	 * Stored as clientDataVersion and saved under the mClientDataVersion key; getDataVersion reads
	 * the same field.
	 */
	public final void setDataVersion(int clientDataVersion)
	{
		this.clientDataVersion = clientDataVersion;
	}

	public final String getLastLoginCustomUserId() {
		return this.lastLoginCustomUserId;
	}

	public final void setCustomerServiceVersion(long customerServiceVersion) {
		this.customerServiceVersion = customerServiceVersion;
	}

	public final boolean isAutoLogin() {
		return this.autoLogin;
	}

	public final void setAppKey(String appKey)
	{
		this.appKey = appKey;
	}

	public final long getSetupId() {
		return this.setupId;
	}

	public final String getAppKey() {
		return this.appKey;
	}

	public final int getDataVersion() {
		return this.clientDataVersion;
	}

	public final long getCustomerServiceUid() {
		return this.customerServiceUID;
	}

	public final long getCustomerServiceVersion() {
		return this.customerServiceVersion;
	}
}
