/*
 * Parses a received team message JSON into a TeamMsg in the same steps as UserInfoJsonTask:
 * validate reads a nonzero fromuid, step 1 calls fetchCustomUserId, and step 2 parses and
 * finishes. onDone requests the sender's custom user info when frombv differs from the cached
 * base-info version.
 */
package am.imsdk.message.send;

import am.imsdk.action.Action;
import am.imsdk.media.ParamJudge;
import am.imsdk.team2.TeamMsg;
import am.imsdk.team2.TeamMsgManager;
import am.imsdk.user.UserInfo;
import am.imsdk.user.UserMgr;
import am.imsdk.t.DTLog;

import imsdk.data.customuserinfo.IMSDKCustomUserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserInfoTask extends Action {
	
	/**
	 * 收到的消息 JSON
	 */
	public JSONObject body;
	
	public TeamMsg message;
	
	private long fromUid;

	public UserInfoTask() {
		this.stepCount = 2;
	}

	@Override
	public final void runStep(int step) {
		switch (step) {
		case 1:
			fetchCustomUserId(fromUid);
			break;
		case 2:
			message = TeamMsgManager.getInstance().parseTeamMsg(body);
			// A body that parses to no message still finishes the task rather than failing it.
			if (message == null) {
				finish();
				return;
			}
			if (!ParamJudge.isCustomUserIDLegal(message.getFromCustomUserId())) {
				DTLog.w("doneWithIMSDKError!");
				failWithSdkError();
				return;
			}
			finish();
			break;
		}
	}

	@Override
	public final void validate() {
		if (body == null) {
			DTLog.w("doneWithIMSDKError!");
			failWithSdkError();
			return;
		}
		if (message != null) {
			DTLog.w("doneWithIMSDKError!");
			failWithSdkError();
			return;
		}
		try {
			fromUid = body.getLong("fromuid");
		} catch (JSONException e) {
			e.printStackTrace();
			DTLog.w("doneWithIMSDKError!");
			failWithSdkError();
			return;
		}
		if (fromUid == 0) {
			DTLog.w("doneWithIMSDKError!");
			failWithSdkError();
			return;
		}
	}

	@Override
	public final void onDone() {
		super.onDone();
		long bv = 0;
		try {
			// frombv is read without a has check; if it is absent the exception is printed and bv
			// stays 0, so no request is made.
			bv = body.getLong("frombv");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Same low-four-bit filter as UserInfoJsonTask: the values 6 and 8 skip the refresh.
		if((fromUid & 0xfL) == 6l ||(fromUid & 0xfL) == 8l ){
			return ;
		}
		
		String cid = UserMgr.getInstance().getCustomUserID(fromUid);
		UserInfo ui = UserMgr.getInstance().getUser(fromUid);

		DTLog.i("===正在更新用户信息，cid:" + cid + " bv:" + bv + " baseinfov:" + ui.getBaseinfoVersion());
		
		if (cid != null && bv != 0 && ui.getBaseinfoVersion() != bv) {
			IMSDKCustomUserInfo.request(cid, null);
		}
	}
}
