/*
 * Adds a user to a group or removes one from it, as chosen by isRemove, in three steps. Step 1
 * resolves customUserId through resolveByName. Step 2 looks up the user's numeric uid in UserMgr,
 * fails on 0, and sends TeamAddMember or TeamRemoveMember. Step 3 updates the current user's
 * record when that user is the target, or otherwise sends the target a personal be-added or
 * be-removed message; in both cases it then sends a team message carrying the target's uid and
 * custom ID. MemberRemovalListener reads addFinished and removeFinished to decide when to advance.
 */
package am.imsdk.group;

import am.imsdk.action.Action;
import am.imsdk.audio.GroupSendRequest;
import am.imsdk.audio.MessageSendRequest;
import am.imsdk.team.TeamAddMember;
import am.imsdk.media.ParamJudge;
import am.imsdk.message.user.UserMessage;
import am.imsdk.t.DTLog;
import am.imsdk.team.TeamRemoveMember;
import am.imsdk.team2.TeamMsg;
import am.imsdk.user.UserInfo;
import am.imsdk.user.UserMgr;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群组 成员 添加 or 删除 task
 */
public final class GroupMemberTask extends Action {
	/**
	 * 需要添加或删除成员的customId
	 */
	public String customUserId = "";

	/**
	 * 是否是删除成员
	 */
	public boolean isRemove = false;

	/**
	 * 群 id
	 */
	public long groupId;
	
	//add or remove 标识
	boolean addFinished = false;
	/**
	 * Set by MemberRemovalListener when the team message is answered for another user; the task
	 * advances only if addFinished is also true.
	 */
	boolean removeFinished = false;

	/**
	 * Filled in step 2 and read in step 3 and by MemberRemovalListener to tell whether the target
	 * is the current user.
	 */
	long userId;

	public GroupMemberTask() {
		stepCount = 3;
	}

	@Override
	public final void onReset() {
	}

	@Override
	public final void validate() {
		// 1. 参数合法性判断
		if (!ParamJudge.isCustomUserIDLegal(customUserId)) {
			DTLog.w("doneWithIMSDKError!");

			this.failWithSdkError();
			return;
		}

		if (groupId == 0) {
			DTLog.w("doneWithIMSDKError!");

			this.failWithSdkError();
			return;
		}
	}

	@Override
	public final void runStep(int step) {
		switch (step) {
		case 1: {
			// If UserMgr still holds no uid for customUserId when step 2 runs, the lookup there
			// yields 0 and the task fails.
			this.resolveByName(customUserId);
            break;
        }

		case 2: {
			
			userId = UserMgr.getInstance().getUidByCustomUserID(customUserId);
			// 0 means UserMgr knows no uid for this custom user ID.
			if (userId == 0) {
				DTLog.w("doneWithIMSDKError!");

				this.failWithSdkError();
				return;
			}

			if (isRemove) {
				// 踢人
				TeamRemoveMember request = new TeamRemoveMember();
				request.failureListener = new TeamRemoveMemberFailedListener(this);
				request.recvListener = new TeamRemoveMemberListener(this);
				request.teamId = groupId;
				request.uid = userId;
				request.sendOrRetry();
			} else {
				// 拉人
				TeamAddMember request = new TeamAddMember();
				request.failureListener = new TeamAddMemberFailedListener(this);
				request.recvListener = new TeamAddMemberListener(this);
				request.teamId = groupId;
				request.uid = userId;
				request.sendOrRetry();
			}

			break;
		}

		case 3: {
			// When the target is the current user, a removal drops the group from the local team
			// list and no personal notice is sent.
			if (userId == UserMgr.getInstance().getMyUid()) {
				// 更新本地 UserInfo
				UserInfo myself = UserMgr.getInstance().getMyself();
				// For an add, only saveToFile runs; no team ID is added to the local record here.
				if (isRemove) {
                    myself.removeTeamID(groupId); 
				}
                myself.saveToFile();    
			} else {
				// 发送 IMSDKGroupNoticeBeAdded（被拉入群）或者IMSDKGroupNoticeBeRemoved（被踢出群）指令
				GroupSendRequest request = new GroupSendRequest();
				request.failureListener = new MemberNoticeFailedListener(this);
				request.recvListener = new MemberNoticeListener(this);
				request.toUid = userId;
				request.msgType = isRemove ? UserMessage.UserMsgType.IMSDKGroupNoticeBeRemoved
						: UserMessage.UserMsgType.IMSDKGroupNoticeBeAdded;
				// The content is the group ID as decimal text, for example "12345".
				request.content = String.valueOf(groupId);

				request.sendOrRetry();
			}

			// 发送群公告
			MessageSendRequest request = new MessageSendRequest();
			request.failureListener = new MemberGroupNoticeFailedListener(this);
			// Both branches reach this team message, so its listener must handle a current-user
			// target as well as another user.
			request.recvListener = new MemberRemovalListener(this);
			
			JSONObject jsonObject = new JSONObject();
			try {
				// The uid is looked up again instead of reusing userId; both come from the same
				// UserMgr mapping.
				jsonObject.put("uid", UserMgr.getInstance().getUidByCustomUserID(customUserId));
				jsonObject.put("customUserID", customUserId);
			} catch (JSONException e) {
				e.printStackTrace();
				DTLog.e("JSONException error!  jsonObject=" + jsonObject + 
						" uid=" + UserMgr.getInstance().getUidByCustomUserID(customUserId) + " customUserID=" + customUserId);
				
				// On a JSON error no team message is sent, and the step returns without advancing
				// or failing the task.
				return;
			}
			
			request.teamId = groupId;
			request.content = jsonObject.toString();
			// A removal sends IMSDKGroupUserRemoved and an add sends IMSDKGroupNewUser, each with
			// the JSON of uid and customUserID as content.
			request.msgType = isRemove ? TeamMsg.MsgType.IMSDKGroupUserRemoved : TeamMsg.MsgType.IMSDKGroupNewUser;
			request.sendOrRetry();
			
            break;
        }
		default:
			break;
		}
	}

	@Override
	public final void onDone() {
	}

	@Override
	public final void onFailed(String errorMsg) {
	}
}
