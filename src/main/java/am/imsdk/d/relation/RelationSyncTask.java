/*
 * Refreshes the logged-in user's friend list and blacklist from the server, and makes sure a
 * custom user id is known for each uid on them. Step 1 requests the Friends list and step 2 the
 * BlackList list. friendIds and blacklistIds are package-visible; step 3 and onDone read them, but
 * they are filled outside this class. Step 3 gathers every uid with an empty custom id and
 * requests the "cid" property in batches of 100. onDone stores both id lists.
 */
package am.imsdk.d.relation;

import am.imsdk.action.Action;
import am.imsdk.team.FriendAddCmd;
import am.imsdk.cmd.team.FriendListCmd;
import am.imsdk.cmd.user.UserInfoBatchRequest;
import am.imsdk.media.SdkInitManager;
import am.imsdk.relation.Blacklist;
import am.imsdk.relation.FriendsList;
import am.imsdk.user.UserMgr;
import am.imsdk.t.DTLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 中间事务--一组数据同步操作
 */
public final class RelationSyncTask extends Action {

	public RelationSyncTask() {
		stepCount = 3;
	}

	/** 朋友 Id **/
	ArrayList<Long> friendIds = new ArrayList<Long>();
	
	/** 黑名单 Id **/
	ArrayList<Long> blacklistIds = new ArrayList<Long>();
	
	/** 等待件数 **/
	int pendingCount = 0;
	
	@Override
	public void runStep(int step) {
		switch (step) {
		case 1: {
				FriendListCmd cmd = new FriendListCmd();
				cmd.failureListener = new FriendListFailCallback(this);
				cmd.recvListener = new FriendListRecvCallback(this);
				cmd.listType = FriendAddCmd.ListType.Friends;
				cmd.sendOrRetry();
			}
			break;
			
		case 2: {
				FriendListCmd cmd = new FriendListCmd();
				cmd.failureListener = new BlacklistListFailCallback(this);
				cmd.recvListener = new BlacklistListRecvCallback(this);
				cmd.listType = FriendAddCmd.ListType.BlackList;
				cmd.sendOrRetry();
			}
			break;

		case 3: { 
				List<Long> uidsNeedUpdateCustomUserID = new ArrayList<Long>();
				// A 0 uid in either list fails the whole sync, and the method returns before any
				// request is sent.
				for (long aUid : friendIds) {
					if (aUid == 0) {
						DTLog.w("doneWithIMSDKError!");
						failWithSdkError();
						return;
					}
					// Only uids whose custom id is empty locally are queued, so lists that are
					// already fully known need no request.
					if (UserMgr.getInstance().getCustomUserID(aUid).length() == 0){
						uidsNeedUpdateCustomUserID.add(Long.valueOf(aUid));
					}
				}
				for (long aUid : blacklistIds) {
					if (aUid == 0) {
						DTLog.w("doneWithIMSDKError!");
						failWithSdkError();
						return;
					}
					if (UserMgr.getInstance().getCustomUserID(aUid).length() == 0)
						uidsNeedUpdateCustomUserID.add(Long.valueOf(aUid));
				}

				// With nothing to look up, the task finishes at once.
				if (uidsNeedUpdateCustomUserID.size() == 0) {
					finish();
					break;
				}

				List<List<Long>> aIDArraySet = partitionBatches(uidsNeedUpdateCustomUserID, 100);
				// pendingCount is set to the number of lists returned by partitionBatches, before
				// the first request goes out; three lists give pendingCount 3 and three requests.
				pendingCount = aIDArraySet.size();

				for (int i = 0; i < aIDArraySet.size(); i++) {
					List<Long> aIDArray = aIDArraySet.get(i);
					UserInfoBatchRequest cmd = new UserInfoBatchRequest();
					cmd.addProperty("cid");
					cmd.failureListener = new UserInfoBatchFailCallback(this);
					cmd.recvListener = new UserInfoBatchRecvCallback(this);
					for (int j = 0; j < aIDArray.size(); j++)
						cmd.applyTimeout(((Long)aIDArray.get(j)).longValue());
					cmd.sendOrRetry();
				}
			}
			break;
			
		default:
			break;
		}
	}

	@Override
	public void validate() {
		// Syncing needs a logged-in session; without one the task fails with a network error.
		if (!SdkInitManager.getInstance().isLoggedIn()) {
			DTLog.w("doneWithNetworkError");
			failWithNetworkError();
		}
	}

	@Override
	public void onDone() {
		// Each list takes the fetched ids and is written to file only when that changes it.
		if (FriendsList.getInstance().setUidList(friendIds)){
			FriendsList.getInstance().saveToFile();
		}
		if (Blacklist.getInstance().setUidList(blacklistIds)){
			Blacklist.getInstance().saveToFile();
		}
	}
}
