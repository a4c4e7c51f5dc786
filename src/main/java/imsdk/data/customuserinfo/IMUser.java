/*
 * Holds a user's custom ID, position, photo file ID and nickname. The strings start empty and the
 * setters store what they get, null included.
 */
package imsdk.data.customuserinfo;

/**
 * 用户属性:自定义用户ID、位置、头像文件ID、昵称。取值时的快照,不随之后的更新变化。
 */
public final class IMUser {
	private String customUserID = "";
	/**
	 * Latitude and longitude are plain doubles, 0.0 until set; nothing checks their range.
	 */
	private double latitude;
	private double longitude;
	private String mainPhotoFileID = "";
	private String nickname = "";

	public final String getCustomUserID() {
		return customUserID;
	}

	public final void setCustomUserID(String customUserID) {
		this.customUserID = customUserID;
	}

	public final double getLatitude() {
		return latitude;
	}

	public final void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public final double getLongitude() {
		return longitude;
	}

	public final void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public final String getMainPhotoFileID() {
		return mainPhotoFileID;
	}

	public final void setMainPhotoFileID(String mainPhotoFileID) {
		this.mainPhotoFileID = mainPhotoFileID;
	}

	public final String getNickname() {
		return nickname;
	}

	public final void setNickname(String nickname) {
		this.nickname = nickname;
	}
}
