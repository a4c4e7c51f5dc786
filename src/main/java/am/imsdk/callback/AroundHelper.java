package am.imsdk.callback;

import am.imsdk.action.around.AroundLoadMoreAction;
import am.imsdk.action.around.AroundSearchAction;
import am.imsdk.media.AroundUsersMgr;
import am.imsdk.user.UserInfo;
import am.imsdk.user.UserMgr;
import am.imsdk.t.DTLog;

import android.location.Location;
import android.location.LocationManager;

import imsdk.data.around.IMMyselfAround;

import java.util.ArrayList;

/**
 * Static entry points for nearby-user search, refresh and paging, plus reads of the cached
 * results.
 */
public final class AroundHelper
{
	private static ArrayList getAroundUsers()
	{
		return AroundUsersMgr.getInstance( ).getAroundUsers();
	}
	
	public static void searchAroundByLocation(final double aLatitude, final double aLongitude, final IMMyselfAround . OnAroundActionListener aListener)
	{
		// A new search resets the paging state and mode so that earlier end-of-list marks do not
		// block it.
		AroundUsersMgr.getInstance( ).setState(IMMyselfAround.State.Normal);
		AroundUsersMgr.getInstance( ).setMode(0);

		final AroundSearchAction to = new AroundSearchAction();
		to.latitude = aLatitude;
		to.longitude = aLongitude;
		to.failedListener = new AroundSearchFailureCallback(aListener);
		to.doneListener = new AroundSearchDoneCallback(aListener);
		// Search and refresh get a 200 timeout, paging gets 100, in whatever unit the action uses.
		to.timeout = 200L;
		to.begin();
	}
	
	/**
	 * Same as a location search but with no coordinates set, so the action's own defaults apply.
	 */
	public static void refreshAround(final IMMyselfAround . OnAroundActionListener aListener)
	{
		AroundUsersMgr.getInstance( ).setState(IMMyselfAround.State.Normal);
		AroundUsersMgr.getInstance( ).setMode(0);

		final AroundSearchAction to = new AroundSearchAction();
		to.failedListener = new AroundFailureCallback(aListener);
		to.doneListener = new AroundRefreshDoneCallback(aListener);
		to.timeout = 200L;
		to.begin();
	}
	
	public static void loadMoreAround(final IMMyselfAround . OnAroundActionListener aListener)
	{
		// After the end is reached, paging fails at once without a request; only a new search or
		// refresh resets it.
		if ( AroundUsersMgr.getInstance( ).getState() == IMMyselfAround.State.ReachEnd )
		{
			if ( aListener != null ) aListener.onFailure("Already Reach The End.");
		}
		else
		{
			AroundUsersMgr.getInstance( ).setState(IMMyselfAround.State.Normal);
			
			final AroundLoadMoreAction to = new AroundLoadMoreAction();
			to.failedListener = new AroundLoadMoreFailureCallback(aListener);
			to.doneListener = new AroundLoadMoreDoneCallback(aListener);
			to.timeout = 100L;
			to.begin();
		}
	}
	
	/**
	 * Out-of-range indexes return "" instead of throwing.
	 */
	public static String getAroundUid(final int aIndex)
	{
		final ArrayList aroundUsers = getAroundUsers();
		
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
		// Users with no cached info are logged and skipped, so the result may be shorter than the
		// list of ids.
		for ( String aroundUser : (ArrayList<String>) aroundUsers )
		{
			final UserInfo user = UserMgr.getInstance().getUserByCustomUserID(aroundUser);
			
			if ( user == null )
			{
				DTLog.e("userInfo == null");
				continue;
			}
			
			userInfos.add(user.getPublicInfo());
		}
		
		return userInfos;
	}
	
	public static Location getAroundLocation()
	{
		Location location = null;

		// A zero latitude or longitude counts as no location and gives null, so points on the
		// equator or the prime meridian also give null.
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
