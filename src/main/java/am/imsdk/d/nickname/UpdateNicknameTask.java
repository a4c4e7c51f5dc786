/*
 * Sets the logged-in user's nickname. The current base-info JSON is copied, nickname is put under
 * key "n", and the result is sent with SetUserInfoCommand, whose failure and receive listeners
 * hold this task.
 */
package am.imsdk.d.nickname;

import am.imsdk.action.Action;
import am.imsdk.cmd.user.SetUserInfoCommand;
import am.imsdk.user.UserMgr;
import am.imsdk.t.DTLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新当前用户昵称
 */
public final class UpdateNicknameTask extends Action {

	public String nickname;
	
	private long userId;

	public UpdateNicknameTask() {
		stepCount = 2;
		timeoutSeconds = 30L;
	}

	@Override
	public void runStep(int step) {
		switch(step){
		case 1:
			// 当前登录用户已变更时直接结束
			long uid1 = UserMgr.getInstance().getMyUid();
			// If a different account is logged in now than when the task started, the task
			// finishes without sending anything.
			if(uid1 != getStartUid())
				finish();
			else{				
				SetUserInfoCommand cmd = new SetUserInfoCommand();
				String baseInfo = UserMgr.getInstance().getMyself().getBaseInfo();
				JSONObject obj = null;
				try {
					// Base info that is not valid JSON is replaced by an empty object, so the
					// command then carries only the nickname.
					obj = new JSONObject(baseInfo);
				} catch (JSONException e) {
					obj = new JSONObject();
				}
				try {
					obj.put("n", nickname);
				}
				catch (JSONException e) {
					e.printStackTrace();
					DTLog.w("doneWithIMSDKError!");
					failWithSdkError();
					break;
				}
				DTLog.d("update mNickname: " + nickname);
				cmd.baseInfo = obj.toString();
				cmd.failureListener = new NicknameUpdateFailureCallback(this);
				cmd.recvListener = new NicknameUpdateRecvCallback(this);
				cmd.sendOrRetry();
			}	
			break;
			
		default:
			break;
		}
	}

	@Override
	public void validate() {		
		// A blank nickname such as "  " fails the task; otherwise a timeout of zero or less is
		// reset to 30 seconds.
		if ((nickname == null) || (nickname.trim().length() == 0)){
			fail("nickname is null");
		}
		else if(this.timeoutSeconds <= 0)
			this.timeoutSeconds = 30L;
	}
}
