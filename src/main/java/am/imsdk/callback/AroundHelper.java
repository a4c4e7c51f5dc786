/*
 * Static entry points for the nearby-user search, built on the shared AroundUsersMgr singleton,
 * which holds the search state, mode, last location and found user ids. searchAroundByLocation and
 * refreshAround both reset the state to Normal and the mode to 0, then start a NearbyLocator; only
 * the first supplies coordinates. loadMoreAround starts a NearbyUserPager for the next page unless
 * the state is ReachEnd. Results reach the caller's listener through the fail and done handlers
 * set on each request. The getters read whatever the manager holds when they are called.
 */
package am.imsdk.callback;

import am.imsdk.nearby.NearbyLocator;
import am.imsdk.nearby.NearbyUserPager;
import am.imsdk.media.AroundUsersMgr;
import am.imsdk.user.UserInfo;
import am.imsdk.user.UserMgr;
import am.imsdk.t.DTLog;

import android.location.Location;
import android.location.LocationManager;

import imsdk.data.around.IMMyselfAround;

import java.util.ArrayList;

public final class AroundHelper
{
	private static ArrayList getAroundUsers()
	{
		return AroundUsersMgr.getInstance( ).getAroundUsers();
	}
	
	public static void searchAroundByLocation(final double aLatitude, final double aLongitude, final IMMyselfAround . OnAroundActionListener aListener)
	{
		AroundUsersMgr.getInstance( ).setState(IMMyselfAround.State.Normal);
		AroundUsersMgr.getInstance( ).setMode(0);

		final NearbyLocator to = new NearbyLocator();
		to.latitude = aLatitude;
		to.longitude = aLongitude;
		to.failListener = new AroundFailureHandler(aListener);
		to.doneEndListener = new AroundListFetchHandler(aListener);
		// Search and refresh get 200 seconds, paging gets 100.
		to.timeoutSeconds = 200L;
		to.start();
	}
	
	public static void refreshAround(final IMMyselfAround . OnAroundActionListener aListener)
	{
		AroundUsersMgr.getInstance( ).setState(IMMyselfAround.State.Normal);
		AroundUsersMgr.getInstance( ).setMode(0);

		final NearbyLocator to = new NearbyLocator();
		to.failListener = new AroundFailureCallback(aListener);
		to.doneEndListener = new AroundListSuccessHandler(aListener);
		to.timeoutSeconds = 200L;
		to.start();
	}
	
	public static void loadMoreAround(final IMMyselfAround . OnAroundActionListener aListener)
	{
		// In the ReachEnd state no request is started and the listener gets a failure message at
		// once.
		if ( AroundUsersMgr.getInstance( ).getState() == IMMyselfAround.State.ReachEnd )
		{
			if ( aListener != null ) aListener.onFailure("Already Reach The End.");
		}
		else
		{
			AroundUsersMgr.getInstance( ).setState(IMMyselfAround.State.Normal);
			
			final NearbyUserPager to = new NearbyUserPager();
			to.failListener = new AroundFailureForwarder(aListener);
			to.doneEndListener = new AroundListCountSuccessHandler(aListener);
			to.timeoutSeconds = 100L;
			to.start();
		}
	}
	
	public static String getAroundUid(final int aIndex)
	{
		final ArrayList aroundUsers = getAroundUsers();
		
		// An out-of-range index returns an empty string instead of throwing: index 3 on a list of
		// 3 gives "".
		if ( aIndex < 0 || aIndex >= aroundUsers.size() )
		{
			return "";
		}
		else
		{
			return String.valueOf(aroundUsers.get(aIndex));
		}
	}
	
	public static ArrayList getAroundUserInfos()
	{
		final ArrayList aroundUsers = getAroundUsers();
		
		final ArrayList userInfos = new ArrayList();
		// This is an unchecked cast, so every stored entry must be a String.
		for ( String aroundUser : (ArrayList<String>) aroundUsers )
		{
			final UserInfo user = UserMgr.getInstance().getUserByCustomUserID(aroundUser);
			
			// Users missing from UserMgr are logged and skipped. The result can therefore be
			// shorter than the around list, and its positions may not match the indexes used by
			// getAroundUid.
			if ( user == null )
			{
				DTLog.e("userInfo == null");
				continue;
			}
			
			// Collects each user's location, not the UserInfo itself.
			userInfos.add(user.getLocation());
		}
		
		return userInfos;
	}
	
	public static Location getAroundLocation()
	{
		Location location = null;

		// A coordinate of exactly 0.0 on either axis counts as no location and yields null. For
		// example, latitude 0.0 with longitude 30.5 returns null.
		if ( AroundUsersMgr.getInstance( ).getLatitude() != 0.0 && AroundUsersMgr.getInstance( ).getLongitude() != 0.0 )
		{
			location = new Location(LocationManager.GPS_PROVIDER);
			location.setLatitude(AroundUsersMgr.getInstance( ).getLatitude());
			location.setLongitude(AroundUsersMgr.getInstance( ).getLongitude());
		}

		return location;
	}
	
	public static IMMyselfAround.State getAroundState()
	{
		return AroundUsersMgr.getInstance( ).getState();
	}
}
