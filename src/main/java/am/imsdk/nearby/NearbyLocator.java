/*
 * Finds the device's coordinates, asks the server for the first page of nearby users, fetches
 * profile data for those users who lack it, and then publishes the uid list and coordinates to
 * AroundUsersMgr. validate must pass first, and it obtains the LocationManager that steps 1 and 2
 * use, but only when the coordinates are not preset. Step 1 starts location updates. Step 2 falls
 * back to cached locations and sends the nearby-users request. Step 3 sends batched profile
 * requests, and their replies are counted down in pendingBatches.
 */
package am.imsdk.nearby;

import am.dtsocket.core.app.env.DTAppEnv;
import am.imsdk.action.Action;
import am.imsdk.cmd.around.NearbyUsersRequest;
import am.imsdk.cmd.user.UserInfoBatchRequest;
import am.imsdk.media.AroundUsersMgr;
import am.imsdk.media.SdkInitManager;
import am.imsdk.t.DTLog;
import am.imsdk.user.UserInfo;
import am.imsdk.user.UserMgr;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.text.TextUtils;

import imsdk.data.IMMyself.LoginStatus;
import imsdk.data.around.IMMyselfAround.State;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NearbyLocator extends Action
{
	/**
	 * Set only in validate, and only when either coordinate is 0.0; steps 1 and 2 use it only in
	 * that same case.
	 */
	LocationManager locationManager;

	/**
	 * A caller may set both coordinates beforehand; a 0.0 in either counts as unknown and triggers
	 * a lookup, so a point on the equator or the prime meridian is looked up again.
	 */
	public double latitude;
	public double longitude;

	private Location lastLocation;

	/**
	 * 查询到的用户ID
	 */
	ArrayList<Long> userIds = new ArrayList<Long>();

	/**
	 * Number of profile batch replies still awaited in step 3; PendingBatchListener decrements it
	 * and calls finish once it is zero or below.
	 */
	int pendingBatches = 0;

	/**
	 * 默认构造方法
	 */
	public NearbyLocator()
	{
		stepCount = 3;
	}

	@Override
	public final void runStep(int step)
	{
		switch(step)
		{
			case 1:
				{
					// Both coordinates are already known, so the location lookup is skipped.
					if(this.latitude != 0.0 && this.longitude != 0.0)
					{
						nextStep();
						break;
					}

					Criteria criteria = new Criteria();
					criteria.setAccuracy(Criteria.ACCURACY_COARSE);
					criteria.setAltitudeRequired(false);
					criteria.setCostAllowed(true);
					criteria.setPowerRequirement(Criteria.POWER_LOW);
					criteria.setBearingRequired(false);
					criteria.setSpeedRequired(false);

					String provider = locationManager.getBestProvider(criteria, true);

					// No enabled provider matched the criteria, so gps is preferred when the GPS
					// setting is on, then network, then the first provider listed.
					if(provider == null)
					{
						List<String> allProviders = locationManager.getAllProviders();

						if(allProviders != null)
						{
							for(int i = 0; i < allProviders.size(); ++i)
							{
								DTLog.ii("provider[" + i + "]=" + allProviders.get(i));
							}

							if(isGpsEnabled(DTAppEnv.getContext())
								&& allProviders.contains("gps"))
							{
								provider = "gps";
							}
							else if(allProviders.contains("network"))
							{
								provider = "network";
							}
							else if(allProviders.size() > 0)
							{
								provider = allProviders.get(0);
							}
						}
					}

					DTLog.ii("provider=" + provider);

					lastLocation = locationManager.getLastKnownLocation(provider);

					LocationUpdateListener listener = new LocationUpdateListener(this);

					// network updates are requested every 3000 ms and any other provider every
					// 2000 ms, both with no minimum distance.
					if(!provider.equals("network"))
					{
						locationManager.requestLocationUpdates(provider, 2000, 0.0f, listener);
					}
					else
					{
						locationManager.requestLocationUpdates(
								"network", 3000, 0.0f, listener);
					}

					// Step 1 does not advance by itself on this path; the listener and the
					// scheduled task both hold this locator.
					DTAppEnv.postDelayed(10,
							new LocationTimeoutTask(this, listener));
				}
				break;
			case 2:
				{
					DTLog.d("Step2");

					// Cached locations are tried in this order: gps, then network, then the first
					// enabled provider with a cached fix; a location taken in step 1 is replaced
					// by the gps lookup here.
					if(this.latitude == 0.0 || this.longitude == 0.0)
					{
						lastLocation = locationManager
								.getLastKnownLocation("gps");

						// 取得上次已知的位置
						if(lastLocation != null)
						{
							this.latitude = lastLocation.getLatitude();
							this.longitude = lastLocation.getLongitude();
						}

						// 取得上次已知的位置
						if(this.latitude == 0.0 || this.longitude == 0.0)
						{
							lastLocation = locationManager
									.getLastKnownLocation("network");

							if(lastLocation != null)
							{
								this.latitude = lastLocation.getLatitude();
								this.longitude = lastLocation.getLongitude();
							}
						}

						// 如果GPS和网络定位都没有获得位置信息，则从其他可用的定位来源取位置信息
						if(lastLocation == null)
						{
							List<String> providers = locationManager.getProviders(true);
							Location bestLocation = null;
							// The first non-null location always satisfies bestLocation == null,
							// so the loop stops at the first enabled provider that has one.
							for(String provider : providers)
							{
								Location l = locationManager.getLastKnownLocation(provider);
								if(l == null)
								{
									continue;
								}
								if(bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy())
								{
									bestLocation = l;
									break;
								}
							}

							if(bestLocation != null)
							{
								lastLocation = bestLocation;
								this.latitude = lastLocation.getLatitude();
								this.longitude = lastLocation.getLongitude();
							}
						}

						if(lastLocation == null)
						{
							fail("无法获取经纬度信息");
							break;
						}
					}

					// 1. 发请求获取uid列表
					NearbyUsersRequest request = new NearbyUsersRequest();
					request.longitude = this.longitude;
					request.latitude = this.latitude;
					// Only page 0 is requested here; later pages are fetched by NearbyUserPager.
					request.pageIndex = 0;
					request.failureListener = new LocateFailureListener(this);
					request.recvListener = new LocateRecvListener(this);
					request.send();
				}
				break;
			case 3:
				// 2. 发请求获取用户信息
				List<Long> requestUids = new ArrayList<Long>();
				// Skips uid 0 and users that already hold a custom user ID plus a photo or a
				// nickname; only the rest need a profile fetch.
				for(long uid : userIds)
				{
					if(uid == 0)
					{
						DTLog.e("uid == 0");
						continue;
					}

					UserInfo user = UserMgr.getInstance().getUser(uid);
					if(user != null && !TextUtils.isEmpty(user.getCustomUserID())
						&& !(TextUtils.isEmpty(user.getMainPhotoFileID())
								&& TextUtils.isEmpty(user.getNickname())))
					{
						continue;
					}
					requestUids.add(uid);
				}

				// Nothing needs fetching, so the action completes without any profile request.
				if(requestUids.size() == 0)
				{
					finish();
					break;
				}

				// 100个一批
				List<List<Long>> batchList = partitionBatches(requestUids, 100);

				// The count is set before any batch is sent, so an early reply cannot bring it to
				// zero too soon; with 3 batches, the third reply brings it to 0 and finishes.
				pendingBatches = batchList.size();

				for(int i = 0; i < batchList.size(); ++i)
				{
					List<Long> batch = batchList.get(i);

					UserInfoBatchRequest userInfoUpdater = new UserInfoBatchRequest();
					userInfoUpdater.addProperty("cid");
					userInfoUpdater.addProperty("baseinfo");
					userInfoUpdater.failureListener = new NearbyLocatorFailureListener(this);
					userInfoUpdater.recvListener = new PendingBatchListener(this);

					for(int k = 0; k < batch.size(); ++k)
					{
						userInfoUpdater.addUid(batch.get(k));
					}

					userInfoUpdater.send();
				}
				break;
		}
	}

	@Override
	public final void onFailed(String errMsg)
	{
	}

	@Override
	public final void validate()
	{
		// Checked in order: login, then context, then the location service, which is fetched only
		// when the coordinates are unknown.
		if(SdkInitManager.getInstance().getLoginStatus() != LoginStatus.Logined)
		{
			DTLog.w("doneWithIMSDKError!");
			failWithSdkError();
		}
		else if(DTAppEnv.getContext() == null)
		{
			DTLog.w("doneWithIMSDKError!");
			failWithSdkError();
		}
		else if(this.latitude == 0.0 || this.longitude == 0.0)
		{
			locationManager = (LocationManager) DTAppEnv.getContext().getSystemService(
					Context.LOCATION_SERVICE);

			if(locationManager == null)
			{
				DTLog.w("doneWithIMSDKError!");
				failWithSdkError();
			}
			else
			{
				AroundUsersMgr.getInstance().setState(State.Updating);
			}
		}
		else
		{
			AroundUsersMgr.getInstance().setState(State.Updating);
		}
	}

	@Override
	public final void onReset()
	{
	}

	@Override
	public final void onDone()
	{
		// The stored list is replaced in the order built by parseUserLocations, so the own uid
		// stays first.
		AroundUsersMgr.getInstance().clearUsers();

		for(long uid : userIds)
		{
			AroundUsersMgr.getInstance().addUser(uid);
		}

		AroundUsersMgr.getInstance().setState(State.Normal);
		AroundUsersMgr.getInstance().setLatitude(latitude);
		AroundUsersMgr.getInstance().setLongitude(longitude);
		AroundUsersMgr.getInstance().notifyUpdate();
	}

	/**
	 * Reads the system secure setting for the GPS provider instead of asking LocationManager.
	 */
	private static boolean isGpsEnabled(final Context context)
	{
		return Settings.Secure.isLocationProviderEnabled(
				context.getContentResolver(), LocationManager.GPS_PROVIDER);
	}

	/**
	 * 设置用户信息和位置信息
	 * 
	 * @param json
	 * @throws JSONException
	 */
	void parseUserLocations(JSONObject json) throws JSONException
	{
		// 只在还没有用户ID时解析
		if(userIds.size() == 0)
		{
			// 取得用户信息
			JSONArray userLocations = json.getJSONArray("userlocations");

			for(int i = 0; i < userLocations.length(); ++i)
			{
				JSONObject userLocation = (JSONObject) userLocations.get(i);
				final long uid = userLocation.getLong("uid");
				// A zero uid fails the action with a server error and stops parsing; uids added
				// before it stay in the list.
				if(uid == 0)
				{
					failWithServerError();
					break;
				}

				// 设置用户位置
				UserInfo user = UserMgr.getInstance().getUser(uid);
				// xpos is stored as longitude and ypos as latitude.
				user.setLongitude(userLocation.getDouble("xpos"));
				user.setLatitude(userLocation.getDouble("ypos"));
				user.notifyUpdate();

				// The signed-in user's own uid is inserted at the front, and all other uids are
				// appended in server order.
				if(uid == UserMgr.getInstance().getMyUid())
				{
					userIds.add(0, uid);
				}
				else
				{
					userIds.add(uid);
				}
			}
		}
		else
		{
			// Only the first reply is parsed; a later reply while uids are already held fails the
			// action with an SDK error.
			DTLog.w("doneWithIMSDKError!");
			failWithSdkError();
		}
	}
}
