/*
 * Holds a service account's uid, id, name, avatar file ID and description. The string fields start
 * as empty strings and the setters store whatever is passed, null included, so the getters return
 * non-null only until a setter is given null.
 */
package imsdk.data.customerservice;

/**
 * 服务号信息:uid、服务号ID、名称、头像文件ID、描述。
 */
public final class IMServiceNumberInfo {
	/**
	 * Zero until setUid is called.
	 */
	private long uid;
	private String serviceId = "";
	private String serviceName = "";
	private String serviceFileID = "";
	private String serviceDesc = "";

	public final long getUid() {
		return uid;
	}

	public final void setUid(long uid) {
		this.uid = uid;
	}

	public final String getServiceId() {
		return serviceId;
	}

	public final void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public final String getServiceName() {
		return serviceName;
	}

	public final void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public final String getServiceFileID() {
		return serviceFileID;
	}

	public final void setServiceFileID(String serviceFileID) {
		this.serviceFileID = serviceFileID;
	}

	public final String getServiceDesc() {
		return serviceDesc;
	}

	public final void setServiceDesc(String serviceDesc) {
		this.serviceDesc = serviceDesc;
	}
}
