/*
 * Checks the stored custom user ID and password with ParamJudge and, only if both pass, tells the
 * listener that auto-login has begun. Otherwise it logs which check failed and the listener is not
 * called.
 */
package am.imsdk.callback;

import am.imsdk.media.ParamJudge;
import am.imsdk.t.DTLog;

import imsdk.data.IMMyself;

final class AutoLoginTask implements Runnable {
	private final IMMyself.OnAutoLoginListener loginListener;

	AutoLoginTask(IMMyself.OnAutoLoginListener onAutoLoginListener) {
		this.loginListener = onAutoLoginListener;
	}

	@Override
	public final void run() {
		// The user ID is checked first, so when both are invalid only its error is logged.
		if (!ParamJudge.isValidCustomUserId(IMMyself
				.getCustomUserID()))
			DTLog
					.e("!IMParamJudge.isCustomUserIDLegal(IMMyself.getCustomUserID()), IMMyself.getCustomUserID()="
							+ IMMyself.getCustomUserID());
		else if (!ParamJudge.isValidPassword(IMMyself.getPassword()))
			DTLog
					.e("!IMParamJudge.isPasswordLegal(IMMyself.getPassword())");
		else
			this.loginListener.onAutoLoginBegan();
	}
}
