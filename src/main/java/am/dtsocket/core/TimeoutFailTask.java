package am.dtsocket.core;

import org.json.JSONException;

/**
 * Posted only when failureListener is non-null, so it is not checked again here. Unlike the other
 * failure tasks, it passes a null JSON object.
 */
final class TimeoutFailTask implements Runnable {

	private Command cmd;

	TimeoutFailTask(Command cmd) {
		this.cmd = cmd;
	}

	@Override
	public final void run() {
		// 因为进入这个方法 , 有两个条件 , 判定是否存在超时监听器 , 不用重复判定
		// 直接调用 listener
		try {
			// onCommonFailed 未声明 JSONException , 保留捕获
			if (false) {
				throw new JSONException("");
			}
			cmd.failureListener.onCommonFailed(Command.ErrorType.SendFailed, 0, null);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
