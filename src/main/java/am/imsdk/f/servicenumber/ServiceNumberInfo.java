package am.imsdk.f.servicenumber;

import am.imsdk.filecache.CachedRecord;
import am.imsdk.t.DTTool;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cached record for one service number, stored under the ISNI dir in a file named after its uid.
 */
public final class ServiceNumberInfo extends CachedRecord {
	/** 服务号的UID */
	private long uid;
	/** 服务号的流水号 */
	private String serviceId;
	/** 服务号的昵称 */
	private String serviceName;
	/** 服务号的文件ID */
	private String serviceFileId;
	/** 服务号的描述 */
	private String serviceDesc;
	
	
	
	/**
	 * @return the uid
	 */
	public final long getUid() {
		return uid;
	}



	/**
	 * @param uid the uid to set
	 */
	public final void setUid(long uid) {
		this.uid = uid;
	}



	/**
	 * @param serviceId the serviceId to set
	 */
	public final void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}



	/* (non-Javadoc)
	 * @see am.imsdk.filecache.CachedRecord#fromJson(org.json.JSONObject)
	 */
	@Override
	public final void fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject == null) {
			return;
		}
		
		if (jsonObject.has("mUID")) {
			uid = jsonObject.getLong("mUID");
		}
		if (jsonObject.has("mServiceId")) {
			serviceId = jsonObject.getString("mServiceId");
		}
		if (jsonObject.has("mServiceName")) {
			serviceName = jsonObject.getString("mServiceName");
		}
		if (jsonObject.has("mServiceFileID")) {
			serviceFileId = jsonObject.getString("mServiceFileID");
		}
		if (jsonObject.has("mServiceDesc")) {
			serviceDesc = jsonObject.getString("mServiceDesc");
		}
	}



	/**
	 * @param serviceName the serviceName to set
	 */
	public final void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}



	/* (non-Javadoc)
	 * @see am.imsdk.filecache.CachedRecord#getDirParts()
	 */
	@Override
	public final String[] getDirParts() {
		String[] parts = { "ISNI" };
		return parts;
	}



	/**
	 * @param serviceFileId the serviceFileId to set
	 */
	public final void setServiceFileId(String serviceFileId) {
		this.serviceFileId = serviceFileId;
	}



	/* (non-Javadoc)
	 * @see am.imsdk.filecache.CachedRecord#getKeyParts()
	 */
	@Override
	public final String[] getKeyParts() {
		return new String[] { "IMServiceNumberInfo" }; 
	}



	/* (non-Javadoc)
	 * @see am.imsdk.filecache.CachedRecord#getFileName()
	 */
	@Override
	public final String getFileName() {
		return DTTool.getEncodedString(uid);
	}



	/**
	 * @param serviceDesc the serviceDesc to set
	 */
	public final void setServiceDesc(String serviceDesc) {
		this.serviceDesc = serviceDesc;
	}



	/* (non-Javadoc)
	 * @see am.imsdk.filecache.CachedRecord#getRecordKey()
	 */
	@Override
	public final String getRecordKey() {
		return String.valueOf(uid);
	}



	/* (non-Javadoc)
	 * @see am.imsdk.filecache.CachedRecord#toJson()
	 */
	@Override
	public final String toJson() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		
		jsonObject.put("mUID", uid);
		jsonObject.put("mServiceId", serviceId);
		jsonObject.put("mServiceName", serviceName);
		jsonObject.put("mServiceFileID", serviceFileId);
		jsonObject.put("mServiceDesc", serviceDesc);
		
		return jsonObject.toString();
	}



	/**
	 * @return the serviceId
	 */
	public final String getServiceId() {
		return serviceId;
	}



	/**
	 * @return the serviceName
	 */
	public final String getServiceName() {
		return serviceName;
	}



	/**
	 * @return the serviceFileId
	 */
	public final String getServiceFileId() {
		return serviceFileId;
	}



	/**
	 * @return the serviceDesc
	 */
	public final String getServiceDesc() {
		return serviceDesc;
	}



	/* (non-Javadoc)
	 * @see am.imsdk.filecache.CachedRecord#onDeleted()
	 */
	@Override
	public final void onDeleted() {
	}

}
