/*
 * Reads a user's custom ID, latitude and longitude by looking up the stored uid in UserMgr on
 * every call, so this class caches none of those values.
 */
package imsdk.data;

import am.imsdk.user.UserInfo;
import am.imsdk.user.UserMgr;
import am.imsdk.t.DTLog;

public final class IMUserLocation {
	public IMUserLocation(long mUID) {
		this.mUID = mUID;
	}
	private long mUID = 0;
	
	
	public final String getCustomUserID(){
		String rString = "";
		UserInfo userInfo = UserMgr.getInstance().getUser(mUID);
		// If UserMgr has no entry for the uid, each getter logs a warning and returns its default:
		// an empty string here, or 0 for the coordinates.
		if(userInfo == null){
			DTLog.w("userInfo == null");
			return rString;
		}
		rString = userInfo.getCustomUserID();
		return rString;
	}
	
	public final double getLatitude(){
		double latitude = 0;
		UserInfo userInfo = UserMgr.getInstance().getUser(mUID);
		if(userInfo == null){
			DTLog.w("userInfo == null");
			return latitude;
		}
		latitude = userInfo.getLatitude();
		return latitude;
	}
	
	public final double getLongitude(){
		double longitude = 0;
		UserInfo userInfo = UserMgr.getInstance().getUser(mUID);
		if(userInfo == null){
			DTLog.w("userInfo == null");
			return longitude;
		}
		longitude = userInfo.getLongitude();
		return longitude;
	}
	
}
