package imsdk.data.around;

import am.imsdk.callback.AroundHelper;
import am.imsdk.media.AroundUsersMgr;
import am.imsdk.user.UserInfo;
import am.imsdk.user.UserMgr;
import am.imsdk.t.DTLog;

import android.location.Location;

import imsdk.data.IMUserLocation;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * IMMyselfAround
 *
 */
public final class IMMyselfAround {

	/**
	 * 
	 *@英文描述:Get the location list of the users around myself，please call after update method or nextPage.
	 *@中文描述:获取我自己周围的用户的位置列表，请在update方法或nextPage之后调用。
	 *@return nearby users location
	 *@return 附近用户的位置
	 */
	public static ArrayList getAllUserLocations(){
		// The manager's list holds custom user IDs, which the loop below casts to String.
		ArrayList users = AroundUsersMgr.getInstance().getUserList();
		
		ArrayList rLocations = new ArrayList();
		
		Iterator it = users.iterator();
		while (it.hasNext()) {
			String customUserID = (String) it.next();
			UserInfo userInfo = UserMgr.getInstance().getUserByCustomUserID(customUserID);
			// IDs with no UserInfo are skipped. The result can be shorter than getUsersCount(),
			// and its indexes may not line up with getUser(position).
			if(userInfo == null){
				DTLog.e("userInfo == null");
				continue;
			}
			else {
				IMUserLocation location = userInfo.getLocation();
				rLocations.add(location);
			}
		}
		
		return rLocations;
	}
	
	/**
	 * 
	 *@英文描述:Get the list of the users around myself，please call after update method or nextPage.
	 *@中文描述:获取我自己周围的用户列表，请在update方法或nextPage之后调用。
	 *@return nearby users
	 *@return 附近用户 
	 *
	 */
	public static ArrayList getAllUsers(){
		// Reflects whatever AroundUsersMgr holds after the last update or nextPage.
		return AroundUsersMgr.getInstance().getUserList();
	}
	
	/**
	 * 
	 *@英文描述:Return the last known location, or null if it is not known.
	 *@中文描述:返回最后已知的位置，未知时返回null。
	 *@return The latest Location
	 *@return  最新的位置
	 *
	 */
	public static Location getLastKnownLocation(){
		Location rLocation = null;
		// A coordinate of exactly 0 on either axis counts as unknown. A real position on the
		// equator or the prime meridian therefore yields null.
		if(AroundUsersMgr.getInstance().getLatitude()==0 || AroundUsersMgr.getInstance().getLongitude()==0)
		{
			return rLocation;
		}
		// The provider name is always "gps", whatever the source of the stored coordinates.
		rLocation = new Location("gps");
		rLocation.setLatitude(AroundUsersMgr.getInstance().getLatitude());
		rLocation.setLongitude(AroundUsersMgr.getInstance().getLongitude());
        return rLocation;
	}
	
	/**
	 * 
	 *@英文描述:Returns whether the current is performing operations
	 *@中文描述:返回当前是否正在进行的操作
	 *@return current status
	 *@return 当前的状态
	 *
	 */
	public static State getState(){
		return AroundUsersMgr.getInstance().getState();
	}
	
	/**
	 * 
	 *@英文描述:Gets the user at a particular position of the list, or an empty string if the position is out of range.
	 *@中文描述:获取列表中特定位置的用户，位置超出范围时返回空字符串。
	 *@param position locate
	 *@param position 定位
	 *@return user
	 *@return 用户
	 *
	 */
	public static String getUser(int position){
		String user_id = "";
		ArrayList users = AroundUsersMgr.getInstance().getUserList();
		// A negative or too-large index returns "" instead of throwing. A null entry would be
		// returned as the string "null" by String.valueOf.
		if(position >= 0 && position < users.size()){
			user_id = String.valueOf(users.get(position));
		}
		return user_id;
	}
	
	/**
	 * 
	 *@英文描述:Returns the number of users nearby
	 *@中文描述:返回附近用户的数量
	 *@return The number of users nearby
	 *@return  在附近用户的数量
	 *
	 */	
	public static int getUsersCount(){
		// Counts every listed ID, including ones getAllUserLocations would skip.
		return AroundUsersMgr.getInstance().getUserList().size();
	}
	/**
	 * 
	 *@英文描述:Update the users around.
	 *@中文描述:更新周围的用户。
	 *
	 */
	public static void update(OnAroundActionListener listener){
		AroundHelper.refreshAround(listener);
	}
	
	/**
	 * 
	 *@英文描述:Update the users around by the given latitude and longitude.
	 *@中文描述:根据传入的经纬度更新周围的用户。
	 *@param latitude  latitude
	 *@param latitude  纬度
	 *@param longitude longitude 
	 *@param longitude  经度 
	 *
	 */
	public static void update(double latitude, double longitude, OnAroundActionListener listener){
		AroundHelper.searchAroundByLocation(latitude, longitude, listener);
	}
	
	/**
	 * 
	 *@英文描述:Load the next page.
	 *@中文描述:加载下一页。
	 *
	 */
	public static void nextPage(OnAroundActionListener listener){
		AroundHelper.loadMoreAround(listener);
	}
	public static interface OnAroundActionListener{
		public void onSuccess(ArrayList usersCIDList);
		public void onFailure(String errorMsg);
	}
	/**
	 * 
	 *@英文描述:Record for IMMyselfAround Status
	 *@中文描述:IMMyselfAround状态记录
	 *
	 */
	public static enum State {
		/**
		 * Codes run 0 to 3 in declaration order, so here getValue() equals ordinal().
		 */
		Normal(0x00), Updating(0x01), Paging(0x02),ReachEnd(0x03);

		private final int value;

		State(int value) {
			this.value = value;
		}

		public final int getValue() {
			return this.value;
		}
	}
}
