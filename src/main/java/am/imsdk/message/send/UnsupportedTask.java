/*
 * Task for unsupported messages: it has no steps, and validate always logs and fails with an SDK
 * error.
 */
package am.imsdk.message.send;

import am.imsdk.action.Action;
import am.imsdk.message.user.UserMessage;
import am.imsdk.t.DTLog;

/** 不支持的消息，校验时总是失败 */
public final class UnsupportedTask extends Action {
	
	private UserMessage message;

	public UnsupportedTask() {
	}

	@Override
	public final void runStep(int step) {
	}

	@Override
	public final void validate() {
		DTLog.w("doneWithIMSDKError!");
		failWithSdkError();
	}
}
