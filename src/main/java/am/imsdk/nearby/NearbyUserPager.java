/*
 * Loads a later page of nearby users at the coordinates AroundUsersMgr holds, fetches missing
 * profile data in batches of 100, and hands the uid list back to AroundUsersMgr. validate reads
 * the page index from AroundUsersMgr and sets the state to Paging. Step 1 requests that page, step
 * 2 sends the profile requests, and onDone or onFailed move the state away from Paging.
 */
package am.imsdk.nearby;

import am.imsdk.action.Action;
import am.imsdk.cmd.around.NearbyUsersRequest;
import am.imsdk.cmd.user.UserInfoBatchRequest;
import am.imsdk.media.AroundUsersMgr;
import am.imsdk.t.DTLog;
import am.imsdk.user.UserInfo;
import am.imsdk.user.UserMgr;

import android.text.TextUtils;

import imsdk.data.around.IMMyselfAround.State;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NearbyUserPager extends Action
{
	/**
	 * 查询到的用户ID
	 */
	ArrayList<Long> userIds = new ArrayList<Long>();

	/**
	 * Set to the number of profile batches in step 2, before any batch is sent.
	 */
	int batchCount = 0;

	private int pageIndex;

	/**
	 * 默认构造方法
	 */
	public NearbyUserPager()
	{
		stepCount = 2;
	}

	@Override
	public final void runStep(int step)
	{
		switch(step)
		{
			case 1:
				// 1. 发请求获取uid列表
				NearbyUsersRequest request = new NearbyUsersRequest();
				// Uses the coordinates NearbyLocator stored in onDone, not a fresh location fix.
				request.longitude = AroundUsersMgr.getInstance().getLongitude();
				request.latitude = AroundUsersMgr.getInstance().getLatitude();
				request.pageIndex = this.pageIndex;
				request.failureListener = new NearbyUsersFailureListener(this);
				request.recvListener = new NearbyUsersRecvListener(this);
				request.send();
				break;
			case 2:
				// 2. 发请求获取用户信息
				List<Long> requestUids = new ArrayList<Long>();
				// The same profile-completeness test as NearbyLocator, except that uid 0 is not
				// skipped here.
				for(long uid : userIds)
				{
					UserInfo user = UserMgr.getInstance().getUser(uid);
					if(user != null && !TextUtils.isEmpty(user.getCustomUserID())
						&& !(TextUtils.isEmpty(user.getMainPhotoFileID())
								&& TextUtils.isEmpty(user.getNickname())))
					{
						continue;
					}
					requestUids.add(uid);
				}

				if(requestUids.size() == 0)
				{
					finish();
					break;
				}

				// 100个一批
				List<List<Long>> batchList = partitionBatches(requestUids, 100);

				batchCount = batchList.size();

				for(int i = 0; i < batchList.size(); ++i)
				{
					List<Long> batch = batchList.get(i);

					UserInfoBatchRequest userInfoUpdater = new UserInfoBatchRequest();
					userInfoUpdater.addProperty("cid");
					userInfoUpdater.addProperty("baseinfo");
					userInfoUpdater.failureListener = new NearbyUserFailureListener(this);
					userInfoUpdater.recvListener = new NearbyUserRecvListener(this);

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
		// After a failure the state is reset to Normal only if it is still Paging.
		if(AroundUsersMgr.getInstance().getState() == State.Paging)
		{
			AroundUsersMgr.getInstance().setState(State.Normal);
		}
	}

	@Override
	public final void validate()
	{
		// The page index comes from getMode; 0 is rejected because the first page is loaded by
		// NearbyLocator.
		pageIndex = AroundUsersMgr.getInstance().getMode();
		if(pageIndex == 0)
		{
			DTLog.w("doneWithIMSDKError!");
			failWithSdkError();
		}
		else
		{
			AroundUsersMgr.getInstance().setState(State.Paging);
		}
	}

	@Override
	public final void onReset()
	{
	}

	@Override
	public final void onDone()
	{
		// Results are applied only while the state is still Paging, so a state changed elsewhere
		// in the meantime is left alone.
		if(AroundUsersMgr.getInstance().getState() == State.Paging)
		{
			// 设置列表
			AroundUsersMgr.getInstance().setUserIds(userIds);

			// 少于28个用户时标记为到底，否则恢复为普通状态
			if(userIds.size() < 28)
			{
				// Fewer than 28 uids, such as 27, marks the end of the list; 28 or more returns
				// the state to Normal.
				AroundUsersMgr.getInstance().setState(State.ReachEnd);
			}
			else
			{
				AroundUsersMgr.getInstance().setState(State.Normal);
			}

			AroundUsersMgr.getInstance().notifyUpdate();
		}
	}

	/**
	 * 设置用户信息和位置信息
	 * 
	 * @param json
	 * @throws JSONException
	 */
	void parseUserLocations(JSONObject json) throws JSONException
	{
		// 取得用户信息
		JSONArray userLocations = json.getJSONArray("userlocations");

		// There is no guard on uids already held, so each call appends to the list; a zero uid
		// fails with a server error and stops parsing.
		for(int i = 0; i < userLocations.length(); ++i)
		{
			JSONObject userLocation = (JSONObject) userLocations.get(i);
			final long uid = userLocation.getLong("uid");
			if(uid == 0)
			{
				failWithServerError();
				break;
			}

			// 设置用户位置
			UserInfo user = UserMgr.getInstance().getUser(uid);
			user.setLongitude(userLocation.getDouble("xpos"));
			user.setLatitude(userLocation.getDouble("ypos"));
			user.notifyUpdate();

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
}
