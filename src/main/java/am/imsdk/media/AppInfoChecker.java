/*
 * Handles failure of app-info initialization for an SdkInitManager: it clears the owner's inited
 * and retrying flags and asks the owner to retry, until the owner's retry count reaches three. It
 * also holds a static group check that walks a fixed chain of conditions and stores the reason for
 * the first one that fails in a static lastError.
 */
package am.imsdk.media;

import am.imsdk.action.Action;
import am.imsdk.f.team.PrivateTeamInfo;
import am.imsdk.f.team.TeamManager;
import am.imsdk.user.UserInfo;
import am.imsdk.user.UserMgr;
import am.imsdk.t.DTLog;

import imsdk.data.group.IMGroupInfo;

public class AppInfoChecker implements Action.FailEndListener{

	/**
	 * Set only by the package-private constructor; an instance built with the public no-arg
	 * constructor has no owner, so onActionFailedEnd needs an instance made with the other
	 * constructor.
	 */
	SdkInitManager owner;
	private static String lastError;
	
	public AppInfoChecker() {
		
	}

	AppInfoChecker(SdkInitManager all) {
		owner = all;
	}
	
	private static String getLastError() {
		return lastError;
	}

	private static void setLastError(String lastError) {
		AppInfoChecker.lastError = lastError;
	}

	/**
	 * Stops at the first condition that fails, so lastError names only that one. When the
	 * ID-format check fails, it copies ParamJudge's own message instead of writing one.
	 */
	private static boolean checkGroup(
			long teamID
			) {
		
		if (teamID == 0) {
			AppInfoChecker.lastError = "teamID不能为0";
			return false;
		}

		PrivateTeamInfo teamInfo = TeamManager.getInstance().getOrCreateTeamInfo(teamID);
		if (teamInfo.getTeamType() != PrivateTeamInfo.TeamType.Group) {
			AppInfoChecker.lastError = "不是Group类型";
			return false;
		}
		
		IMGroupInfo groupInfo = TeamManager.getInstance().getGroupInfo(teamID);
		
		if (groupInfo == null) {
			AppInfoChecker.lastError = "IMSDK Error";
			DTLog.e("groupInfo == null");
			return false;
		}

		if (!ParamJudge.isCustomUserIDLegal(groupInfo.getOwnerCustomUserID())) {
			AppInfoChecker.lastError = "ownerCustomUserID不合法";
			return false;
		}

		if (groupInfo.getMemberList().size() == 0) {
			AppInfoChecker.lastError = "成员列表为空";
			return false;
		}
		
		for (int i = 0; i < groupInfo.getMemberList().size(); i++) {
			// Each member entry goes through String.valueOf before the ID check.
			if (!ParamJudge.isCustomUserIDLegal(String.valueOf(groupInfo.getMemberList().get(i)))) {
				AppInfoChecker.lastError = "成员CustomUserID不合法";
				return false;
			}
		}
		
		UserInfo mySelfInfo = UserMgr.getInstance().getMyself();
		
		if (!mySelfInfo.getTeamIDs().contains(teamID)) {
			AppInfoChecker.lastError = "不是我的群";
			return false;
		}
		
		if (!ParamJudge.isGroupIDLegal(String.valueOf(teamID))) {
			AppInfoChecker.lastError = ParamJudge.getLastError();
			return false;
		}
		
		if (!mySelfInfo.getGroupIDs().contains(teamID)) {
			AppInfoChecker.lastError = "IMSDK Error";
			DTLog.e("!IMPrivateMyself.getInstance().getGroupIDList().contains(teamID), teamID=" + teamID);
			return false;
		}

		return true;
	}

	@Override
	public void onActionFailedEnd(String error) {
		owner.appInited = false;
		owner.appRetrying = false;
		// retryCount grows by one per failure only while it is below 3, so once it reaches 3 a
		// failure just resets the flags and logs.
		if (owner.retryCount < 3) {
			owner.retryCount++;
			owner.checkInitAllAndRetry();
		}

		DTLog.w("===initAppInfo onActionFailedEnd : " + error);
	}

	
}
