/*
 * Runnable that reports a command's send failure through onSendFailed when it is run on the
 * poster's thread.
 */
package am.dtsocket.core;

/**
 * Posted when a command timed out before it could be sent and has no failure listener; the twin of
 * TimeoutFailTask.
 */
final class TimeoutTask implements Runnable {
	private final Command cmd;

	TimeoutTask(Command cmd) {
		this.cmd = cmd;
	}

	@Override
	public final void run() {
		cmd.onSendFailed();
	}
}
