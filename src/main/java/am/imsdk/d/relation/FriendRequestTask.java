/*
 * Accepts a friend request from customUserId in one step that starts two operations together: an
 * IMSDKAgreeToFriendRequest user message sent to that user, and a FriendAddCmd that puts the same
 * user on the Friends list. sendFinished and recvFinished are package-visible so that the
 * callbacks can track the two completions. FriendRequestCallback finishes the task only when the
 * other flag is already set.
 */
package am.imsdk.d.relation;

import am.imsdk.action.Action;
import am.imsdk.message.send.MessageSendTask;
import am.imsdk.team.FriendAddCmd;
import am.imsdk.media.ParamJudge;
import am.imsdk.customerservice.CustomerServiceMgr;
import am.imsdk.message.user.UserMessage;
import am.imsdk.user.UserMgr;

import imsdk.data.IMMyself;

public final class FriendRequestTask extends Action {

	public FriendRequestTask() {
		stepCount = 1;
	}
	
	/** 发送完毕 **/
	boolean sendFinished = false;
	
	/** 接收到完毕 **/
	boolean recvFinished = false;
	
	/** 自定义用户 Id **/
	public String customUserId;

	@Override
	public void runStep(int step) {
		switch (step) {
		case 1:
			{
				MessageSendTask aMsgSend = new MessageSendTask();
				aMsgSend.failListener = new FriendRequestSendFailCallback(FriendRequestTask.this);
				aMsgSend.doneEndListener = new FriendRequestSendDoneCallback(FriendRequestTask.this);
				UserMessage aMSG = new UserMessage();
				aMSG.setUserMsgType(UserMessage.UserMsgType.IMSDKAgreeToFriendRequest);
				aMSG.setToCustomUserId(customUserId);
				aMSG.setContent("");
				aMSG.setFromCustomUserId(IMMyself.getCustomUserID());
				aMSG.setClientSendTime(startTime);
				aMsgSend.message = aMSG;
				// The message send uses this task's timeout.
				aMsgSend.timeoutSeconds = timeoutSeconds;
				aMsgSend.start();

				FriendAddCmd aFriend = new FriendAddCmd();
				aFriend.failureListener = new FriendAddFailCallback(FriendRequestTask.this);
				// The message object is passed to the receive callback, which attaches it to its
				// notification.
				aFriend.recvListener = new FriendRequestCallback(FriendRequestTask.this, aMSG);
				aFriend.listType = FriendAddCmd.ListType.Friends;
				// The friend uid comes from the message's getToUid, not from a direct lookup of
				// customUserId.
				aFriend.uid = aMSG.getToUid();
				aFriend.sendOrRetry();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void validate() {
		// Customer-service accounts, illegal ids and ids with no locally known uid are rejected;
		// the uid must already be known, because step 1 does no resolution.
		long aCustomSelfUid = CustomerServiceMgr.getInstance().getUID(customUserId);
		if (aCustomSelfUid != 0)
			fail("You can't build friendship with customer service");

		if (!ParamJudge.isCustomUserIDLegal(customUserId))
			fail("CustomUserID is Illegal");
		else if (UserMgr.getInstance().getUidByCustomUserID(customUserId) == 0)
			fail("Server Error");
	}
}
