/*
 * Reports a command that could not be sent, through failureListener as SendFailed or else through
 * onSendFailed. Nothing is reported when the command's token differs from the client's
 * lastHeartbeatTime.
 */
package am.dtsocket.core;

import am.imsdk.t.DTLog;
import am.dtsocket.core.app.env.DTAppEnv;

import org.json.JSONException;
import org.json.JSONObject;

// 处理发不出去的超时情况
final class FinishTask implements Runnable {
	private final Command command;
	final DTSocket client;
	
	FinishTask(DTSocket client, Command taskCommand) {
		this.client = client;
		this.command = taskCommand;
	}

	@Override
	public final void run() {
		// 命令的 uid 不等于 当前的 uid 时 , 不走下面
		if (command.getToken() != client.lastHeartbeatTime) {
			return;
		}
		
		if (command.failureListener != null) {
			try {
				// onCommonFailed 未声明 JSONException , 保留捕获
				if (false) {
					throw new JSONException("");
				}
				command.failureListener.onCommonFailed(Command.ErrorType.SendFailed, 0, new JSONObject());
			} catch (JSONException e) {
				e.printStackTrace();
				DTLog.e("finalCmd.mOnCommonFailedListener.onCommonFailed error!");
				return;
			}
		} else {
			command.onSendFailed();
		}

		// 加锁确认发送线程仍是当前线程且未结束 , 再交给主线程清理
		synchronized (client.lock) {

			// Checked under client.lock: a ThreadCleanupTask is posted to the main handler only
			// when the current thread is the client's send thread and that thread has not
			// finished.
			if (client.sendThread != null) {
				if (client.sendThread.isFinished()) {
					return;
				}

				if (client.sendThread != Thread.currentThread()) {
					return;
				} // end if

				if (client.sendThread == Thread.currentThread()) {
					if (!client.sendThread.isFinished()) {
						DTAppEnv.getMainHandler().post(new ThreadCleanupTask(this));
					}
				}
			}
		}
	}

}
