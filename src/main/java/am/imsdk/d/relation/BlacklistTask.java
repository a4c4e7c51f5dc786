/*
 * Moves a user onto the blacklist in four steps. Step 1 resolves customUserId, and step 2 deletes
 * the user from the Friends list if they are currently a friend. Step 3 sends that user an
 * IMSDKBlacklist message with empty content, and step 4 adds the uid to the BlackList list with
 * FriendAddCmd. Each asynchronous step passes this task to its listeners. validate rejects
 * customer-service accounts, illegal custom ids and users who are already blacklisted.
 */
package am.imsdk.d.relation;

import am.imsdk.action.Action;
import am.imsdk.message.send.MessageSendTask;
import am.imsdk.team.FriendAddCmd;
import am.imsdk.team.FriendDeleteCmd;
import am.imsdk.media.ParamJudge;
import am.imsdk.customerservice.CustomerServiceMgr;
import am.imsdk.message.user.UserMessage;
import am.imsdk.user.UserMgr;
import am.imsdk.t.DTLog;

import imsdk.data.IMMyself;
import imsdk.data.relations.IMMyselfRelations;

/**
 * 将用户移入黑名单事务
 */
public final class BlacklistTask extends Action {

	public BlacklistTask() {
		stepCount = 4;
	}

	/** 自定义用户 Id **/
	public String customUserId = "";
	
	private long userId;

	@Override
	public void runStep(int step) {
		switch (step) {
		case 1:
			resolveByName(customUserId);
			break;
			
		case 2: {
			userId = UserMgr.getInstance().getUidByCustomUserID(customUserId);
				// A 0 uid means the custom id did not resolve, so the task stops before any change
				// is made on the server.
				if (userId == 0) {
					DTLog.w("doneWithIMSDKError!");
					failWithSdkError();
				}
				else {
					// A non-friend goes straight to step 3; a friend is first deleted from the
					// Friends list.
					if (!IMMyselfRelations.isMyFriend(customUserId))
						nextStep();
					else {
						FriendDeleteCmd cmd = new FriendDeleteCmd();
						cmd.listType = FriendAddCmd.ListType.Friends;
						cmd.uid = userId;
						cmd.failureListener = new BlacklistFriendDeleteFailCallback(this);
						cmd.recvListener = new BlacklistFriendDeleteRecvCallback(this);
						cmd.sendOrRetry();
					}
				}
			}
			break;
			
		case 3:
			MessageSendTask MS = new MessageSendTask();
			MS.failListener = new BlacklistSendFailCallback(this);
			MS.doneEndListener = new BlacklistSendDoneCallback(this);
			UserMessage temp = new UserMessage();
			temp.setUserMsgType(UserMessage.UserMsgType.IMSDKBlacklist);
			temp.setToCustomUserId(customUserId);
			temp.setContent("");
			temp.setFromCustomUserId(IMMyself.getCustomUserID());
			// The message's send time is the task's startTime, not the time this step runs.
			temp.setClientSendTime(startTime);
			MS.message = temp;
			MS.timeoutSeconds = timeoutSeconds;
			MS.start();
			break;
			
		case 4:
			FriendAddCmd cmd = new FriendAddCmd();
			cmd.failureListener = new BlacklistAddFailCallback(this);
			cmd.recvListener = new BlacklistAddRecvCallback(this);
			cmd.listType = FriendAddCmd.ListType.BlackList;
			// Reuses the userId set in step 2; step 3 does not change it.
			cmd.uid = userId;
			cmd.sendOrRetry();
			break;
			

		default:
			break;
		}
	}

	/**
	 * 数据验证
	 */
	@Override
	public void validate() {
		// A non-zero uid from CustomerServiceMgr marks a customer-service account, which cannot be
		// blacklisted.
		long aCustomSelfUid = CustomerServiceMgr.getInstance().getUID(customUserId);
		if(aCustomSelfUid != 0)
			fail("Can't move customer service to blacklist");
		
		if (!ParamJudge.isCustomUserIDLegal(customUserId)) {
			DTLog.w("doneWithIMSDKError!");
			failWithSdkError();
		}
		else if (IMMyselfRelations.isMyBlacklistUser(customUserId)) {
			DTLog.w("doneWithIMSDKError!");
			failWithSdkError();
		}
	}

	@Override
	public void onDone() {

	}

	@Override
	public void onFailed(String vError) {

	}

	@Override
	public void onReset() {

	}
}
