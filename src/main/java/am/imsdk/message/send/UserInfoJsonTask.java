/*
 * Turns a received message JSON into a UserMessage: validate reads a nonzero fromuid, step 1 calls
 * fetchCustomUserId for it, and step 2 builds the message and finishes. onDone then asks for the
 * sender's custom user info again when frombv in the body differs from the cached base-info
 * version.
 */
package am.imsdk.message.send;

import am.imsdk.action.Action;
import am.imsdk.media.ParamJudge;
import am.imsdk.message.user.UserMessage;
import am.imsdk.message.user.UserMessageManager;
import am.imsdk.user.UserInfo;
import am.imsdk.user.UserMgr;
import am.imsdk.t.DTLog;

import imsdk.data.customuserinfo.IMSDKCustomUserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserInfoJsonTask extends Action {
	
	/**
	 * 收到的消息 JSON
	 */
	public JSONObject body;
	
	public UserMessage message;
	
	private long fromUid;

	public UserInfoJsonTask() {
		this.stepCount = 2;
	}

	@Override
	public final void runStep(int step) {
		switch (step) {
		case 1:
			DTLog.d("===mFromUID:" + fromUid);
			fetchCustomUserId(fromUid);
			break;
		case 2:
			message = UserMessageManager.getInstance().createReceivedMessage(body);
			if (message == null) {
				DTLog.w("doneWithIMSDKError! mUserMsg == null,mRecvJsonObject:" + body);
				failWithSdkError();
				return;
			}
			if (!ParamJudge.isCustomUserIDLegal(message.getFromCustomUserId())) {
				DTLog.w("doneWithIMSDKError! " + ParamJudge.getLastError());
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
		// The task fills message itself, so a preset one is rejected.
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
			// frombv is optional; without it bv stays 0 and no refresh is requested.
			if(this.body.has("frombv")){
				bv = body.getLong("frombv");
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
		// Senders whose uid has 6 or 8 in its low four bits are skipped; for example, uid 0x26
		// masks to 6.
		if((fromUid & 0xfL) == 6l ||(fromUid & 0xfL) == 8l ){
			return ;
		}
		
		String cid = UserMgr.getInstance().getCustomUserID(fromUid);
		UserInfo ui = UserMgr.getInstance().getUser(fromUid);
		
		if(ui != null){
			DTLog.i("===正在更新用户信息，cid:" + cid + " bv:" + bv + " baseinfov:" + ui.getBaseinfoVersion());
		
			// Needs a known custom id, a nonzero bv and a version mismatch; for example, cached
			// version 3 with frombv 4 triggers a request.
			if (cid != null && bv != 0 && ui.getBaseinfoVersion() != bv) {
				IMSDKCustomUserInfo.request(cid, null);
			}
		}
	}
}
